/*
 * Abstracts where a ProjectManager comes from. The implementations here return null when no
 * project is loaded.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.project;

import com.mathworks.toolbox.slproject.project.ProjectManager;

public interface ProjectProvider {
    ProjectManager getProject();
}
