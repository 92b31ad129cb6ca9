/*
 * Creates the runtime instance for the service archive, mirroring the components factory. Caller
 * options missing an archive source get the default class-loader source on a copy.
 * MWMCR.newInstance then receives those options with this archive's fixed name, id and version
 * numbers.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

public class ServiceMCRFactory {

    private static final String sComponentName = "service";
    private static final String sComponentId = "service_4B587E775A1D7207FA5BF153D162D6F5";
    /**
     * Defaults used by the no-argument overload: cache extraction, with the archive located
     * through this class's loader.
     */
    private static final MWComponentOptions sDefaultComponentOptions =
        new MWComponentOptions(
            MWCtfExtractLocation.EXTRACT_TO_CACHE,
            new MWCtfClassLoaderSource(ServiceMCRFactory.class)
        );

    private ServiceMCRFactory() {}

    public static MWMCR newInstance(MWComponentOptions aComponentOptions) throws MWException {
        // Copying first keeps the caller's options object unmodified; a null argument throws here.
        if (null == aComponentOptions.getCtfSource()) {
            aComponentOptions = new MWComponentOptions(aComponentOptions);
            aComponentOptions.setCtfSource(sDefaultComponentOptions.getCtfSource());
        }
        return MWMCR.newInstance(aComponentOptions, ServiceMCRFactory.class, sComponentName, sComponentId, new int[] { 7, 15, 0 });
    }

    public static MWMCR newInstance() throws MWException {
        return newInstance(sDefaultComponentOptions);
    }
}
