/*
 * Runs a stored MATLAB command for a newly added top-level project once the store's refresh
 * completes: topLevelProjectAdded only prepares the request with the project's absolute root, and
 * refreshCompleted submits it.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.matlab;

import com.mathworks.toolbox.slproject.project.controlset.store.AbstractProjectStoreListener;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;

public class MatlabProjectAddedListener extends AbstractProjectStoreListener {
    private final ProjectEventCallback fProjectEventCallback;

    public MatlabProjectAddedListener(final String command,
                                      final Object... args) {
        fProjectEventCallback = new ProjectEventCallback(command, args);
    }

    @Override
    public void topLevelProjectAdded(final LoadedProject project) {
        // If several projects are added before one refresh completes, only the root set last here
        // is sent.
        fProjectEventCallback.setRoot(project.getProjectRoot().getAbsolutePath());
    }

    @Override
    public void refreshCompleted() {
        fProjectEventCallback.run();
    }
}
