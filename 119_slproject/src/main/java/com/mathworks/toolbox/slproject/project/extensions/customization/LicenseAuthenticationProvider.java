/*
 * Supplies a LicenseAuthenticator instance through its single provide method.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

public interface LicenseAuthenticationProvider {
    LicenseAuthenticator provide();
}
