package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

/**
 * Represents a failure in consumer creation.
 *
 */
public class ConsumerCreationException extends Exception
{
    /**
     * Thrown by CredentialConsumerFactory when it cannot build a consumer.
     */
    public ConsumerCreationException( String message )
    {
        super( message );
    }
}
