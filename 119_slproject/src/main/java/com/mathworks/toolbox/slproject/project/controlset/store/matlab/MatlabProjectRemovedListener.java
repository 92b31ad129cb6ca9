/*
 * Runs a stored MATLAB command after a top-level project has been removed, with that project's
 * absolute root path as the first argument.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.matlab;

import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.AbstractProjectStoreListener;

import java.io.File;

public class MatlabProjectRemovedListener extends AbstractProjectStoreListener {
    private final ProjectEventCallback fProjectEventCallback;

    public MatlabProjectRemovedListener(String command,
                                        final Object... args) {
        fProjectEventCallback = new ProjectEventCallback(command, args);
    }

    @Override
    public void topLevelProjectRemoved(ProjectControlSet controlSet) {
        // The root is read from the removed control set's project manager, because this event
        // passes a control set and not a File.
        File root = controlSet.getProjectManager().getProjectRoot();
        fProjectEventCallback.setRoot(root.getAbsolutePath());
        fProjectEventCallback.run();
    }
}
