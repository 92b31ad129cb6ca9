/*
 * Builds MWMCR instances for the "components" component through static methods only, since the
 * private constructor blocks instantiation. Caller options that lack a CTF source get this class's
 * class-loader source on a new options object. The options are then passed to MWMCR.newInstance
 * with this class, the component name, the id and an int array.
 */
package com.mathworks.toolbox.javabuilder.webfigures.components;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

public class ComponentsMCRFactory {
    private static final String sComponentName = "components";
    private static final String sComponentId = "components_BF2224A149B100E0FC497090316AA33B";
    /**
     * Shared by every no-argument call: extraction goes to the cache, and the CTF is found through
     * this class's class loader.
     */
    private static final MWComponentOptions sDefaultComponentOptions =
        new MWComponentOptions(
            MWCtfExtractLocation.EXTRACT_TO_CACHE,
            new MWCtfClassLoaderSource(ComponentsMCRFactory.class)
        );

    private ComponentsMCRFactory() {
    }

    public static MWMCR newInstance(MWComponentOptions componentOptions)
        throws MWException
    {
        // A null componentOptions throws NullPointerException here, before any MWMCR is built.
        if (null == componentOptions.getCtfSource()) {
            // Create a new options object so that we do not modify the user's copy
            MWComponentOptions altOptions = new MWComponentOptions(componentOptions);
            altOptions.setCtfSource(sDefaultComponentOptions.getCtfSource());
            componentOptions = altOptions;
        }

        // The name, id and int array stay fixed for this factory; only the options differ between
        // calls.
        return MWMCR.newInstance(
            componentOptions, ComponentsMCRFactory.class, sComponentName,
            sComponentId,
            new int[] { 7,16,0 }
        );
    }

    public static MWMCR newInstance() throws MWException {
        return newInstance(sDefaultComponentOptions);
    }
}
