package com.mathworks.toolbox.distcomp.remote;

import java.util.Set;

/**
 * A factory and description for a type of {@link Credential}.
 * 
 * @see Credential#getCredentialDescription()
 */
public interface CredentialDescription {

    /**
     * Usable as the allowed set for ParameterMap.checkParameters, which rejects other keys and
     * demands the required ones.
     */
    Set<Parameter<?>> getParameters();
    
    /**
     * Create a credential with the provided parameter values.
     * 
     * This method does not perform any validity checks on the parameter map.
     * 
     * @return the newly-created credential.
     */
    Credential create(ParameterMap map);
}
