/*
 * Singleton blocking condition for unsaved changes; it applies to any file that exists on disk,
 * and its text form is a localized label suffix.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.closablestatus;

import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

public class Dirty implements BlockingStatus {

    private static final Dirty INSTANCE = new Dirty();

    private Dirty() {}

    public static BlockingStatus getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isApplicable(File file) {
        return file.exists();
    }

    @Override
    public String toString() {
        return SlProjectResources.getString("project.dirtyFileDialog.dirtyFileSuffix");
    }
}
