/*
 * Builds the runtime instance for the components archive. If the caller's options have no archive
 * source, the source from the shared defaults is filled in; fixed name, id and version numbers are
 * then passed to MWMCR.newInstance.
 */
package com.mathworks.toolbox.javabuilder.webfigures.components;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

public class ComponentsMCRFactory {

    private static final String sComponentName = "components";
    private static final String sComponentId = "components_3D51464495D9C6D51807A12A1A89397A";
    /**
     * Shared defaults: extract the archive to the cache and read it through this class's loader.
     */
    private static final MWComponentOptions sDefaultComponentOptions =
        new MWComponentOptions(
            MWCtfExtractLocation.EXTRACT_TO_CACHE,
            new MWCtfClassLoaderSource(ComponentsMCRFactory.class)
        );

    private ComponentsMCRFactory() {}

    public static MWMCR newInstance(MWComponentOptions aComponentOptions) throws MWException {
        // A null options argument fails here with NullPointerException. The options are copied
        // before the source is set, so the caller's object stays unchanged.
        if (null == aComponentOptions.getCtfSource()) {
            aComponentOptions = new MWComponentOptions(aComponentOptions);
            aComponentOptions.setCtfSource(sDefaultComponentOptions.getCtfSource());
        }
        return MWMCR.newInstance(aComponentOptions, ComponentsMCRFactory.class, sComponentName, sComponentId, new int[] { 7, 15, 0 });
    }

    public static MWMCR newInstance() throws MWException {
        return newInstance(sDefaultComponentOptions);
    }
}
