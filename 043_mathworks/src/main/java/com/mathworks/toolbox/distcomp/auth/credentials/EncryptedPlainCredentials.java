/*
 * Serializable form of a plaintext password, produced by PlainCredentials.prepare. It holds the
 * user identity and the password bytes, either encrypted with a salt or merely wrapped. unpack
 * rebuilds PlainCredentials from them, decrypting only when the flag records that encryption was
 * done.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.auth.Erasable;

public final class EncryptedPlainCredentials implements TransferableCredentials
{

    private UserIdentity fUserIdentity;
    private EncryptedObject fEncryptedPassword;
    /**
     * Chooses the unpack path: decrypt with the salt, or take the stored bytes directly as the
     * plaintext password.
     */
    private boolean fEncrypted;
    

    public EncryptedPlainCredentials(
        UserIdentity fUserIdentity, 
        EncryptedObject fEncryptedPassword, 
        boolean fEncrypted )
    {
        this.fUserIdentity = fUserIdentity;
        this.fEncryptedPassword = fEncryptedPassword;
        this.fEncrypted = fEncrypted;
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
        Erasable password;
        
        if ( fEncrypted )
        {
            try
            {
                password = decryptor.decryptWithSalt( fEncryptedPassword, salt );
            }            
            catch ( CryptoException e )
            {
                // The crypto failure is kept as the cause, and the user's identity is attached.
                throw new CredentialCreationException( "Could not decrypt credentials", fUserIdentity, e );
            }
        }
        else
        {
            password = new Erasable( fEncryptedPassword.get() );
        }

        return new PlainCredentials( fUserIdentity, password );
    }    
}
