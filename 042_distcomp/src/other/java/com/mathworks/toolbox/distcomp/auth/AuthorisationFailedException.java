/*
 * Base for authorisation failures, each tied to one AuthErrorCode and an optional user identity.
 * Message text and the MATLAB identifier both come from that code. Subclasses only choose the code
 * and the values inserted into the message.
 */
package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;

/**
 * General authorisation exception.
 */
public abstract class AuthorisationFailedException extends MJSException implements I18nMatlabIdentifiedException {

    private UserIdentity fUserIdentity;

    private final AuthErrorCode fAuthErrorCode;

    protected AuthorisationFailedException(AuthErrorCode authErrorCode, UserIdentity userIdentity) {
        fAuthErrorCode = authErrorCode;
        fUserIdentity = userIdentity;
    }

    protected AuthorisationFailedException(AuthErrorCode authErrorCode, UserIdentity userIdentity, Throwable throwable) {
        super(throwable);
        fAuthErrorCode = authErrorCode;
        fUserIdentity = userIdentity;
    }

    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }

    /**
     * Called again on every getMessage and getLocalizedMessage call. The subclasses shown return
     * either nothing or just the user identity.
     */
    abstract protected Object[] getMessageArguments();

    @Override
    public String getMessage() {
        // The text is built from the error code's bundle entry, not from any string given to the
        // superclass.
        return fAuthErrorCode.createMessage(getMessageArguments());
    }

    @Override
    public String getLocalizedMessage() {
        return fAuthErrorCode.createLocalizedMessage(getMessageArguments());
    }
    
    @Override
    public String getMessageID(){
        return fAuthErrorCode.getMessageID();
    }
}
