/*
 * Holds the parameter values for password authentication, as passed to
 * PasswordCredentialDescription.create, and reports that description as its kind.
 */
package com.mathworks.toolbox.distcomp.remote;

public final class PasswordCredential implements Credential {

    private final ParameterMap fParameterMap;

    PasswordCredential(final ParameterMap parameterMap) {
        fParameterMap = parameterMap;
    }

    @Override
    public CredentialDescription getCredentialDescription() {
        return PasswordCredentialDescription.INSTANCE;
    }

    @Override
    public ParameterMap getParameterMap() {
        return fParameterMap;
    }
    
}
