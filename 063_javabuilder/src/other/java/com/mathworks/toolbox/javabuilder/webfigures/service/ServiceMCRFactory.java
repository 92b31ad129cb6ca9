package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

/**
 * ServiceMCRFactory provides methods to create an MWMCR for this component.
 */
public class ServiceMCRFactory
{
    /** Name of the component, passed to MWMCR.newInstance. */
    private static final String sComponentName = "service";

    /** Unique id of the component, passed to MWMCR.newInstance. */
    private static final String sComponentId   = "service_29C094DE3E274E0E0FFF61C2DFEF0AB7";
    
    /** Default options: the CTF archive is loaded through this class's class loader and extracted to the cache. */
    private static final MWComponentOptions sDefaultComponentOptions;
    static {
        // Built once when the class loads; the CTF is found through this class's own class loader.
        sDefaultComponentOptions = new MWComponentOptions(
            MWCtfExtractLocation.EXTRACT_TO_CACHE,
            new MWCtfClassLoaderSource(ServiceMCRFactory.class)
        );
    }
    /** Not instantiable.
     */
    private ServiceMCRFactory()
    {
    }
    
    /** 
     * Returns an MWMCR for the component.
     *    
     * If the given options have no CTF source, a copy of them is used
     * with the default CTF source.
     *
     * @param options     Options for this MCR.
     * @return        The MWMCR for the component.
     * @throws MWException 
     */
    public static MWMCR newInstance(MWComponentOptions options) throws MWException
    {
        // A null options argument throws NullPointerException here; only a missing CTF source is
        // filled in.
        if (null == options.getCtfSource())
        {
            // Copy before setting the source, so the caller's options object is left unchanged.
            options = new MWComponentOptions(options);
            // Every such call shares the one default source instance built in the static block.
            options.setCtfSource(sDefaultComponentOptions.getCtfSource());
        }
        // The version passed is the same 8.0.0 as MWMCRVersion.getMCRVersionNums().
        return MWMCR.newInstance(options, ServiceMCRFactory.class, sComponentName, 
            sComponentId, new int[]{8, 0, 0});
    }
    
    /** 
    * Returns an MWMCR for the component, using the default options.
    *    
    * @return  The MWMCR for the component.
    * @throws MWException 
    */
    public static MWMCR newInstance() throws MWException
    {
        // Call newInstance(MWComponentOptions) with default options
        return newInstance(sDefaultComponentOptions);
    }
}
