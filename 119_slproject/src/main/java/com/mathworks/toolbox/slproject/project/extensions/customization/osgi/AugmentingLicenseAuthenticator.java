/*
 * Combines several LicenseAuthenticators into one, passing each call to every member in iteration
 * order.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.extensions.customization.LicenseAuthenticator;

import java.util.Collection;

public class AugmentingLicenseAuthenticator implements LicenseAuthenticator {
    private final Collection<LicenseAuthenticator> fLicenseAuthenticators;

    /**
     * The given collection itself is kept, not copied, so later changes to it show up here.
     */
    public AugmentingLicenseAuthenticator(Collection<LicenseAuthenticator> licenseAuthenticators) {
        fLicenseAuthenticators = licenseAuthenticators;
    }

    @Override
    public boolean hasBeenAuthenticated() {
        // Stops at the first member that is not authenticated; an empty collection yields true.
        for (LicenseAuthenticator authenticator : fLicenseAuthenticators) {
            if (!authenticator.hasBeenAuthenticated()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void authenticate() throws ProjectException {
        // A ProjectException from any member propagates at once, and the remaining members are
        // skipped.
        for (LicenseAuthenticator authenticator : fLicenseAuthenticators) {
            authenticator.authenticate();
        }
    }
}
