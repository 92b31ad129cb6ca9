package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

/**
 * Factory for the {@link MWMCR} instance of the <code>service</code> component.
 * <p>
 * By default the CTF archive is loaded through this class's class loader and extracted
 * to the cache. This class cannot be instantiated; use its static <code>newInstance</code>
 * methods.
 */
public class ServiceMCRFactory {
    
    /**
     * Passed together with the component name to MWMCR.newInstance.
     */
    private static final String sComponentId = 
        "service_9258B1C44BA053E3CE7D8ADB2BA46023";

    private static final String sComponentName = 
        "service";

    /**
     * The no-argument newInstance passes this object itself, so every such call shares one options
     * instance.
     */
    private static final MWComponentOptions sDefaultComponentOptions = 
        new MWComponentOptions(
                       MWCtfExtractLocation.EXTRACT_TO_CACHE, 
                       new MWCtfClassLoaderSource(ServiceMCRFactory.class));
    
    private ServiceMCRFactory() { }
    
    /**
     * Constructs a new {@link MWMCR} instance for this component using the supplied options.
     * @param options Used to override the default component options.
     * @throws MWException An error has occurred during the function call.
     */
    public static MWMCR newInstance(MWComponentOptions options) throws MWException
    {
        // A null options argument throws NullPointerException here. When no CTF source is set, a
        // copy gets this class's source so the caller's object stays unchanged.
        if (null == options.getCtfSource()) {
            options = new MWComponentOptions(options);
            options.setCtfSource(sDefaultComponentOptions.getCtfSource());
        }
        // The version numbers repeat those in MWMCRVersion.getMCRVersionNums().
        return MWMCR.newInstance(
            options, ServiceMCRFactory.class, sComponentName, sComponentId, new int[]{ 7, 16, 0 });
    }
    
    /**
     * Constructs a new {@link MWMCR} instance for this component using the default options.
     * @throws MWException An error has occurred during the function call.
     */
    public static MWMCR newInstance() throws MWException {
      return newInstance(sDefaultComponentOptions);
    }
}
