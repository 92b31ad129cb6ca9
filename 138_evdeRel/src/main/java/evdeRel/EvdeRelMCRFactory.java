/*
 * Creates MATLAB runtime instances for the evdeRel component, filling in a default CTF archive
 * source when the caller's options lack one.
 */
package evdeRel;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

public class EvdeRelMCRFactory
{
    // Static Fields
    private static final String sComponentId = "externalAlgo_5FD6E1B891668B6A274690595C9D064C";
    private static final String sComponentName = "evdeRel";
    /**
     * Defaults for the no-argument factory and the fallback CTF source: the archive is extracted
     * to the cache and loaded through this class's class loader.
     */
    private static final MWComponentOptions sDefaultComponentOptions
        = new MWComponentOptions(
            new Object[] { MWCtfExtractLocation.EXTRACT_TO_CACHE,
                           new MWCtfClassLoaderSource(EvdeRelMCRFactory.class) } );

    
    // Constructor
    private EvdeRelMCRFactory() {
        // Never called
    }
    
    
    /**
     * Returns a new instance of the MCR
     * @param componentOptions
     */
    public static MWMCR newInstance(MWComponentOptions componentOptions) throws MWException {
        // A null argument throws NullPointerException here; otherwise a new options object built
        // from the caller's receives the default source, so setCtfSource is never called on the
        // argument itself.
        if (null == componentOptions.getCtfSource()) {
            componentOptions = new MWComponentOptions(componentOptions);
            componentOptions.setCtfSource(sDefaultComponentOptions.getCtfSource());
        }
        return MWMCR.newInstance(
            componentOptions, EvdeRelMCRFactory.class, sComponentName, 
            sComponentId, new int[]{9,2,0});
    }

    /**
     * Returns the MCR using the default component options. 
     */
    public static MWMCR newInstance() throws MWException {
        return newInstance(sDefaultComponentOptions);
    }
}
