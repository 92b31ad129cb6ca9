/*
 * Singleton blocking condition that applies only to a file that exists but cannot be written; its
 * text form is a localized label suffix.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.closablestatus;

import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

public class ReadOnly implements BlockingStatus {

    private static final ReadOnly INSTANCE = new ReadOnly();

    private ReadOnly() {}

    public static BlockingStatus getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isApplicable(File file) {
        return file.exists() && !file.canWrite();
    }

    @Override
    public String toString() {
        return SlProjectResources.getString("project.dirtyFileDialog.readOnlyLabelSuffix");
    }
}
