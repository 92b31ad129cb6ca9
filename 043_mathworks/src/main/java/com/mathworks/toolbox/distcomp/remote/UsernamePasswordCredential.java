/*
 * Holds the parameter map behind a username and password credential and names the shared
 * description singleton as its kind.
 */
package com.mathworks.toolbox.distcomp.remote;

public final class UsernamePasswordCredential implements Credential {

    private final ParameterMap fParameterMap;
    
    /**
     * Package-private; the description's create method builds instances, and the map is stored as
     * given, without copying.
     */
    UsernamePasswordCredential(ParameterMap parameterMap) {
        super();
        fParameterMap = parameterMap;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public ParameterMap getParameterMap() {
        return fParameterMap;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CredentialDescription getCredentialDescription() {
        return UsernamePasswordCredentialDescription.INSTANCE;
    }
}
