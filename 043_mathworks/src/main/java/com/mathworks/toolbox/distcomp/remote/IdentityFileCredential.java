/*
 * Holds the parameter values for identity-file authentication, as passed to
 * IdentityFileCredentialDescription.create, and reports that description as its kind.
 */
package com.mathworks.toolbox.distcomp.remote;

public final class IdentityFileCredential implements Credential {
    
    private final ParameterMap fParameterMap;
    
    IdentityFileCredential(final ParameterMap parameterMap) {
        fParameterMap = parameterMap;
    }

    @Override
    public CredentialDescription getCredentialDescription() {
        return IdentityFileCredentialDescription.INSTANCE;
    }

    @Override
    public ParameterMap getParameterMap() {
        return fParameterMap;
    }
}
