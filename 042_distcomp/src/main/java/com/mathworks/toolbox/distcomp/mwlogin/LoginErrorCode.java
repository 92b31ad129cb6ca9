/*
 * Lists the kinds of login failure. For each one it derives a resource-bundle key and a MATLAB
 * error identifier from the constant's name, and leaves the building of the message text to
 * MessageGenerator.
 */
package com.mathworks.toolbox.distcomp.mwlogin;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

public enum LoginErrorCode implements I18nMatlabIdentifiedMessageCreator {
    /**
     * Validation did not complete
     */
    ValidationDidNotComplete,
    /**
     * This login mechanism is not supported in this environment
     */
    LoginNotSupported,
    /**
     * Unknown and unsupported failure type.
     */
    UnknownFailureType;

    // Implementation details
    private static final String RESOURCE_BUNDLE_NAME = "com.mathworks.toolbox.distcomp.mwlogin.resources.RES_errors";
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.cluster.mwlogin.";
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:mwlogin:";

    public String createMessage(Object ... arguments) {
        return MessageGenerator.createMessage(this, false, arguments);
    }

    public String createLocalizedMessage(Object ... arguments) {
        return MessageGenerator.createLocalizedMessage(this, false, arguments);
    }

    public String getResourceBundleName() {
        return RESOURCE_BUNDLE_NAME;
    }
    
    /**
     * For LoginNotSupported this yields parallel.cluster.mwlogin.LoginNotSupported, so renaming a
     * constant changes the key that must exist in the RES_errors bundle.
     */
    public String getBundleKey() {
        return RESOURCE_BUNDLE_KEY_PREFIX + name();
    }

    /**
     * For LoginNotSupported this yields parallel:cluster:mwlogin:LoginNotSupported, and it changes
     * with the constant's name just as the bundle key does.
     */
    public String getMessageID() {
        return MATLAB_ERROR_ID_PREFIX + name();
    }
}
