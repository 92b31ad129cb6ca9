/*
 * Holds the result of a new-password prompt: the entered plain credentials, the authentication
 * token hashed from them, and the user's remember choice.
 * CredentialConsumerImpl.promptForNewPassword builds it. The fields are set in the constructor and
 * are only read after that.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;

public class NewPasswordReturn {

    private PlainCredentials fNewCreds;

    private AuthenticationToken fNewToken;

    private RememberChoice fRememberChoice;

    public NewPasswordReturn(final PlainCredentials newCreds,
                             final AuthenticationToken newToken,
                             final RememberChoice rememberChoice) {
        fNewCreds = newCreds;
        fNewToken = newToken;
        fRememberChoice = rememberChoice;
    }

    public PlainCredentials getNewCredentials() {
        return fNewCreds;
    }

    public AuthenticationToken getNewToken() {
        return fNewToken;
    }

    public RememberChoice getRememberChoice() {
        return fRememberChoice;
    }
}
