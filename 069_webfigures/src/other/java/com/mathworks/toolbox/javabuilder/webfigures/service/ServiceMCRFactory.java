package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

/**
 * An instance of the ServiceMCRFactory class is used to create an instance of
 * the MCR for the component service.
 */
public class ServiceMCRFactory {

    private static final String sComponentId = "service_3CDFE5B636C57690CA9D642E15EE699A";
    private static final String sComponentName = "service";

    /**
     * Default options: the CTF is embedded in the resources of this class and
     * extracted to the cache.
     */
    private static final MWComponentOptions sDefaultComponentOptions =
            new MWComponentOptions(
                    MWCtfExtractLocation.EXTRACT_TO_CACHE,
                    new MWCtfClassLoaderSource(ServiceMCRFactory.class)
                );

    // Ensure class is never instantiated.
    private ServiceMCRFactory() { }

    /**
     * Creates a new instance of the MCR for the component service.
     * @param componentOptions A MWComponentOptions object which describes how CTF should be extracted.
     * @return A new instance of an MCR for the service.
     * @throws MWException An error has occurred during the creation of the MCR.
     * @see com.mathworks.toolbox.javabuilder.MWComponentOptions
     */
    public static MWMCR newInstance(MWComponentOptions componentOptions) throws MWException {
    // If user has not changed CTF separation and extract location behavior,
    // we try to replace it with default behaviour
        if (null == componentOptions.getCtfSource()) {
            // Built from the caller's options so that setting the CTF source below never alters
            // the caller's object. A null argument has already thrown NullPointerException at the
            // getCtfSource check.
            MWComponentOptions newOptions = new MWComponentOptions(componentOptions);
            // Only the missing CTF source is filled in, taken from the defaults, so the CTF is
            // read from this class's resources; the rest comes from the copy.
            newOptions.setCtfSource(sDefaultComponentOptions.getCtfSource());
            componentOptions = newOptions;
        }
        // The class passed here is the same one the default CTF source was built from.
        return MWMCR.newInstance(componentOptions,
                                 ServiceMCRFactory.class,
                                 sComponentName,
                                 sComponentId,
                                 new int[]{7,16,0});
    }

    /**
     * Creates a new instance of the MCR for the component service.
     * @return A new instance of an MCR for the service.
     * @throws MWException An error has occurred during the creation of the MCR.
     */
    public static MWMCR newInstance() throws MWException {
        // The shared static default is passed as is; the other overload only reads it and never
        // modifies it.
        return newInstance(sDefaultComponentOptions);
    }
}
