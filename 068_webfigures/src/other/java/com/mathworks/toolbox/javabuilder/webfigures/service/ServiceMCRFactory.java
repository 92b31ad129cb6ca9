/*
 * Creates MWMCR instances for the "service" component through static methods only. Default options
 * extract the CTF archive to the cache and locate it through this class's class loader. A caller's
 * options are kept unless they lack a CTF source, which is then taken from the defaults. The
 * no-argument overload passes the defaults to the options overload.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

public class ServiceMCRFactory
{
    /**
     * Component's uuid
     */
    private static final String sComponentId = "service_29E866E4FD25FE03FAD573A1B62F20C4";
     
    /**
     * Component's name
     */
    private static final String sComponentName = "service";
    
    /**
     *  Options for the components
     */
    private static final MWComponentOptions sDefaultComponentOptions = 
        new MWComponentOptions(
            MWCtfExtractLocation.EXTRACT_TO_CACHE, 
            new MWCtfClassLoaderSource(ServiceMCRFactory.class)
        );
    
    
    private ServiceMCRFactory()
    {
        // Never called.
    }
    
    /**
     * @return an instance of the MCR for the Service component
     */ 
    public static MWMCR newInstance(MWComponentOptions options) throws MWException
    {
        // Only a missing source triggers replacement. Null options fail here with
        // NullPointerException.
        if (null == options.getCtfSource()) {
            // Working on a new options object keeps the caller's argument unmodified.
            options = new MWComponentOptions(options);
            options.setCtfSource(sDefaultComponentOptions.getCtfSource());
        }
        // Any MWException from runtime creation propagates to the caller unchanged.
        return MWMCR.newInstance( 
                    options, 
                    ServiceMCRFactory.class, 
                    sComponentName,
                    sComponentId,
                    new int[]{7,15,0}
               );
    }

    /*
     * @return an instance of the MCR for the Service component
     */ 
    public static MWMCR newInstance() throws MWException
    {
        return newInstance(sDefaultComponentOptions);
    }
}
