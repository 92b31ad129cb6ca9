package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * Error codes for {@code CredentialStorageException}s specifically.
 *
 * The string values of these enum constants are IDs for messages in
 * {@code RES_errors.xml} and are intended for internal use by the credential storage
 * and its helpers, hence the somewhat cryptic internal names and descriptions.
 */
public enum CredentialStorageErrorCode implements I18nMatlabIdentifiedMessageCreator
{

    // H2 errors.
    H2WriteCredentialsError,
    H2WriteMultipleCredentialsError,
    H2UpdateCredentialsError,
    H2UpdateMultipleCredentialsError,
    H2GetCredentialsError,
    H2RemoveCredentialsError,
    // The error code for when the credential basics are perceived to be invalid at some point in the process
    // of putting, updating, or getting.
    CredentialCheckFailure,
    // The error codes for when encryption and decryption of private keys fail.
    CredentialEncryptionFailure,
    /**
     * The constant names become part of both the bundle key and the error ID. Renaming one changes
     * both.
     */
    CredentialDecryptionFailure;

    /**
     * Messages are looked up in this bundle, so every constant needs an entry there under
     * getBundleKey().
     */
    private static final String RESOURCE_BUNDLE_NAME = "com.mathworks.toolbox.distcomp.mjs.storage.resources.RES_errors";
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.cluster.storage.";
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:storage:";

    public String createMessage(Object... args) {
        return MessageGenerator.createMessage(this, false, args);
    }

    public String createLocalizedMessage(Object... args) {
        return MessageGenerator.createLocalizedMessage(this, false, args);
    }

    public String getResourceBundleName() {
        return RESOURCE_BUNDLE_NAME;
    }

    /**
     * For example, H2GetCredentialsError gives "parallel.cluster.storage.H2GetCredentialsError".
     */
    public String getBundleKey() {
        return RESOURCE_BUNDLE_KEY_PREFIX + this.name();
    }

    /**
     * For example, H2GetCredentialsError gives "parallel:cluster:storage:H2GetCredentialsError".
     */
    public String getMessageID() {
        return MATLAB_ERROR_ID_PREFIX + this.name();
    }
}
