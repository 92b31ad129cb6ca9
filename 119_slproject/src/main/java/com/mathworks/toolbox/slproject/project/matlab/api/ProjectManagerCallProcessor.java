package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;

/**
 * Helper class that performs all the boiler-plate functionality associated with
 * our MATLAB API.
 */
public class ProjectManagerCallProcessor {
    /**
     * Package-private, so only code in this package can build a processor.
     */
    ProjectManagerCallProcessor(final ProjectManager projectManager, final ProjectManagerValidator projectManagerValidator) {
        fProjectManager = projectManager;
        fProjectManagerValidator = projectManagerValidator;
    }
    
    private final ProjectManager fProjectManager;
    private final ProjectManagerValidator fProjectManagerValidator;
    
    /**
     * Process a call as specified by a {@link ProjectCall}. A {@link ProjectCall}
     * encapsulates a ProjectManager-based call for which the ProjectManager needs
     * to be validated and for which exceptions need to be caught and translated
     * @param <T> The return type of the call
     * @param projectManagerCall The call encapsulation
     * @return The call return
     * @throws MatlabAPIException
     */
    public <T> T process(final ProjectCall<T> projectManagerCall) throws MatlabAPIException {
        // Wrapping the ProjectCall lets it share the same validation and exception translation as
        // a plain MatlabAPIJavaCall.
        return process(new MatlabAPIUtils.MatlabAPIJavaCall<T>() {
            public T call() throws ProjectException {
                return projectManagerCall.call(fProjectManager);
            }
        });
    }
    
    /**
     * Validate the project manager and process a call encapsulated by a {@link MatlabAPIUtils.MatlabAPIJavaCall}.
     * The {@link MatlabAPIUtils.MatlabAPIJavaCall} interface is used for ProjectManager-associated calls that
     * do not need the ProjectManager (i.e., calls that get something cached by the ProjectManager)
     * @param <T> The return type of the call
     * @param matlabAPIJavaCall The call encapsulation
     * @return The call return
     * @throws MatlabAPIException
     */
    public <T> T process(final MatlabAPIUtils.MatlabAPIJavaCall<T> matlabAPIJavaCall) throws MatlabAPIException {
        // Validation runs first and outside the translation step. A validator exception propagates
        // as thrown, and the call is never made.
        assertProjectManagerIsValid();
        return MatlabAPIUtils.processMatlabAPIJavaCall(matlabAPIJavaCall);
    }

    /**
     * Validate the ProjectManager
     * @throws MatlabAPIMatlabException
     */
    private void assertProjectManagerIsValid() throws MatlabAPIMatlabException {
        // The validator decides what counts as valid. This class only makes sure it runs before
        // every call.
        fProjectManagerValidator.assertIsValid(fProjectManager);
    }
    
    /**
     * Storage container for a MatlabAPIJavaCall that also expects a ProjectManager as input
     * @param <T> return type of the call
     */
    public static interface ProjectCall<T> {
        /**
         * @param projectManager the ProjectManager instance to use.
         * @return result of call
         */
        public T call(ProjectManager projectManager) throws ProjectException;
    }
}
