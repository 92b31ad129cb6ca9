/*
 * Enumerates authentication and authorisation failures and maps each constant to a MATLAB error
 * identifier, a resource-bundle key and formatted message text. The identifier and the key are
 * both built from the constant's name, so renaming a constant changes both. Message text is
 * produced by MessageGenerator, with this constant as its source.
 */
package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * 
 * Error codes for authentication/authorisation error messages.
 * 
 */
public enum AuthErrorCode implements I18nMatlabIdentifiedMessageCreator {

    AuthenticationToken,

    CheckSignatureFailed,

    CredentialTransfer,

    DecryptFailed,

    DeserializeClassNotFound,

    DeserializeIO,

    DialogUnavailable,

    EncryptFailed,

    Headless,

    InvalidPassword,

    InvalidAdminPassword,

    NoAuthorisedUserFound,

    NoConsumerFactory,

    NoCredentials,

    NoCredentialsEntered,

    NoDialogs,

    NoMatlabRef,

    NonSignedPlainCredentials,

    NotAdminUser,

    SignCredentialsFailed,

    UnauthorisedUser,

    UnknownUser,

    UserCreation;
    
    
    /**
     * Bundle that the keys from getBundleKey are looked up in.
     */
    private static final String RESOURCE_BASE_NAME = "com.mathworks.toolbox.distcomp.auth.resources.RES_auth";
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.cluster.mjs.";
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:mjs:";
    
    @Override
    public String getMessageID(){
        // For example, InvalidPassword gives parallel:cluster:mjs:InvalidPassword.
        return MATLAB_ERROR_ID_PREFIX + this.toString();
    }
    
    @Override
    public String getResourceBundleName(){
        return RESOURCE_BASE_NAME;
    }
    
    @Override
    public String getBundleKey(){
        // For example, UnknownUser gives the key parallel.cluster.mjs.UnknownUser.
        return RESOURCE_BUNDLE_KEY_PREFIX + this.toString();
    }
    
    @Override
    public String createMessage(Object... messageArguments){
        // The arguments fill the placeholders of the bundle entry for this constant.
        return MessageGenerator.createMessage(this, true, messageArguments);
    }

    @Override
    public String createLocalizedMessage(Object... messageArguments){
        return MessageGenerator.createLocalizedMessage(this, true, messageArguments);
    }

}
