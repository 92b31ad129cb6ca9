package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.AbstractInvocationWithAuth;
import com.mathworks.toolbox.distcomp.auth.AuthErrorCode;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.ConsumerCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumer;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerConfig;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.RemoteException;

/**
 * An abstract superclass for the implementations of the {@link RemoteAuthorisationModule} that
 * handles actions common to all of the authorisation modules:<ul>
 *     <li>Creating a {@link CredentialConsumer} from its {@link com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerConfig}
 *         for usage in prompting methods;</li>
 *     <li>Get and set of the {@link com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerFactory} since
 *         that is required for consumer creation.</li>
 * </ul>
 */
abstract class RemoteAuthorisationModuleImpl implements RemoteAuthorisationModule {
    /**
     * Fixed so that serialised instances stay compatible; change it only when the serialised form
     * changes.
     */
    private static final long serialVersionUID = -674422513554585262L;

    private final CredentialConsumerConfig fConsumerConfig;
    /**
     * Transient, so it is never serialised: the consumer config is sent, but this is null on the
     * receiving side until setConsumerFactory is called there.
     */
    private transient CredentialConsumerFactory fConsumerFactory = null;

    RemoteAuthorisationModuleImpl(final CredentialConsumerConfig consumerConfig) {
        fConsumerConfig = consumerConfig;
    }

    CredentialConsumerConfig getConsumerConfig() {
        return fConsumerConfig;
    }

    /**
     * Makes the required level of CredentialConsumerFactory interactivity available to the
     * {@link com.mathworks.toolbox.distcomp.auth.AbstractInvocationWithAuth} before invoking
     * its {@link com.mathworks.toolbox.distcomp.auth.AbstractInvocationWithAuth#makeInvocation(com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore,RemoteAuthorisationModule)}
     * method.
     *
     * @param invocationWithAuth the thing to invoke.
     * @return an object that was the result of invoking the given action with the given store.
     */
    @Override
    public <T> T invokeWithAuth(final AbstractInvocationWithAuth<T> invocationWithAuth,
                                final CredentialStore<AuthenticationToken> store)
            throws AuthorisationFailedException, RemoteException, MJSException{
        // Inject the interactivity before calling the method
        invocationWithAuth.setInteractive(fConsumerFactory != null && fConsumerFactory.isInteractive());
        // The interactivity flag is set before the invocation runs. Without a consumer factory the
        // invocation is non-interactive, and any prompt fails with DialogUnavailableException.
        return invocationWithAuth.makeInvocation(store, this);
    }

    /**
     * Every call creates a new consumer from the stored config. A missing factory and a failed
     * creation both surface as DialogUnavailableException, so callers handle a single type.
     */
    protected CredentialConsumer getConsumer(final UserIdentity userIdentity)
            throws DialogUnavailableException {
        // If the consumer factory has not been set then we cannot proceed.
        if (fConsumerFactory == null) {
            // The dedicated cause distinguishes "no factory set" from a factory that failed to
            // create a consumer.
            throw new DialogUnavailableException(userIdentity, new NoConsumerFactoryException());
        }
        try {
            return fConsumerFactory.create(fConsumerConfig);
        } catch (ConsumerCreationException creationE) {
            throw new DialogUnavailableException(userIdentity, creationE);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @return the factory to use to construct {@link CredentialConsumer} objects on the client-side.
     */
    @Override
    public CredentialConsumerFactory getConsumerFactory() {
        return fConsumerFactory;
    }

    /**
     * {@inheritDoc}
     *
     * @param consumerFactory the factory to use to construct {@link CredentialConsumer} objects on the client-side.
     */
    @Override
    public void setConsumerFactory(final CredentialConsumerFactory consumerFactory) {
        // Null is accepted; after that, prompts fail with DialogUnavailableException.
        fConsumerFactory = consumerFactory;
    }

    private static final class NoConsumerFactoryException extends ConsumerCreationException {
        private NoConsumerFactoryException() {
            super(AuthErrorCode.NoConsumerFactory);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[0]; // Fixed message
        }
    }
}
