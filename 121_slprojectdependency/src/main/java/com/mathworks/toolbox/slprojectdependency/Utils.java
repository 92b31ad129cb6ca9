/*
 * Finds the project used by the other classes: the control set of the first root in the singleton
 * project store. It returns null when there is no root or that root failed to load, which callers
 * treat as no project.
 */
package com.mathworks.toolbox.slprojectdependency;

import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;

public class Utils {
    private Utils() {}

    public static ProjectManagementSet getProjectManagementSet() {
        LoadedProject loadedProject = SingletonProjectStore.getFirstRoot();
        if (loadedProject != null && loadedProject.successfullyLoaded()) {
            return loadedProject.getProjectControlSet();
        } else {
            return null;
        }
    }
}
