package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

/**
* Factory for MCR (Matlab Component Runtime) instances.
*/
public class ServiceMCRFactory
{
    /**
    * Component id
    */ 
    private static final String sComponentId = "service_3E1F5FCB1C013D49000D235BCF527163";
    
    /**
    * Component name
    */ 
    private static final String sComponentName = "service";
    
    /**
     * Component's default options
     */
    private static final MWComponentOptions sDefaultComponentOptions = 
        new MWComponentOptions(
            MWCtfExtractLocation.EXTRACT_TO_CACHE,
            new MWCtfClassLoaderSource(ServiceMCRFactory.class)
        );

    
    // Static use only
    private ServiceMCRFactory()
    {
    }

    
    /**
    * Creates an MCR instance using the provided options
    * @param options Component options.
    * @return MCR instance
    */ 
    public static MWMCR newInstance(MWComponentOptions options) throws MWException
    {
        // Passing null throws NullPointerException. A CTF source already present is used as given.
        if (null == options.getCtfSource()) {
            // The default source is set on this new object, so the options passed in stay
            // unchanged.
            options = new MWComponentOptions(options);
            options.setCtfSource(sDefaultComponentOptions.getCtfSource());
        }

        // The component name and id are fixed constants; options cannot change them.
        return MWMCR.newInstance(
                options,     
                ServiceMCRFactory.class,  
                sComponentName,       
                sComponentId,        
                new int[]{8,0,0} 
        );
    }

    /**
    * Creates an MCR instance using default options
    * @return MCR instance
    */
    public static MWMCR newInstance() throws MWException
    {
        // The defaults already name a class-loader CTF source extracted to cache.
        return newInstance(sDefaultComponentOptions);
    }
}
