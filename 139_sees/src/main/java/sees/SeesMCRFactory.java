/*
 * Builds MWMCR instances for the sees component through MWMCR.newInstance. When the caller's
 * options give no CTF source, it fills one in from a shared default that reads through this
 * class's class loader and extracts to the cache.
 */
package sees;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

/**
 * SeesMCRFactory returns a newly constructed MCR object.
 */
public class SeesMCRFactory {

    private static final MWComponentOptions sDefaultComponentOptions =
        new MWComponentOptions(
            new Object[] { MWCtfExtractLocation.EXTRACT_TO_CACHE,
                new MWCtfClassLoaderSource(SeesMCRFactory.class)
            });

    private SeesMCRFactory() {}

    public static MWMCR newInstance(MWComponentOptions aOptions)
        throws MWException {
        // A null aOptions throws NullPointerException here. The options are copied before the
        // source is set, so the caller's object stays unchanged.
        if (null == aOptions.getCtfSource()) {
            aOptions = new MWComponentOptions(aOptions);
            aOptions.setCtfSource(sDefaultComponentOptions.getCtfSource());
        }
        return MWMCR.newInstance(aOptions, SeesMCRFactory.class, sComponentName,
                                 sComponentId, new int[] { 7, 16, 0 });
    }

    /**
     * The shared defaults already carry a CTF source, so the copy branch is skipped.
     */
    public static MWMCR newInstance() throws MWException {
        return newInstance(sDefaultComponentOptions);
    }

    private static final String sComponentId =
        "sees_B7866106D88F7D32D62B5EAA9156B6BD";

    private static final String sComponentName = "sees";
};
