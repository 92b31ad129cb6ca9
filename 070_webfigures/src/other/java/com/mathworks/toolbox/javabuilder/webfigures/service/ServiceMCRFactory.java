/*
 * Creates MWMCR objects for the "service" component. Callers use the two static newInstance
 * overloads; the private constructor prevents instances. When the given options have no CTF
 * source, a new options object takes the default class-loader source before the call to
 * MWMCR.newInstance.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

public class ServiceMCRFactory {
    private static final String sComponentName = "service";
    private static final String sComponentId = "service_02D342F038ED3C706E51FA025377C0B7";
    /**
     * The no-argument newInstance passes these defaults, which extract to the cache and load the
     * CTF via ServiceMCRFactory's class loader.
     */
    private static final MWComponentOptions sDefaultComponentOptions =
        new MWComponentOptions(
            MWCtfExtractLocation.EXTRACT_TO_CACHE,
            new MWCtfClassLoaderSource(ServiceMCRFactory.class)
        );

    private ServiceMCRFactory() {
    }

    public static MWMCR newInstance(MWComponentOptions componentOptions)
        throws MWException
    {
        // Passing null options fails here with NullPointerException.
        if (null == componentOptions.getCtfSource()) {
            // Create a new options object so that we do not modify the user's copy
            MWComponentOptions altOptions = new MWComponentOptions(componentOptions);
            // Only the CTF source is taken from the defaults.
            altOptions.setCtfSource(sDefaultComponentOptions.getCtfSource());
            componentOptions = altOptions;
        }

        return MWMCR.newInstance(
            componentOptions, ServiceMCRFactory.class, sComponentName,
            sComponentId,
            new int[] { 7,16,0 }
        );
    }

    public static MWMCR newInstance() throws MWException {
        return newInstance(sDefaultComponentOptions);
    }
}
