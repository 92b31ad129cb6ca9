/*
 * Supplies the ProjectCheck objects for the project described by the given ProjectManagementSet.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.integrity.ProjectCheck;

import java.util.Collection;

public interface ProjectCheckProvider {
    Collection<ProjectCheck> provide(ProjectManagementSet managementSet);
}
