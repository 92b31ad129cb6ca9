package com.mathworks.toolbox.distcomp.util.i18n;

import com.mathworks.toolbox.distcomp.util.HasMatlabErrorId;

/**
 * A bundle key that also carries a MATLAB error id and can build its own message text, either
 * plainly or in the local locale.
 */
public interface HasI18nMatlabErrorId extends BundleKey, HasMatlabErrorId {

    /**
     * Generates a message from this key
     * 
     * @param args
     *            - generic argument list
     * @return the generated message
     */
    String createMessage(Object... args);
    
    /**
     * Generates a message with the local locale
     * 
     * @param args
     *            - generic argument list
     * @return the generated message in the local locale
     */
    String createLocalizedMessage(Object... args);
    
}
