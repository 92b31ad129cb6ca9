package com.mathworks.toolbox.javabuilder.webfigures.components;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

/**
 * The {@code ComponentsMCRFactory} provides a means to get the MCR instance
 * for the {@code components} component. An entity that
 * wishes to use this component must first obtain the MCR instance by making an
 * appropriate call to one of this class's factory methods.
 *
 * @see MWMCR
 */
public class ComponentsMCRFactory {

    private static final String sComponentId  = "components_B524C4DBAAD3847DFE5076D41AB32659";
    private static final String sComponentName = "components";

    /**
     * Built once and shared by every call; its CTF source is found through this class's class
     * loader.
     */
    private static final MWComponentOptions sDefaultComponentOptions =
        new MWComponentOptions(
            MWCtfExtractLocation.EXTRACT_TO_CACHE,
            new MWCtfClassLoaderSource(ComponentsMCRFactory.class)
        );

    private ComponentsMCRFactory() {
        // this factory class must not be instantiable
    }

    /**
     * Get the MCR instance for this component. The MCR instance will be
     * configured using the specified options; if they name no CTF source,
     * the default one is used.
     *
     * @param options <code>MWComponentOptions</code> - The options for this component.
     * @return The <code>MWMCR</code> instance for this component.
     * @throws MWException The MWMCR instance could not be created.
     * @see MWMCR
     * @see MWComponentOptions
     */
    public static MWMCR newInstance(MWComponentOptions options) throws MWException {
        // options must not be null, since its CTF source is read first. Only a missing source is
        // filled in; every other setting passes through as given.
        if (null == options.getCtfSource()) {
            // Work on a new options object so the setter below changes neither the caller's object
            // nor the shared defaults.
            options = new MWComponentOptions(options);
            options.setCtfSource(sDefaultComponentOptions.getCtfSource());
        }
        return MWMCR.newInstance(
            options,
            ComponentsMCRFactory.class,
            sComponentName,
            sComponentId,
            new int[]{7,17,0}
        );
    }

    /**
     * Get the MCR instance for this component. The MCR instance will be
     * configured using the default options.
     *
     * @return the <code>MWMCR</code> instance
     * @throws MWException there was an error getting the MCR instance
     * @see MWMCR
     */
    public static MWMCR newInstance() throws MWException {
        // The defaults always carry a CTF source, so this call skips the fill-in branch and passes
        // the shared object straight on.
        return newInstance(sDefaultComponentOptions);
    }

}
