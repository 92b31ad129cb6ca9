package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.Credentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.service.Exporter;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;

import java.rmi.RemoteException;

/**
 * A method invocation that requires authentication. Derived classes must implement the
 * abstract method {@link #makeInvocation(CredentialStore, RemoteAuthorisationModule)},
 * which wraps a call to {@link #invokeAndUnwrapException()} and fills out a credential store.
 * 
 * @param <T> the return type of the method being invoked
 */
public abstract class AbstractInvocationWithAuth<T> {
    
    /**
     * This is null until a makeInvocation implementation sets it, normally before the first
     * invoke.
     */
    private CredentialProviderLocal fCredentialProvider;
    private UserIdentity fUserIdentity;
    /**
     * The constructor sets interactive mode; it is switched off only through setInteractive.
     */
    private boolean fInteractive;
    /**
     * This must be set before makeCredentialProvider is called.
     */
    private ExporterFactory fExporterFactory;

    /**
     * Creates an invocation in interactive mode.
     * @param identity The user attempting the invocation.
     */
    public AbstractInvocationWithAuth(final UserIdentity identity) {
        // A null identity is rejected here, so getUserIdentity never returns null.
        if (identity == null) {
            throw new NullPointerException("User identity must not be null");
        }
        fUserIdentity = identity;
        fInteractive = true;
    }

    /**
     * Gets the credential provider associated with this invocation.
     * @return The credential provider associated with this invocation.
     */
    public CredentialProviderLocal getCredentialProvider() {
        return fCredentialProvider;
    }
    
    /**
     * Sets the credential provider associated with this invocation.
     * @param credentialProvider The provider to set.
     */
    public void setCredentialProvider(final CredentialProviderLocal credentialProvider) {
        fCredentialProvider = credentialProvider;
    }
    
    /**
     * Returns the user associated with this invocation.
     * @return The user associated with this invocation.
     */
    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }
    
    /**
     * This flag determines whether or not the user will be asked for more
     * credentials if the initially attempted ones are wrong.
     * @return If true, asks the user for new credentials when the current ones fail.
     */
    public boolean isInteractive() {
        return fInteractive;
    }
    
    public void setInteractive(final boolean interactive) {
        fInteractive = interactive;
    }
    
    public void setExporterFactory(ExporterFactory factory) {
        fExporterFactory = factory;
    }
    
    /**
     * Runs the method overridden by derived class. Must include a call to 
     * {@link #invoke()}, will likely also include credential prompting and
     * storing.  Implement using {@link #invokeAndUnwrapException()}
     * @param store A credential store for re-use in the current JVM.
     * @param authInterface Used to prompt the user for credentials.
     * @return The result of {@link #invoke()}
     * @throws AuthorisationFailedException If authentication fails.
     * @throws RemoteException If communication fails.
     */
    public abstract T makeInvocation(CredentialStore<AuthenticationToken> store,
            RemoteAuthorisationModule authInterface)
    throws AuthorisationFailedException, RemoteException;
    
    /**
     * Runs the actual method on the scheduler-side object.
     * @return Its return value.
     * @throws RemoteException If communication fails.
     */
    public abstract T invoke() throws RemoteException;
    
    /**
     * As {@link #invoke()} but also unwraps the authorisation wrapper. Call this 
     * from {@link #makeInvocation(CredentialStore, RemoteAuthorisationModule)}.
     * @return As {@link #invoke()}.
     * @throws AuthorisationFailedException If authorisation fails.
     * @throws RemoteException If communication fails.
     */
    protected final T invokeAndUnwrapException()
    throws AuthorisationFailedException, RemoteException {
        try {
            return invoke();
        } catch (RemoteException e) {
            // The authorisation failure inside the wrapper is rethrown. This lets subclasses catch
            // specific subtypes such as NoAuthorisedUserFoundException and retry after prompting.
            if (e.getCause() instanceof AuthorisationWrapperException) {
                throw ((AuthorisationWrapperException) e.getCause()).getCause();
            } else {
                // Other remote failures propagate unchanged and are never retried by the
                // subclasses.
                throw e;
            }
        }
    }
    
    /**
     * Creates a new credential provider and associated store, using an exporter
     * from the exporter factory, which must have been set beforehand.
     * @return A new credential provider and store of correct type.
     */
    protected final <C extends Credentials> CredentialProviderImpl<C> makeCredentialProvider() {
        // With assertions disabled, a missing factory shows up as a NullPointerException on
        // createExporter instead.
        assert fExporterFactory != null : "ExporterFactory has not been set";
        // Each call builds a fresh, empty store, so two providers never share credentials.
        final CredentialStore<C> store = new CredentialStore<C>();
        final Exporter exporter = fExporterFactory.createExporter();
        return new CredentialProviderImpl<C>(store, exporter);
    }
}
