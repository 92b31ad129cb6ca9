/*
 * Carries a user's hashed password in serializable form and turns it back into an
 * AuthenticationToken. AuthenticationToken.prepare builds it. unpack reverses that step,
 * decrypting with the given salt only when the flag records that encryption was applied.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.auth.Erasable;

public final class EncryptedAuthenticationToken implements TransferableCredentials
{

    private UserIdentity fUserIdentity;
    private EncryptedObject fEncryptedPassword;
    /**
     * True when fEncryptedPassword holds real ciphertext; false when it only wraps the raw hash
     * bytes, so unpack must not decrypt it.
     */
    private boolean fEncrypted;
    
    
    public EncryptedAuthenticationToken( UserIdentity id, EncryptedObject encryptedHash, boolean wasEncrypted )
    {
        fUserIdentity = id;
        fEncryptedPassword = encryptedHash;
        fEncrypted = wasEncrypted;
    }
    
    
    public UserIdentity getUserIdentity()
    {
        return fUserIdentity;
    }

    
    public NontransferableCredentials unpack(
        byte []      salt, 
        CryptoModule.Decryptor    decryptor )
        throws CredentialCreationException
    {
        Erasable hashedPassword;
        
        if ( fEncrypted )
        {
            try
            {
                hashedPassword = decryptor.decryptWithSalt( fEncryptedPassword, salt );
            }            
            catch ( CryptoException e )
            {
                // Decryption failures are rethrown as credential errors that carry this user's
                // identity and the original cause.
                throw new CredentialCreationException( "Could not decrypt credentials", fUserIdentity, e );
            }
        }
        else
        {
            hashedPassword = new Erasable( fEncryptedPassword.get() );
        }

        return new AuthenticationToken( fUserIdentity, hashedPassword );
    }
}
