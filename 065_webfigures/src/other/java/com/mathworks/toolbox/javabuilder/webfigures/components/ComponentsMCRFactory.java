package com.mathworks.toolbox.javabuilder.webfigures.components;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

/**
 * Provides the {@link #newInstance()} methods for distributable
 * applications and components to initialize the Java MCR.
 */
public class ComponentsMCRFactory
{
    
    /**
     * Static factory only; no instances are created.
     */
    private ComponentsMCRFactory() 
    {
        
    }
    
    /**
     * Shared defaults: extract the CTF archive to the cache and find it through this class's class
     * loader. This object also supplies the fallback CTF source below.
     */
    private static final MWComponentOptions sDefaultComponentOptions = 
        new MWComponentOptions(
            MWCtfExtractLocation.EXTRACT_TO_CACHE,
            new MWCtfClassLoaderSource(ComponentsMCRFactory.class)
            );
    
    private static final String sComponentId = 
        "components_050998D6C2B9DC5D68127606A2CC8A87";
    
    private static final String sComponentName = 
        "components";
    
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
        // A null options argument throws NullPointerException here. Without a CTF source, a new
        // options object built from the caller's receives the default source, so the caller's
        // object is left unchanged.
        if (null == options.getCtfSource()) {
            options = new MWComponentOptions(options);
            options.setCtfSource(sDefaultComponentOptions.getCtfSource());
        }
        return MWMCR.newInstance(
            options, 
            ComponentsMCRFactory.class, 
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
