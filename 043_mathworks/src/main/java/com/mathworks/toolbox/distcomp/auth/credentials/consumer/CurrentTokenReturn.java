/*
 * Result of prompting for the current password or for authorisation: pairs the AuthenticationToken
 * built from it with the user's RememberChoice. Both are set once in the constructor and are only
 * read afterwards.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.model.RememberChoice;

public class CurrentTokenReturn
{
    private AuthenticationToken fCurrentToken;
    private RememberChoice fRememberChoice;
    
    public CurrentTokenReturn( 
        AuthenticationToken currentToken, 
        RememberChoice rememberChoice )
    {
        fCurrentToken = currentToken;
        fRememberChoice = rememberChoice;
    }

    
    public AuthenticationToken getCurrentToken()
    {
        return fCurrentToken;
    }   

    
    public RememberChoice getRememberChoice()
    {
        return fRememberChoice;
    }     
}
