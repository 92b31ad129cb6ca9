package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

/**
 * Provides the {@link #newInstance()} methods for distributable
 * applications and components to initialize the Java MCR.
 */
public class ServiceMCRFactory
{
    
    /**
     * Static factory only; this class is never instantiated.
     */
    private ServiceMCRFactory() 
    {
        
    }
    
    /**
     * Shared defaults: extract the CTF archive to the cache and locate it through this class's
     * class loader. This object also provides the fallback CTF source used below.
     */
    private static final MWComponentOptions sDefaultComponentOptions = 
        new MWComponentOptions(
            MWCtfExtractLocation.EXTRACT_TO_CACHE,
            new MWCtfClassLoaderSource(ServiceMCRFactory.class)
            );
    
    private static final String sComponentId = 
        "service_38ECF049E05F13E920AFF3D12CC6D915";
    
    private static final String sComponentName = 
        "service";
    
    /**
     * Returns a new instance of the MCR.
     *
     * @param options  MWComponentOptions to control how the CTF
     * archive is extracted.
     *
     * @return MCR instance ready for use
     * @throws  MWException  An error has occurred during the function call or
     *                       during the initialization of the MCR.
     *
     **/
    public static MWMCR newInstance(MWComponentOptions options)
        throws MWException
    {
        // Passing null options throws NullPointerException here. If no CTF source is set, a new
        // options object made from the argument gets the default source; the argument itself is
        // not modified.
        if (null == options.getCtfSource()) {
            options = new MWComponentOptions(options);
            options.setCtfSource(sDefaultComponentOptions.getCtfSource());
        }
        return MWMCR.newInstance(
            options, 
            ServiceMCRFactory.class, 
            sComponentName,
            sComponentId,
            new int[]{8,0,0});
    }
    
    /**
     * Returns a new instance of the MCR, using default values.
     *
     * @return MCR instance ready for use
     * @throws  MWException  An error has occurred during the function call or
     *                       during the initialization of the MCR.
     *
     **/
    public static MWMCR newInstance()
        throws MWException
    {
        return newInstance(sDefaultComponentOptions);
    }
}
