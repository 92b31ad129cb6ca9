/*
 * Holds a login token as erasable UTF-8 bytes for one user. prepare makes a transferable copy,
 * encrypted with the given salt when audit logging is on and as raw bytes otherwise;
 * EncryptedLoginTokenCredentials.unpack builds this class back through the protected constructor.
 * erase clears the token, and toString masks it.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class LoginTokenCredentials implements NontransferableCredentials
{
    /**
     * UTF-8 is used both to encode the token in the public constructor and to decode it in
     * getLoginToken, so a well-formed string comes back unchanged.
     */
    private static final Charset CHARSET = StandardCharsets.UTF_8;
    
    private final Erasable fLoginToken;
    private final UserIdentity fUserIdentity;
    
    public LoginTokenCredentials(final UserIdentity userIdentity, final String loginToken)
    {
        fLoginToken = new Erasable(loginToken.getBytes(CHARSET));
        fUserIdentity = userIdentity;
    }
    
    /**
     * Keeps the given Erasable itself, so erase() on this object clears that same Erasable
     * instance.
     */
    protected LoginTokenCredentials(final UserIdentity userIdentity, final Erasable loginToken)
    {
        fLoginToken = loginToken;
        fUserIdentity = userIdentity;
    }
    
    public String getLoginToken()
    {
        return new String(fLoginToken.get(), CHARSET);
    }
    
    @Override
    public TransferableCredentials prepare(final boolean auditLogEnabled, final byte[] salt,
                                           final CryptoModule.Encryptor encryptor) throws CredentialCreationException
    {
        // Audit logging on: the token is encrypted with the given salt; a CryptoException is
        // rethrown as EncryptFailedException for this user.
        if(auditLogEnabled)
        {
            try
            {
                final EncryptedObject eto = encryptor.encryptWithSalt(fLoginToken, salt);
                return new EncryptedLoginTokenCredentials(fUserIdentity, eto, salt);
            }
            catch(final CryptoException e)
            {
                throw new EncryptFailedException(fUserIdentity, e);
            }
        }
        else
        {
            // Audit logging off: the salt and encryptor are ignored, and the result carries the
            // raw token bytes.
            return new EncryptedLoginTokenCredentials(fUserIdentity, fLoginToken);
        }
    }

    /*
     * Implements NontransferableCredentials.erase().
     */
    @Override
    public void erase()
    {
        fLoginToken.erase();
    }

    /**
     * @return The user identity
     */
    @Override
    public UserIdentity getUserIdentity()
    {
        return fUserIdentity;
    }

    /*
     * Overrides Object.toString().
     */
    @Override 
    public String toString()
    {
        // Fixed text, so printing or logging this object never shows the token.
        return "LoginToken: ********";
    }
}
