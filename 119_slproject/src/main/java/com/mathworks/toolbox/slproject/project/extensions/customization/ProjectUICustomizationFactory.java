/*
 * Creates a ProjectUICustomization from a project's ProjectManagementSet and the Interactor it can
 * use to call back into the UI.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

public interface ProjectUICustomizationFactory {
    ProjectUICustomization create(ProjectManagementSet managementSet, ProjectUICustomization.Interactor interactor);
}
