package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;

/**
 * State of the return value of a credential consumer when the user wishes to change a password.
 *
 */
public class ChangePasswordReturn extends NewPasswordReturn {
    /**
     * This is the token for the existing password. The superclass holds the new password and its
     * token.
     */
    private AuthenticationToken fCurrentToken;
    
    /**
     * Constructor.
     * 
     * @param currentToken The AuthenticationToken for the current password.
     * @param newPassword The as-yet unprepared copy of the new password's plainCredentials.
     * @param confirmToken The AuthenticationToken for the newPassword.
     * @param optionChoice What the user chose.
     */
    public ChangePasswordReturn(AuthenticationToken currentToken,
                                PlainCredentials newPassword,
                                AuthenticationToken confirmToken,
                                RememberChoice optionChoice) {
        // The current token comes first and stays here, while the new password and its confirm
        // token go to the superclass. Swapping the two tokens would authenticate with the new
        // password.
        super(newPassword, confirmToken, optionChoice);
        fCurrentToken = currentToken;
    }

    /**
     * @return The AuthenticationToken for the current password.
     */
    public AuthenticationToken getCurrentToken() {
        return fCurrentToken;
    }
}
