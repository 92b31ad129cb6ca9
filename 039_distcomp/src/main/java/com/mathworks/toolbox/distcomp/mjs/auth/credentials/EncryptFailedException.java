/*
 * Reports that credentials could not be encrypted for transfer, keeping the crypto failure as its
 * cause and the affected user identity.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

/**
 * Exception indicating that encryption of credentials failed.
 *
 */
public final class EncryptFailedException extends CredentialCreationException {
    
    private final BaseMsgID fBaseMsgID;
    
    public EncryptFailedException(final UserIdentity userIdentity, final Throwable cause) {
        super(userIdentity, cause);
        // The message ID is created once per instance, and both the plain and the localized
        // message methods return this same object.
        fBaseMsgID = new mjs.EncryptFailed();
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
