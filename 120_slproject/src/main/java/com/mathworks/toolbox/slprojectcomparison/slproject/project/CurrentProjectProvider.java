/*
 * Finds the project manager of the first loaded root in the singleton project store by following
 * the loaded project, then its control set, then its manager. A null at any step yields null
 * rather than an exception, so callers must handle a missing project.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.project;

import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;

public class CurrentProjectProvider implements ProjectProvider {
    public ProjectManager getProject() {
        final LoadedProject project = SingletonProjectStore.getFirstRoot();
        final ProjectControlSet projectControlSet = project == null ? null : project.getProjectControlSet();
        return projectControlSet == null ? null : projectControlSet.getProjectManager();
    }
}
