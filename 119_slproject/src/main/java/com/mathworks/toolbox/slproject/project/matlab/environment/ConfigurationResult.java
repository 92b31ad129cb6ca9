package com.mathworks.toolbox.slproject.project.matlab.environment;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

/**
 * A project configuration result.
 */
public class ConfigurationResult {
    /**
     * Null means success. There is no separate flag, so createFailure(null) builds a result that
     * reports success.
     */
    private final ProjectException fProjectException;
        
    /**
     * This is private so that results are built only through the two factories below.
     */
    private ConfigurationResult(final ProjectException projectException) {
        fProjectException = projectException;
    }

    /**
     * Create a success configuration result.
     */
    public static ConfigurationResult createSuccess() {
        return new ConfigurationResult(null);
    }

    /**
     * Create a failure configuration result.
     */
    public static ConfigurationResult createFailure(final ProjectException exception) {
        return new ConfigurationResult(exception);
    }
    
    /**
     * Returns whether the result is an success or not.  
     * @return true if the result is a success.
     */
    public boolean isSuccess() {
        return (fProjectException == null);
    }
    
    /**
     * Return the exception causing a failure.
     * @return the exception or null if there is no failure.
     */
    public ProjectException getException() {
        return fProjectException;
    }
}
