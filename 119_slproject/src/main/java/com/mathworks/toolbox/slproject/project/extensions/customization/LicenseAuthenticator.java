/*
 * Reports whether license authentication has happened and performs it, possibly throwing
 * ProjectException.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

public interface LicenseAuthenticator {

    boolean hasBeenAuthenticated();

    void authenticate() throws ProjectException;
}
