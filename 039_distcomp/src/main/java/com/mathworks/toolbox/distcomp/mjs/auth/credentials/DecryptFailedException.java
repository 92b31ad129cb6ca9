/*
 * Reports that transferable credentials could not be decrypted, keeping the crypto failure as its
 * cause and the affected user identity.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

/**
 * Exception indicating that decryption of credentials failed.
 *
 */
public final class DecryptFailedException extends CredentialCreationException {
    
    private final BaseMsgID fBaseMsgID;
    
    public DecryptFailedException(final UserIdentity userIdentity, final Throwable cause) {
        super(userIdentity, cause);
        // The message ID is created once per instance, and both the plain and the localized
        // message methods return this same object.
        fBaseMsgID = new mjs.DecryptFailed();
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
