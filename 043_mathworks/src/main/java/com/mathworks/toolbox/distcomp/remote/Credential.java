package com.mathworks.toolbox.distcomp.remote;

/**
 * Defines the access rights and credentials that the caller claims to have on the remote location.
 * A credential usually includes the name of a user on the remote location, as well as information
 * to authenticate that user, for example, a password and/or identity file.
 */
public interface Credential {
    
    /**
     * @return the description of this kind of credential.
     */
    CredentialDescription getCredentialDescription();
    
    /**
     * Holds the values given at creation. CredentialDescription.create does not check them against
     * getParameters.
     */
    ParameterMap getParameterMap();
}
