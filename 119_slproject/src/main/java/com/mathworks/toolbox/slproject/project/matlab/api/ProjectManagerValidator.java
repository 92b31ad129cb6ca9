package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.project.ProjectManager;

/**
 * Interface that specifies the contract required for being a ProjectManager
 * validator
 */
public interface ProjectManagerValidator {
    /**
     * Assert that {@code projectManager} is valid. No return type since exceptions
     * should be thrown on error
     * @param projectManager ProjectManager instance for validation
     * @throws MatlabAPIMatlabException thrown if something is wrong with the ProjectManager
     */
    public void assertIsValid(final ProjectManager projectManager) throws MatlabAPIMatlabException;
}
