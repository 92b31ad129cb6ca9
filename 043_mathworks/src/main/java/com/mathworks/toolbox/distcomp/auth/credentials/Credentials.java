package com.mathworks.toolbox.distcomp.auth.credentials;

/**
 * Defines the credentials common to both serializable (transferable) and 
 * non-serializable (non-transferable) credentials.
 * 
 */
public interface Credentials
{
    /**
     * @return the user identity these credentials are associated with
     */
    public UserIdentity getUserIdentity();
}
