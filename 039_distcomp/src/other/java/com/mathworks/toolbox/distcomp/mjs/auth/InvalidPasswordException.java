package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

/**
 * An InvalidPasswordException is thrown if the user enters in an invalid password for an existing
 * user.
 *
 * @see CredentialProvider
 */
public final class InvalidPasswordException extends AuthorisationFailedException {

    private final BaseMsgID fBaseMsgID;

    public InvalidPasswordException(final UserIdentity user) {
        super(user);
        // Built once, here, from the simple user name of the identity passed to super.
        fBaseMsgID = new mjs.InvalidPassword(getUserIdentity().getSimpleUsername());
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
