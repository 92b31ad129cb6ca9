/*
 * Holds the result of prompts that check an existing password: the authentication token hashed
 * from the entered credentials and the remember choice. CredentialConsumerImpl fills it, and
 * promptForTemporaryUserSwitch leaves the remember choice null.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;

public class CurrentTokenReturn {

    private AuthenticationToken fCurrentToken;

    private RememberChoice fRememberChoice;

    public CurrentTokenReturn(final AuthenticationToken currentToken,
                              final RememberChoice rememberChoice) {
        fCurrentToken = currentToken;
        fRememberChoice = rememberChoice;
    }

    public AuthenticationToken getCurrentToken() {
        return fCurrentToken;
    }

    public RememberChoice getRememberChoice() {
        return fRememberChoice;
    }
}
