/*
 * Runs a stored MATLAB command as a top-level project is about to be removed, passing the root's
 * absolute path as the first argument.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.matlab;

import com.mathworks.toolbox.slproject.project.controlset.store.AbstractProjectStoreListener;

import java.io.File;

public class MatlabProjectPreShutdownListener extends AbstractProjectStoreListener {
    private final ProjectEventCallback fProjectEventCallback;

    public MatlabProjectPreShutdownListener(final String command,
                                            final Object... args) {
        fProjectEventCallback = new ProjectEventCallback(command, args);
    }

    @Override
    public void removingTopLevelProject(File root) {
        fProjectEventCallback.setRoot(root.getAbsolutePath());
        // The request is submitted without waiting for MATLAB to finish it.
        fProjectEventCallback.run();
    }
}
