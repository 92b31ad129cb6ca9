package com.mathworks.toolbox.javabuilder.webfigures.components;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

/**
* Factory for MCR (Matlab Component Runtime) instances.
*/
public class ComponentsMCRFactory
{
    /**
    * Component id
    */ 
    private static final String sComponentId = "components_42C0087A4D83BA6EA72D53A5E51FD81F";
    
    /**
    * Component name
    */ 
    private static final String sComponentName = "components";
    
    /**
     * Component's default options
     */
    private static final MWComponentOptions sDefaultComponentOptions = 
        new MWComponentOptions(
            MWCtfExtractLocation.EXTRACT_TO_CACHE,
            new MWCtfClassLoaderSource(ComponentsMCRFactory.class)
        );

    
    // Static use only
    private ComponentsMCRFactory()
    {
    }

    
    /**
    * Creates an MCR instance using the provided options
    * @param options Component options.
    * @return MCR instance
    */ 
    public static MWMCR newInstance(MWComponentOptions options) throws MWException
    {
        // A null options argument throws NullPointerException here. Only a missing CTF source is
        // filled in; the other settings are kept.
        if (null == options.getCtfSource()) {
            // setCtfSource below acts on this new object, so the caller's options are not altered.
            options = new MWComponentOptions(options);
            options.setCtfSource(sDefaultComponentOptions.getCtfSource());
        }

        // Every call passes the same fixed name and id, whatever options are given.
        return MWMCR.newInstance(
                options,     
                ComponentsMCRFactory.class,  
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
        // The defaults were built with a CTF source read through this class's loader.
        return newInstance(sDefaultComponentOptions);
    }
}
