/*
 * Creates MATLAB Runtime instances for the lm_net_classify component, binding them to this
 * component's name and id. When the caller's options name no archive source, it falls back to the
 * default source. The default source loads the archive through this class's class loader.
 */
package classify.lm_net_classify;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

public class Lm_net_classifyMCRFactory {
    private static final String sComponentId = "lm_net_class_C5C442F892F7B60F7B1FEA0B596A0B22";
    private static final MWComponentOptions sDefaultComponentOptions;
    private static final String sComponentName = "lm_net_classify";

    private Lm_net_classifyMCRFactory() {
    }

    public static MWMCR newInstance(MWComponentOptions options) throws MWException {
        // Sets the default source on a new options object built from the caller's, rather than on
        // the caller's argument itself.
        if(null == options.getCtfSource()) {
            options = new MWComponentOptions(options);
            options.setCtfSource(sDefaultComponentOptions.getCtfSource());
        }

        return MWMCR.newInstance(options, Lm_net_classifyMCRFactory.class, "lm_net_classify", "lm_net_class_C5C442F892F7B60F7B1FEA0B596A0B22", new int[]{8, 3, 0});
    }

    public static MWMCR newInstance() throws MWException {
        return newInstance(sDefaultComponentOptions);
    }

    static {
        // Extracts the archive to the cache; these options serve the no-argument newInstance and
        // supply missing sources.
        sDefaultComponentOptions = new MWComponentOptions(new Object[]{MWCtfExtractLocation.EXTRACT_TO_CACHE, new MWCtfClassLoaderSource(Lm_net_classifyMCRFactory.class)});
    }
}
