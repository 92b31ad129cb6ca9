/*
 * Singleton blocking condition for a simulating file; its text form is a localized label suffix.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.closablestatus;

import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

/**
 * A blocker indicating the file is simulating
 */
public class Simulating implements BlockingStatus {

    private static final Simulating INSTANCE = new Simulating();

    private Simulating() {}

    public static BlockingStatus getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isApplicable(File file) {
        // Only existence is checked here; whether the file is simulating is decided by
        // BlockingStatusFactory adding this status only when its flag is set.
        return file.exists();
    }

    @Override
    public String toString() {
        return SlProjectResources.getString("project.dirtyFileDialog.simulatingLabelSuffix");
    }
}
