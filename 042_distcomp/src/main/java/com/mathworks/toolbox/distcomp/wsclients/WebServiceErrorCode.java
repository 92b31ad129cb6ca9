/*
 * Enumerates the kinds of web-service failure, and each constant serves as the message creator
 * that a web-service exception holds. Each constant derives both its resource-bundle key and its
 * MATLAB error identifier from its own name. Message text is produced by MessageGenerator from the
 * single shared bundle.
 */
package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * Error codes encountered when interacting with web services
 * 
 */
public enum WebServiceErrorCode implements I18nMatlabIdentifiedMessageCreator {
    UnknownHost,
    ClientError,
    ServiceError,
    ServiceNotFound,
    ProxyFailure,
    ServiceUnavailable,
    AuthFailure,
    UnexpectedException;

    /**
     * One bundle serves every constant, so each constant's key must exist in it.
     */
    private static final String RESOURCE_BUNDLE_NAME = "com.mathworks.toolbox.distcomp.wsclients.resources.RES_errors";
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.cluster.wsclients.";
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:wsclients:";
    
    @Override
    public String createMessage(Object... arguments) {
        return MessageGenerator.createMessage(this, false, arguments);
    }

    @Override
    public String createLocalizedMessage(Object... arguments) {
        return MessageGenerator.createLocalizedMessage(this, false, arguments);
    }

    @Override
    public String getResourceBundleName() {
        return RESOURCE_BUNDLE_NAME;
    }

    @Override
    public String getBundleKey() {
        // The key is the prefix plus the constant name: for example, AuthFailure gives
        // "parallel.cluster.wsclients.AuthFailure". Renaming a constant therefore changes the key
        // that the bundle must contain.
        return RESOURCE_BUNDLE_KEY_PREFIX + name();
    }

    @Override
    public String getMessageID() {
        // This follows the same pattern as the bundle key but uses colons: for example,
        // UnknownHost gives "parallel:cluster:wsclients:UnknownHost".
        return MATLAB_ERROR_ID_PREFIX + name();
    }
}
