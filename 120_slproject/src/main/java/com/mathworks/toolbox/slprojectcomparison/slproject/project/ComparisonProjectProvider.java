/*
 * Creates a CurrentProjectProvider once in the constructor, and every getProject call forwards to
 * it, returning whatever it returns, including null.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.project;

import com.mathworks.toolbox.slproject.project.ProjectManager;

public class ComparisonProjectProvider implements ProjectProvider {
    private final ProjectProvider fProjectProvider;

    public ComparisonProjectProvider() {
        fProjectProvider = new CurrentProjectProvider();
    }

    public ProjectManager getProject() {
        return fProjectProvider.getProject();
    }
}
