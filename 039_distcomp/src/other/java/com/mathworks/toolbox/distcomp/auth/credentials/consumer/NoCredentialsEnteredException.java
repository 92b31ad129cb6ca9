/*
 * Authorisation failure raised when no credentials were entered; it builds its message ID once
 * from the user's simple name.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

@SuppressWarnings("serial")
public final class NoCredentialsEnteredException extends AuthorisationFailedException {
    
    private final BaseMsgID fBaseMsgID;
    
    public NoCredentialsEnteredException(UserIdentity userIdentity) {
        super(userIdentity);
        // Set after the super call because it reads getUserIdentity. Both message getters below
        // return this same object, so the plain and localized messages match.
        fBaseMsgID = new mjs.NoCredentialsEntered(getUserIdentity().getSimpleUsername());
    }
    
    public NoCredentialsEnteredException(UserIdentity userIdentity, Throwable cause) {
        super(userIdentity, cause);
        fBaseMsgID = new mjs.NoCredentialsEntered(getUserIdentity().getSimpleUsername());
    }
    
    @Override
    protected BaseMsgID getFilledMessage() {
        return fBaseMsgID;
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fBaseMsgID;
    }

}
