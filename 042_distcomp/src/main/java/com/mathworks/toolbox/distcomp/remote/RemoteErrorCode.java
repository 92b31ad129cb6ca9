/*
 * Enumerates the error kinds of remote execution and derives from each constant a MATLAB message
 * ID, a resource bundle key and formatted message text. Exceptions pass a constant to
 * RemoteExecutionException, which calls back here to build messages from the arguments each
 * exception supplies.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

public enum RemoteErrorCode implements I18nMatlabIdentifiedMessageCreator {
    ParameterValueNull,

    UsernameNull,
    UsernameEmpty,
    PasswordNull,
    PasswordEmpty,

    IdentityFileNull,
    IdentityFileEmpty,
    IdentityFileFormat,

    CredentialNotAllowed,
    RequiredCredentialMissing,
    ParameterNotAllowed,
    RequiredParameterMissing,

    MDCSDispatch,

    NoCommonProtocolSet,
    NoMatchingProtocol,
    NoMatchingProtocolOptions,
    NoSuchProtocol;

    /**
     * All constants share this one bundle, so each constant needs a matching key there.
     */
    private static final String RESOURCE_BASE_NAME = "com.mathworks.toolbox.distcomp.remote.resources.RES_remoteErrorCodes";
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.remote.";
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:remote:";

    @Override
    public String getMessageID() {
        // The ID is the prefix plus the constant name, e.g. PasswordEmpty gives
        // "parallel:remote:PasswordEmpty", so renaming a constant changes the ID.
        return MATLAB_ERROR_ID_PREFIX + this.toString();
    }

    @Override
    public String getResourceBundleName() {
        return RESOURCE_BASE_NAME;
    }

    @Override
    public String getBundleKey() {
        // Same pattern with dots: PasswordEmpty maps to the key "parallel.remote.PasswordEmpty" in
        // RESOURCE_BASE_NAME.
        return RESOURCE_BUNDLE_KEY_PREFIX + this.toString();
    }

    @Override
    public String createMessage(final Object... arguments) {
        // Formatting is handed to MessageGenerator with this constant and the caller's arguments.
        return MessageGenerator.createMessage(this, false, arguments);
    }

    @Override
    public String createLocalizedMessage(final Object... arguments) {
        return MessageGenerator.createLocalizedMessage(this, false, arguments);
    }
}
