/*
 * Gathers a license authenticator from every LicenseAuthenticationProvider implementor the
 * classpath OSGi manager reports and exposes them together as one authenticator. A single shared
 * instance does this once, during construction, and then hands out the same combined result on
 * every provide call.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization.osgi;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.extensions.customization.LicenseAuthenticationProvider;
import com.mathworks.toolbox.slproject.project.extensions.customization.LicenseAuthenticator;
import com.mathworks.util.osgi.ClasspathOSGiManager;

public class OsgiLicenseAuthenticationProvider implements LicenseAuthenticationProvider {
    /**
     * Created eagerly at class initialization, so the implementor lookup runs exactly once, and
     * getInstance returns this object.
     */
    private static final OsgiLicenseAuthenticationProvider INSTANCE = new OsgiLicenseAuthenticationProvider();

    private final LicenseAuthenticator fLicenseAuthenticator;

    private OsgiLicenseAuthenticationProvider() {
        final ClasspathOSGiManager manager = ClasspathOSGiManager.getInstance();

        // Calls provide on each discovered provider once, here, and wraps the resulting list in an
        // AugmentingLicenseAuthenticator, so providers registered after construction are not
        // included.
        fLicenseAuthenticator = new AugmentingLicenseAuthenticator(
            ListTransformer.transform(
                new SafeTransformer<LicenseAuthenticationProvider, LicenseAuthenticator>() {
                    @Override
                    public LicenseAuthenticator transform(final LicenseAuthenticationProvider licenseAuthenticationProvider) {
                        return licenseAuthenticationProvider.provide();
                    }
                },
                manager.getImplementors(LicenseAuthenticationProvider.class)
            )
        );
    }

    /**
     * Returns an augmented wrapper, encapsulating a request for the requisite
     * license features and permission for each known provider.
     */
    @Override
    public LicenseAuthenticator provide() {
        // Returns the same object, built in the constructor, on every call.
        return fLicenseAuthenticator;
    }

    public static OsgiLicenseAuthenticationProvider getInstance() {
        return INSTANCE;
    }
}
