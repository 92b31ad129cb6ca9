/*
 * Bundles the result of a current-password prompt: the plain credentials, the token hashed from
 * them and the user's remember choice, each stored and returned exactly as given.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.RememberChoice;

public class CurrentTokenReturn {
    private PlainCredentials fPlainCreds;
    private AuthenticationToken fCurrentToken;
    /**
     * Null when produced by a temporary user switch, which returns no remember choice.
     */
    private RememberChoice fRememberChoice;

    public CurrentTokenReturn(final PlainCredentials plainCreds,
                              final AuthenticationToken currentToken,
                              final RememberChoice rememberChoice) {
        fPlainCreds = plainCreds;
        fCurrentToken = currentToken;
        fRememberChoice = rememberChoice;
    }
    public PlainCredentials getPlainCreds() {
        return fPlainCreds;
    }
    public AuthenticationToken getCurrentToken() {
        return fCurrentToken;
    }
    public RememberChoice getRememberChoice() {
        return fRememberChoice;
    }
}
