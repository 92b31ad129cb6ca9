package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AbstractInvocationWithAuth;
import com.mathworks.toolbox.distcomp.mjs.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.ConsumerCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumer;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerConfig;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;

import java.rmi.RemoteException;

/**
 * Only fConsumerConfig survives serialization. After deserializing, fConsumerFactory stays null
 * until setConsumerFactory is called.
 */
abstract class RemoteAuthorisationModuleImpl implements RemoteAuthorisationModule
{
    /**
     * Changing this value breaks deserialization of modules written with the old value.
     */
    private static final long	serialVersionUID	= -674422513554585262L;

    private final CredentialConsumerConfig fConsumerConfig;

    /**
     * Not serialized, so it must be set after construction (injection).
     */
    private transient CredentialConsumerFactory fConsumerFactory = null;

    RemoteAuthorisationModuleImpl(final CredentialConsumerConfig consumerConfig)
    {
        fConsumerConfig = consumerConfig;
    }

    CredentialConsumerConfig getConsumerConfig()
    {
        return fConsumerConfig;
    }

    @Override
    public <T> T invokeWithAuth(final AbstractInvocationWithAuth<T> action, final CredentialStore<AuthenticationToken> credentials)
            throws RemoteException, MJSException
    {
        // This module is passed in so the action can call back into it to get credentials.
        return action.makeInvocation(credentials, this);
    }

    /**
     * Get an instance of the {@link CredentialConsumer} that provides the means to interact with the
     * client. This will be able to provide credentials from the client.
     *
     * @param identity the user identity
     * @return an implementation of a credential consumer
     * @throws DialogUnavailableException if failed to create CredentialConsumer
     */
    protected CredentialConsumer getConsumer( final UserIdentity identity) throws DialogUnavailableException
    {
        // A missing factory is reported as the same DialogUnavailableException type as a factory
        // failure, with NoConsumerFactoryException as its cause.
        if (null == fConsumerFactory)
        {
            throw new DialogUnavailableException( identity, new NoConsumerFactoryException() );
        }
        else
        {
            try
            {
                // Each call creates a new consumer from the stored config.
                return fConsumerFactory.create( fConsumerConfig );
            }
            catch (final ConsumerCreationException e)
            {
                throw new DialogUnavailableException( identity, e);
            }
        }
    }

    /**
     * Method which verifies that the current factory for the client is able to interact with the user. It
     * should be called before we try to ask the user for login details.
     *
     * @param identity the user identity
     * @throws PasswordPromptDisabledException If client would be unable to respond to a request for
     *                                         authentication.
     */
    protected void errorIfNotInteractive( final UserIdentity identity) throws PasswordPromptDisabledException
    {
        // A null factory counts as non-interactive. So this throws
        // PasswordPromptDisabledException, where getConsumer would throw
        // DialogUnavailableException.
        if ( null == fConsumerFactory || !fConsumerFactory.isInteractive())
        {
            throw new PasswordPromptDisabledException( identity );
        }
    }

    @Override
    public CredentialConsumerFactory getConsumerFactory()
    {
        return fConsumerFactory;
    }

    @Override
    public void setConsumerFactory(final CredentialConsumerFactory consumerFactory)
    {
        fConsumerFactory = consumerFactory;
    }

    private static final class NoConsumerFactoryException extends ConsumerCreationException
    {
        private static final long serialVersionUID = 1L;

        /**
         * Set per instance through the field initializer, since the class declares no constructor.
         */
        private final BaseMsgID fBaseMsgID = new mjs.NoConsumerFactory();

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fBaseMsgID;
        }
    }
}
