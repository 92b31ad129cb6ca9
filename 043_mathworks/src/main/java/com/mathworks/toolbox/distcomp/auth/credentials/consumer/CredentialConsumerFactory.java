/*
 * The switch has only a default branch, so create ends by throwing ConsumerCreationException,
 * whose message names the requested type.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;

/**
 * How we create a new consumer.
 *
 */
public class CredentialConsumerFactory
{
    public static CredentialConsumer create(
            ConsumerType type, CryptoModule.Hasher hasher ) 
        throws ConsumerCreationException
    {
            switch ( type )
            {
                default:
                        throw new ConsumerCreationException( "Cannot create consumer. Unknown type " + type );
            }
    }
}
