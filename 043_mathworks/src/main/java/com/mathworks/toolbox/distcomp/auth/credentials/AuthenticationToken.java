package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.auth.Erasable;

import java.math.BigInteger;

/**
 * Authentication tokens allow the user to authenticate with the cluster 
 * without having to send their password to the cluster at any point.
 * 
 */
public final class AuthenticationToken implements NontransferableCredentials
{
    /**
     * To separate fields in the serialization format.
     */
    private static final String sSeparator = "=";

    /**
     * The number of fields per line in the serialization format.
     */
    private static final int sNumFieldsPerLine = 3;
    
    private UserIdentity fUserIdentity;
    private Erasable fHashedPassword;
    

    /**
     * @param id
     *            the user's identity
     * @param hashedPassword
     *            salted hashed password
     */
    public AuthenticationToken( UserIdentity id, Erasable hashedPassword )
    {
        setUserIdentity( id );
        setHashedPassword( hashedPassword );
    }


    public UserIdentity getUserIdentity() 
    { 
        return fUserIdentity; 
    }


    private void setUserIdentity( UserIdentity id )
    { 
        fUserIdentity = id;
    }
    
    
    /**
     * When encrypt is false, the salt and encryptor are not used and the hash is only wrapped. The
     * flag goes into the result so unpack knows whether to decrypt.
     */
    public TransferableCredentials prepare(
        boolean           encrypt,       
        byte []           salt,           
        CryptoModule
            .Encryptor   encryptor )
        throws CredentialCreationException
    {        
        EncryptedObject encrypted;

        if ( encrypt )
        {
            try
            {
                encrypted = encryptor.encryptWithSalt( fHashedPassword, salt );
            }
            catch ( CryptoException e )
            {
                // The identity and the crypto failure travel with the exception, so the caller can
                // tell whose credentials failed.
                throw 
                    new CredentialCreationException( 
                        "Could not encrypt credentials", fUserIdentity, e );
            }
        }
        else
        {
            encrypted = new EncryptedObject( fHashedPassword.get() );
        }
        
        return new EncryptedAuthenticationToken( 
            fUserIdentity, encrypted, encrypt );
    }


    /**
     * Serializes this token into a simple string format.
     * 
     * @return the token's data in string format
     */
    public String serializeToString()
    {
        // Create the string
        return 
            encode( fHashedPassword.get() ) + sSeparator +
            fUserIdentity.getUsername() + sSeparator +
            fUserIdentity.getDomain();
    }
    

    /**
     * Deserialize an token from simple string format.
     * 
     * @param tokenString the token data in string format
     * 
     * @return the reconstructed token
     * 
     * @throws CredentialCreationException if the data could not be parsed into a token
     *         for whatever reason
     */
    public static AuthenticationToken deserializeFromString( String tokenString )
        throws CredentialCreationException
    {
        // The limit of three keeps any further "=" inside the domain: "4a0f=alice=corp=x" gives
        // domain "corp=x". A trailing separator keeps an empty domain: "4a0f=alice=" gives domain
        // "".
        String[] tokenData = tokenString.split( sSeparator, sNumFieldsPerLine );
            
        // No user can be read from a malformed line, so a placeholder identity goes with the
        // exception.
        if ( tokenData.length < sNumFieldsPerLine )
        {
            throw 
                new CredentialCreationException( 
                    "Reading authentication token from file failed: " + tokenString, 
                    new UserIdentity( "unknown", "unknown" ) );
        }
        
        int i = 0;
        
        String hashedPassword = tokenData[ i++ ];
        String username       = tokenData[ i++ ];
        String domain         = tokenData[ i++ ];

        AuthenticationToken token;
        try
        {
            token = 
                new AuthenticationToken( 
                    new UserIdentity( username, domain ), new Erasable( decode( hashedPassword ) ) );
        }
        catch ( NumberFormatException e )
        {
            throw 
                new CredentialCreationException( 
                    "Reading authentication token from file failed: " + tokenString, 
                    new UserIdentity( username, domain ) );
        }

        return token;
    }


    /**
     * Creates a text representation of the given data.
     * 
     * @param data the data to be encoded
     * 
     * @return the base 16 encoded string
     */
    private static String encode( byte[] data )
    {
        // A null or empty hash becomes an empty field, which decode turns back into an empty
        // array.
        if ( data == null || data.length == 0 )
        {
            return "";
        }
        else
        {
            // Sign 1 treats the bytes as a non-negative number, so the string never has a minus
            // sign. Leading zero bytes are dropped: {0x00, 0x4a} gives "4a".
            return new BigInteger( 1, data ).toString( 16 );
        }
    }
    
    
    /**
     * Retrieves data from base 16 strings.
     * 
     * @param string the string representation of the data
     * 
     * @return the raw byte data
     */
    private static byte[] decode( String string )
    {
        if ( string == null || string.length() == 0 )
        {
            return new byte[] {};
        }
        else
        {
            // toByteArray adds a zero byte when the top bit is set: "80" gives {0x00, 0x80}. With
            // the first byte kept in 0x40..0x7F, {0x4a, 0x0f} encodes to "4a0f" and decodes back
            // to the same two bytes.
            return new BigInteger( string, 16 ).toByteArray();
        }
    }
    
    
    /**
     * The hash must hold at least one byte, or indexing byte 0 throws. Applying the mask twice
     * leaves the byte unchanged, so rebuilding a token from its own hash is stable.
     */
    private void setHashedPassword( Erasable hashedPassword )
    {
        fHashedPassword = hashedPassword;
        // Clear the top bit and set the next one, so the hash is a positive
        // number whose leading byte survives the base 16 round trip.
        fHashedPassword.get()[ 0 ] &= 0x7F;
        fHashedPassword.get()[ 0 ] |= 0x40;
    }
    

    /**
     * Equality needs both the identity and the hash to match. hashCode mixes the same two fields
     * so it stays consistent with equals.
     */
    public boolean equals( Object object )
    {
        if ( object == null || !(object instanceof AuthenticationToken) )
        {
            return false;
        }
        else
        {
            AuthenticationToken that = ( AuthenticationToken )object;
            return this.fUserIdentity.equals( that.fUserIdentity ) && 
                   this.fHashedPassword.equals( that.fHashedPassword );
        }
    }


    public int hashCode()
    {
        return this.fUserIdentity.hashCode() ^ this.fHashedPassword.hashCode();
    }
}
