/*
 * Carries a login token in a form that can be passed on, either encrypted with a salt or as raw
 * token bytes. LoginTokenCredentials.prepare builds one of the two forms, and unpack turns it back
 * into LoginTokenCredentials. The encrypted flag, fixed by whichever constructor ran, decides
 * whether unpack decrypts or just rewraps the stored bytes.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

public class EncryptedLoginTokenCredentials implements TransferableCredentials
{
    private static final long serialVersionUID = -3884442952609756142L;

    private final UserIdentity fUserIdentity;
    private final EncryptedObject fEncryptedLoginToken;
    private final byte[] fSalt;
    /**
     * True only when the salted constructor ran; unpack reads it to choose between decryptWithSalt
     * and reading the bytes directly.
     */
    private final boolean fEncrypted;

    public EncryptedLoginTokenCredentials(final UserIdentity userIdentity, final EncryptedObject encryptedLoginToken, final byte[] salt)
    {
        super();

        fUserIdentity = userIdentity;
        fEncryptedLoginToken = encryptedLoginToken;
        // The salt is copied, so later changes to the caller's array do not change the stored
        // value; a null salt fails here with a NullPointerException.
        fSalt = new byte[salt.length];
        System.arraycopy(salt, 0, fSalt, 0, salt.length);
        fEncrypted = true;
    }

    public EncryptedLoginTokenCredentials(final UserIdentity userIdentity, final Erasable loginToken)
    {
        super();

        fUserIdentity = userIdentity;
        // Unencrypted form: the raw token bytes are wrapped so that unpack can read them back with
        // get(), and the salt stays empty.
        fEncryptedLoginToken = new EncryptedObject(loginToken.get());
        fSalt = new byte[0];
        fEncrypted = false;
    }

    /**
     * Provides an implementation for the TransferableCredentials interface.
     */
    @Override
    public NontransferableCredentials unpack(final byte[] salt,
                                             final CryptoModule.Decryptor decryptor) throws CredentialCreationException
    {
        if(fEncrypted == false)
        {
            // Not encrypted: just return clear credentials created from
            // this
            return new LoginTokenCredentials(fUserIdentity, new Erasable(fEncryptedLoginToken.get()));
        }
        try
        {
            // Decrypts with the salt passed to unpack; any CryptoException is rethrown as
            // DecryptFailedException, which carries this user identity.
            final Erasable loginTokenData = decryptor.decryptWithSalt(fEncryptedLoginToken, salt);
            return new LoginTokenCredentials(fUserIdentity, loginTokenData);
        }
        catch(final CryptoException e)
        {
            throw new DecryptFailedException(fUserIdentity, e);
        }
    }

    /*
     * Implements Credentials.getUserIdentity().
     */
    @Override
    public UserIdentity getUserIdentity()
    {
        return fUserIdentity;
    }
}
