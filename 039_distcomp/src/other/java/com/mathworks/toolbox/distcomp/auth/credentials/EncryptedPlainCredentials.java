/*
 * Carries one user's password, either encrypted with a salt or as plain contents, and rebuilds
 * PlainCredentials from it. fEncrypted is set by the constructor used and decides in unpack
 * whether the supplied decryptor is called. The protected copy constructor lets a subclass reuse
 * an existing instance's state.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.auth.Erasable;

/**
 * Plain credentials in transferable, possibly encrypted, form
 */
@SuppressWarnings("serial")
public class EncryptedPlainCredentials implements TransferableCredentials {

    /**
     * Shared placeholder in plain mode, with identity "nobody" and an empty Erasable.
     */
    public static final EncryptedPlainCredentials EMPTY = new EncryptedPlainCredentials(new UserIdentity("nobody"), new Erasable());

    private final UserIdentity fUserIdentity;
    private final EncryptedObject  fEncryptedPassword;
    private final byte[] fSalt;
    private final boolean fEncrypted;
    
    public EncryptedPlainCredentials(UserIdentity userIdentity,
            EncryptedObject encryptedPassword, byte[] salt) {
        fUserIdentity = userIdentity;
        fEncryptedPassword = encryptedPassword;
        // Copy of the salt, so the caller's array stays independent; a null salt throws
        // NullPointerException.
        fSalt = new byte[ salt.length ];
        System.arraycopy(salt, 0, fSalt, 0, salt.length);
        fEncrypted = true;
    }
    
    public EncryptedPlainCredentials( UserIdentity userIdentity, Erasable password ) {
        fUserIdentity = userIdentity;
        fEncryptedPassword = new EncryptedObject( password.get() );
        fSalt = new byte[0];
        fEncrypted = false;
    }
    
    /**
     * Shares the source's fields rather than copying them, including the same salt array and
     * EncryptedObject; SignedEncryptedPlainCredentials uses this to attach a signature to existing
     * credentials.
     */
    protected EncryptedPlainCredentials(EncryptedPlainCredentials credentials) {
        fUserIdentity = credentials.fUserIdentity;
        fEncryptedPassword = credentials.fEncryptedPassword;
        fSalt = credentials.fSalt;
        fEncrypted = credentials.fEncrypted;
    }
    
    @Override
    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }

    @Override
    public PlainCredentials unpack(byte[] salt, CryptoModule.Decryptor decryptor)
            throws CredentialCreationException {
        // Plain mode ignores the salt and decryptor and wraps the stored contents in a new
        // Erasable.
        if ( !fEncrypted ) {
            return new PlainCredentials( fUserIdentity, new Erasable( fEncryptedPassword.get() ) ); 
        }
        
        try {
            Erasable password = decryptor.decryptWithSalt(fEncryptedPassword, salt);
            return new PlainCredentials(fUserIdentity, password);
        } catch (CryptoException e) {
            throw new DecryptFailedException(fUserIdentity, e);
        }
    }
    
}
