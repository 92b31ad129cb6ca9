package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

/**
 * For constructing consumer factory interfaces.
 * 
 *
 */
public enum ConsumerType
{
    /**
     * The type passed to CredentialConsumerFactory.create and returned by
     * CredentialConsumer.getType.
     */
    GUI,
    MATLAB,
    SHELL
}
