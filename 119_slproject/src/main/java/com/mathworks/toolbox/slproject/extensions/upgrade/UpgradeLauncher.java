/*
 * Provides entry points that show the project upgrade tool. The no-argument form takes the first
 * root in the project store and goes on only when that root exists and loaded successfully. The
 * other form queues the work on the project executor, so the caller does not wait. It looks up the
 * UpgradeExtension in the given set and opens it if one is registered. A ProjectException from
 * opening is reported against the project canvas component instead of being thrown.
 */
package com.mathworks.toolbox.slproject.extensions.upgrade;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.SingletonProjectCanvasController;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

public class UpgradeLauncher {
    private UpgradeLauncher() {
    }

    public static void openUpgrade() {
        LoadedProject currentProject = SingletonProjectStore.getFirstRoot();
        if (currentProject != null && currentProject.successfullyLoaded()) {
            openUpgrade(currentProject.getProjectControlSet());
        }
    }

    public static void openUpgrade(final ProjectManagementSet projectManagementSet) {
        ProjectExecutor.getInstance().execute(() -> {
            try {
                UpgradeExtension upgrade = projectManagementSet.getExtension(UpgradeExtension.class);
                if (upgrade != null) {
                    upgrade.open();
                }

            } catch (ProjectException e) {
                ProjectExceptionHandler.handle(e, SingletonProjectCanvasController.getInstance().getComponent());
            }

        });
    }
}
