/*
 * Result of a change-password prompt. It adds the token for the user's current password to the new
 * credentials, new token and remember choice kept by NewPasswordReturn.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.RememberChoice;

public class ChangePasswordReturn extends NewPasswordReturn
{
    /**
     * Token built from the current password, kept apart from the new token held by the superclass.
     */
    private AuthenticationToken fCurrentToken; 
    
    public ChangePasswordReturn( 
        AuthenticationToken currentToken,
        PlainCredentials newCredentials, 
        AuthenticationToken newToken, 
        RememberChoice rememberChoice )
    {
        super( newCredentials, newToken, rememberChoice );
        
        fCurrentToken = currentToken;
    }

    
    public AuthenticationToken getCurrentToken()
    {
        return fCurrentToken;
    }    
}
