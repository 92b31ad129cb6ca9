/*
 * Contract for upgrade steps run after checks: a runtime type, a description per ID, and run
 * returning S.
 */
package com.mathworks.toolbox.slproject.project.upgrade.finalAction;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

public interface FinalAction<S> {
    Class<?> getType();
    String getDescription(String uniqueID);
    S run(ProjectManagementSet projectManagementSet) throws ProjectException;
}
