/*
 * Result of prompting for a new password, bundling the plaintext new credentials, the
 * AuthenticationToken made from them and the user's RememberChoice. The fields are set once by the
 * constructor and exposed only through getters; ChangePasswordReturn extends this class with the
 * current token.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.RememberChoice;

public class NewPasswordReturn
{
    private PlainCredentials fNewCreds; 
    private AuthenticationToken fNewToken;
    private RememberChoice fRememberChoice;
    
    public NewPasswordReturn( 
        PlainCredentials newCredentials, 
        AuthenticationToken newToken, 
        RememberChoice rememberChoice )
    {
        fNewCreds = newCredentials;
        fNewToken = newToken;
        fRememberChoice = rememberChoice;
    }

    
    public PlainCredentials getNewCredentials()
    {
        return fNewCreds;
    }    

    public AuthenticationToken getNewToken()
    {
        return fNewToken;
    }    

    public RememberChoice getRememberChoice()
    {
        return fRememberChoice;
    }     
}
