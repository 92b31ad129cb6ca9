package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

public class PlainCredentials implements NontransferableCredentials {

    private UserIdentity fUserIdentity;
    private Erasable fPlainPassword;

    public PlainCredentials(final UserIdentity userIdentity, final Erasable password) {
        fUserIdentity = userIdentity;
        fPlainPassword = password;
    }

    protected PlainCredentials(final PlainCredentials plainCredentials) {
        this(plainCredentials.fUserIdentity, plainCredentials.fPlainPassword);
    }

    /*
     * Implements Credentials.getUserIdentity().
     */
    @Override
    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }

    /**
     * @return a *modifiable* version of the password. Clients should 
     *         {@link Erasable#erase()} the object when finished with it.   
     */
    public Erasable getPassword() {
        return fPlainPassword.copy();
    }

    /**
     * Converts plain credentials to authentication token credentials.
     *
     * @param hasher The hashing provider for digesting the user's password
     * @return Authentication token.
     */
    public AuthenticationToken createAuthenticationToken(final CryptoModule.Hasher hasher) {
        final Erasable password = getPassword(); // copy to later erase
        try {
           final Erasable hashedPassword = hasher.createHash(password);
           return new AuthenticationToken(fUserIdentity, hashedPassword);
        } finally {
           password.erase();
        }
    }

    /*
     * Implements NontransferableCredentials.erase().
     */
    @Override
    public void erase() {
        fPlainPassword.erase();
    }

    /*
     * Provides an implementation for the NontransferableCredentials interface.
     */
    @Override
    public EncryptedPlainCredentials prepare(final boolean auditLogEnabled, final byte[] salt,
                                             final CryptoModule.Encryptor encryptor)
            throws CredentialCreationException {
        if (!auditLogEnabled) {
            return new EncryptedPlainCredentials(fUserIdentity, fPlainPassword);
        }
        try {
            final EncryptedObject eto = encryptor.encryptWithSalt(fPlainPassword, salt);
            return new EncryptedPlainCredentials(fUserIdentity, eto, salt);
        } catch (final CryptoException e) {
            throw new EncryptFailedException(fUserIdentity, e);
        }
    }
}
