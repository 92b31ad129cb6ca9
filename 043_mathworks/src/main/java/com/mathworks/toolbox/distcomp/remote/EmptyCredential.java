/*
 * A credential with no parameters of its own: it reports the shared empty description and returns
 * whatever map it was built with.
 */
package com.mathworks.toolbox.distcomp.remote;

public final class EmptyCredential implements Credential {

    private final ParameterMap fParameterMap;
    
    EmptyCredential(final ParameterMap parameterMap) {
        fParameterMap = parameterMap;
    }

    @Override
    public CredentialDescription getCredentialDescription() {
        return EmptyCredentialDescription.INSTANCE;
    }

    @Override
    public ParameterMap getParameterMap() {
        return fParameterMap;
    }
}
