package com.mathworks.toolbox.distcomp.util.i18n;

import com.mathworks.toolbox.distcomp.util.HasMatlabErrorId;

/**
 * Used for exceptions that are used to print user error messages so they can be
 * regenerated in the local locale
 * 
 */

public interface I18NMatlabMessage extends HasMatlabErrorId{
    /**
     * Get the message of the error with the English locale
     * 
     * @return the message
     */
    public String getMessage();

    /**
     * create a message with the local locale of the Java VM that will be
     * called from the MATLAB JVM.  Hence giving locale of MATLAB.
     * 
     * @return the localized message
     */
    public String getLocalizedMessage();
}
