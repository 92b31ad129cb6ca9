/*
 * Builds all extensions for one project from its ProjectManagementSet, receiving an
 * ExceptionHandler alongside; creation itself may throw ProjectException.
 */
package com.mathworks.toolbox.slproject.project.extensions;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

import java.util.Collection;

public interface ProjectExtensionFactory {

    public Collection<ProjectExtension> create(ProjectManagementSet managementSet, ExceptionHandler handler) throws ProjectException;
}
