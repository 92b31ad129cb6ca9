package com.mathworks.toolbox.slproject.project.extensions.customization;

/**
 * To provide an authentication mechanism for project X an extension claiming to
 * be able to provide an {@link Authenticator} for project X must register an
 * {@link AuthenticationProvider}.
 */
public interface AuthenticationProvider {
    /**
     * Returns the Authenticator for this project, carrying whatever state it needs.
     */
    Authenticator provide();
}
