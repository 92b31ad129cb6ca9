/*
 * Holds a user's plaintext password locally and derives the other credential forms from it.
 * createAuthenticationToken hashes the password into an AuthenticationToken. prepare wraps it,
 * encrypted with a salt or not, into EncryptedPlainCredentials for transfer. erase wipes the
 * stored password.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.auth.Erasable;

public final class PlainCredentials implements NontransferableCredentials
{

    private UserIdentity fUserIdentity;
    private Erasable fPlainPassword;


    public PlainCredentials( 
        UserIdentity     fUserIdentity, 
        Erasable         fPlainPassword )
    {
    	this.fUserIdentity = fUserIdentity;
        this.fPlainPassword = fPlainPassword;
    }
    
    
    public UserIdentity getUserIdentity() 
    { 
        return fUserIdentity; 
    }
    
    
    /**
     * Hashing failures are rethrown as CredentialCreationException with the user's identity. On
     * success the hash goes into an AuthenticationToken, whose constructor adjusts the top two
     * bits of the hash's first byte.
     */
    public AuthenticationToken createAuthenticationToken(
        CryptoModule.Hasher   hasher )
        throws CredentialCreationException
    {
        Erasable hash;
        
        try
        {
            hash = hasher.createHash( fPlainPassword ); 
        }
        catch ( CryptoException e )
        {
            throw new CredentialCreationException( 
                "Failed to create a password hash", fUserIdentity, e );
        }
            
        return new AuthenticationToken( fUserIdentity, hash );
    }


    /**
     * Wipes the plaintext through its Erasable; prepare and createAuthenticationToken read that
     * same Erasable, so calling erase first affects what they see.
     */
    public void erase()
    {
        fPlainPassword.erase();
    }


    public TransferableCredentials prepare(
        boolean           encrypt,       
        byte []           salt,           
        CryptoModule
            .Encryptor   encryptor )
        throws CredentialCreationException
    {        
        EncryptedObject encrypted;

        // The encrypt flag is passed on to EncryptedPlainCredentials so that unpack knows whether
        // to decrypt; when it is false, the password travels as plain bytes inside an
        // EncryptedObject.
        if ( encrypt )
        {
            try
            {
                encrypted = encryptor.encryptWithSalt( fPlainPassword, salt );
            }
            catch ( CryptoException e )
            {
                throw new CredentialCreationException( "Could not encrypt credentials", fUserIdentity, e );
            }
        }
        else
        {
            encrypted = new EncryptedObject( fPlainPassword.get() );
        }
        
        return new EncryptedPlainCredentials( 
            fUserIdentity, encrypted, encrypt );
    }
}
