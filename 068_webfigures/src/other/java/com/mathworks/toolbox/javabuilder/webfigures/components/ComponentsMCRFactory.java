/*
 * Creates MWMCR instances for the "service" component through static methods only. By default the
 * CTF archive is read through this class's class loader and extracted to the cache. Options passed
 * in by callers are used as given, except that a missing CTF source is filled in from those
 * defaults. Both overloads end in MWMCR.newInstance.
 */
package com.mathworks.toolbox.javabuilder.webfigures.components;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

public class ComponentsMCRFactory
{
    /**
     * Component's uuid
     */
    private static final String sComponentId = "components_209084E1BFC9665402D7D0A1B7D67794";
     
    /**
     * Component's name
     */
    private static final String sComponentName = "components";
    
    /**
     *  Options for the components
     */
    private static final MWComponentOptions sDefaultComponentOptions = 
        new MWComponentOptions(
            MWCtfExtractLocation.EXTRACT_TO_CACHE, 
            new MWCtfClassLoaderSource(ComponentsMCRFactory.class)
        );
    
    
    /**
     * Private so the class is used only through its static factory methods.
     */
    private ComponentsMCRFactory()
    {
        // Never called.
    }
    
    /**
     * @return an instance of the MCR for the Components component
     */ 
    public static MWMCR newInstance(MWComponentOptions options) throws MWException
    {
        // A null options argument throws NullPointerException here. A CTF source that is already
        // set is kept as it is.
        if (null == options.getCtfSource()) {
            // The source is set on a new object, so the caller's options stay unchanged.
            options = new MWComponentOptions(options);
            options.setCtfSource(sDefaultComponentOptions.getCtfSource());
        }
        return MWMCR.newInstance( 
                    options, 
                    ComponentsMCRFactory.class, 
                    sComponentName,
                    sComponentId,
                    new int[]{7,15,0}
               );
    }

    /*
     * @return an instance of the MCR for the Components component
     */ 
    public static MWMCR newInstance() throws MWException
    {
        // The defaults were built with a class-loader source, so the replacement branch is
        // skipped.
        return newInstance(sDefaultComponentOptions);
    }
}
