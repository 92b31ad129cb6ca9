package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

/**
 * A class representing a serializable and encrypted authentication token.
 * 
 */
public final class EncryptedAuthenticationToken implements TransferableCredentials {
    /** An Empty EncryptedAuthenticationToken */
    public static final EncryptedAuthenticationToken EMPTY = new EncryptedAuthenticationToken(new UserIdentity("nobody"), new Erasable());
    
    /** The serial version UID */
    private static final long serialVersionUID = 9127054695638359201L;

    /** The user identity */
    private final UserIdentity fUserIdentity;
    
    /**
     * Flag indicating encryption status which is true if the token is encrypted
     * and false otherwise
     */
    private final boolean fEncrypted;
    
    /** The encrypted object containing the token */
    private final EncryptedObject fEncryptedToken;
    
    /** The salt to use for the encryption */
    private final byte[] fSalt;

    
    public EncryptedAuthenticationToken(final UserIdentity userIdentity,
                                        final EncryptedObject encryptedObject,
                                        final byte[] salt) {
        super();
        fUserIdentity = userIdentity;
        fEncryptedToken = encryptedObject;
        fSalt = new byte[salt.length];
        System.arraycopy(salt, 0, fSalt, 0, salt.length);
        fEncrypted = true;
    }
    
    public EncryptedAuthenticationToken(final UserIdentity userIdentity,
                                        final Erasable token) {
        super();
        fUserIdentity = userIdentity;
        fEncryptedToken = new EncryptedObject(token.get());
        fSalt = new byte[0];
        fEncrypted = false;
    }

    
    
    
    
    /*
     * Provides an implementation for the Credentials.getUserIdentity().
     */
    @Override
    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }

    /*
     * Provides an implementation for the TransferableCredentials interface.
     */
    @Override
    public AuthenticationToken unpack(final byte[] salt,
                                      final CryptoModule.Decryptor decryptor) throws CredentialCreationException {
        if (!fEncrypted) {
            return unpack();
        }
        
        try {
            final Erasable tokenData = decryptor.decryptWithSalt(fEncryptedToken, salt);
            return new AuthenticationToken(fUserIdentity, tokenData);
        } catch (final CryptoException e) {
            throw new DecryptFailedException(fUserIdentity, e);
        } 
    }

    public AuthenticationToken unpack() {
        final Erasable tokenData = new Erasable(fEncryptedToken.get());
        return new AuthenticationToken(fUserIdentity, tokenData);
    }

}
