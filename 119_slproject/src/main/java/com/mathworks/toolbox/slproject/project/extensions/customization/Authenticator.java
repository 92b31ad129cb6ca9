package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

/**
 * An interface designed to provide an authentication mechanism for a particular
 * project. This should be registered
 * (including non-trivial state as needed) by an {@link AuthenticationProvider}.
 */
public interface Authenticator {

    /**
     * Reports whether authenticate() still has to run for this project.
     */
    boolean hasBeenAuthenticated();

    /**
     * Failure is reported as ProjectException rather than through a return value.
     */
    void authenticate() throws ProjectException;
}
