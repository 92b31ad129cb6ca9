package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

/**
 * ServiceMCRFactory provides static methods to instantiate a MATLAB Compiler Runtime
 *  instance initialized for the MATLAB deployed component.
 * @see MWMCR
 */
public class ServiceMCRFactory
{
    /**
     * Component id
     */
    private static final String sComponentId;

    /**
     * Component name
     */
    private static final String sComponentName;

    /**
     * Component Options
     */
    private static final MWComponentOptions sDefaultComponentOptions;

    /**
     * Static initialization
     */
    static {
        // The name and id are passed unchanged to MWMCR.newInstance on every call.
        sComponentId = "service_F95802C9BB42C13D1BE8017E0BAB11DF";
        sComponentName = "service";
        // By default the CTF is extracted to the cache and read through this class's class loader.
        sDefaultComponentOptions = new MWComponentOptions(
                MWCtfExtractLocation.EXTRACT_TO_CACHE,
                new MWCtfClassLoaderSource(ServiceMCRFactory.class)
        );
    }
    
    /**
     * Private constructor since the factory provides only static utility
     */
    private ServiceMCRFactory(){}

    /**
     * Creates an instance of MATLAB Compiler Runtime which is initialized for
     *  the MATLAB-compiled shared library.
     * @param componentOptions options for creating the MWMCR
     * @return an MCR
     * @throws MWException
     */
    public static MWMCR newInstance(MWComponentOptions componentOptions)  throws MWException
    {

        // A null componentOptions throws NullPointerException here. A missing CTF source is set on
        // a new MWComponentOptions built from the caller's, so the caller's object is left
        // unchanged.
        if (null == componentOptions.getCtfSource()) {
            componentOptions = new MWComponentOptions(componentOptions);
            componentOptions.setCtfSource(sDefaultComponentOptions.getCtfSource());
        }
    
        // The same release, numeric and update numbers that MWMCRVersion returns.
        return MWMCR.newInstance(componentOptions, ServiceMCRFactory.class, sComponentName, sComponentId, new int[]{9, 2, 0});
    }
    
    /**
     * Creates an instance of MATLAB Compiler Runtime which is initialized for
     *  the MATLAB-compiled shared library.
     * @return an MCR
     * @throws MWException
     */
    public static MWMCR newInstance() throws MWException
    {
        return newInstance(sDefaultComponentOptions);
    }
}
