/*
 * Base for authorisation modules that run authenticated invocations and, when credentials are
 * needed, build a credential consumer. The consumer config is fixed at construction and serialised
 * with the module. The consumer factory is transient and set afterwards through
 * setConsumerFactory, so a freshly deserialised copy has none until it is set again. That factory
 * decides both whether invocations run interactively and whether getConsumer can succeed.
 */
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
 * Generic implementation of RemoteAuthorisationModule.
 */
abstract class RemoteAuthorisationModuleImpl implements RemoteAuthorisationModule  {
    @SuppressWarnings("PMD.ImmutableField")
    private static final long serialVersionUID = -674422513554585262L;
    
    private final CredentialConsumerConfig fConsumerConfig;
    // not serialised
    private transient CredentialConsumerFactory fConsumerFactory = null;

    RemoteAuthorisationModuleImpl(CredentialConsumerConfig fConsumerConfig) {
        this.fConsumerConfig = fConsumerConfig;
    }

    CredentialConsumerConfig getConsumerConfig() {
        return fConsumerConfig;
    }
    
    @Override
    public <T> T invokeWithAuth(AbstractInvocationWithAuth<T> invocation, CredentialStore<AuthenticationToken> tokenStore)
        throws RemoteException, MJSException
    {
        // Without a consumer factory the invocation is non-interactive.
        invocation.setInteractive(fConsumerFactory != null && fConsumerFactory.isInteractive());
        // The invocation receives the token store and this module, and its result is returned
        // unchanged.
        return invocation.makeInvocation(tokenStore, this);
    }
    
    /**
     * Creates a CredentialConsumer from the configured consumer factory.
     */
    protected CredentialConsumer getConsumer(UserIdentity identity) throws DialogUnavailableException {
        // A missing factory is still reported as DialogUnavailableException for this identity,
        // with NoConsumerFactoryException as its cause, so callers handle a single exception type.
        if (fConsumerFactory == null) {
            throw new DialogUnavailableException(identity, new NoConsumerFactoryException());
        }
        try {
            // A new consumer is created from the stored config on each call, and a creation
            // failure is wrapped the same way.
            return fConsumerFactory.create(fConsumerConfig);
        } catch (ConsumerCreationException e) {
            throw new DialogUnavailableException(identity, e);
        }
    }

    @Override
    public CredentialConsumerFactory getConsumerFactory() {
        return fConsumerFactory;
    }

    @Override
    public void setConsumerFactory(CredentialConsumerFactory fConsumerFactory) {
        // Setting an interactive factory also switches later invocations to interactive mode.
        this.fConsumerFactory = fConsumerFactory;
    }
    
    // Exceptions

    private static final class NoConsumerFactoryException extends ConsumerCreationException
    {
        private final BaseMsgID fBaseMsgID;

        private NoConsumerFactoryException() {
            super();
            fBaseMsgID = new mjs.NoConsumerFactory();
        }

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
