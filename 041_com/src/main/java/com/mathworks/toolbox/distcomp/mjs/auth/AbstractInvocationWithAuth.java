package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException.TransferableAuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.Credentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.MultiUserCredentialStore;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.service.Exporter;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;

import java.rmi.RemoteException;

/**
 * Base class for invocations which may need to supply, retrieve
 * or set a user's valid credentials.
 *
 */
public abstract class AbstractInvocationWithAuth<T> {
    /**
     * Null until setCredentialProvider is called; the constructor gives no default.
     */
    private CredentialProviderLocal fCredentialProvider;
    private UserIdentity fUserIdentity;
    /**
     * Must be set before makeCredentialProvider is called, since every provider it builds gets its
     * exporter from this factory.
     */
    private ExporterFactory fExporterFactory;

    public AbstractInvocationWithAuth(UserIdentity userIdentity) {
        super();
        // The identity is checked once here and never reassigned, so getUserIdentity never returns
        // null.
        if (userIdentity == null) {
            // 'user identity' must not be null
            throw new NullPointerException("User identity must not be null"); //$NON-NLS-1$
        }
        fUserIdentity = userIdentity;
    }

    /**
     * Returns the credential provider.
     * @return the credential provider
     */
    public CredentialProviderLocal getCredentialProvider() {
        return fCredentialProvider;
    }

    /**
     * Sets the credential provider.
     *
     * @param credentialProvider the credential provider
     */
    public void setCredentialProvider(CredentialProviderLocal credentialProvider) {
        fCredentialProvider = credentialProvider;
    }

    /**
     * Returns the user identity.
     * @return the user identity
     */
    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }

    /**
     * Sets the exporter factory.
     * @param exporterFactory the exporter factory
     */
    public void setExporterFactory(ExporterFactory exporterFactory) {
        fExporterFactory = exporterFactory;
    }

    /**
     * Performs the invocation using the given credential store and
     * authorisation module.
     *
     * @param credentialStore the credential store
     * @param remoteAuthorisationModule the auth module
     * @return the result of the invocation
     * @throws RemoteException
     * @throws MJSException
     */
    public abstract T makeInvocation(CredentialStore<AuthenticationToken> credentialStore,
                                     RemoteAuthorisationModule remoteAuthorisationModule) throws RemoteException,
                                                                                                 MJSException;

    /**
     * Starts the invocation.
     * @return the result of the invocation
     * @throws RemoteException
     * @throws MJSException
     */
    public abstract T invoke() throws RemoteException, MJSException;

    /**
     * Creates a new CredentialProvider.
     *
     * @param <C> type of credentials.
     * @return a new CredentialProviderImpl.
     */
    protected final <C extends Credentials> CredentialProviderImpl<C> makeCredentialProvider() {
        // The assert only runs when assertions are enabled; otherwise a missing factory shows up
        // as a NullPointerException on the createExporter call below.
        assert (fExporterFactory != null) : "ExporterFactory has not been set"; //$NON-NLS-1$

        // Each call builds a fresh store, so credentials put into one provider are not visible
        // through another.
        CredentialStore<C> credentialStore = new MultiUserCredentialStore<C>();
        Exporter exporter = fExporterFactory.createExporter();
        return new CredentialProviderImpl<C>(credentialStore, exporter);
    }

    /**
     * Utility method to determine if a {@link TransferableAuthorisationFailedException} contains
     * a {@link InvalidPasswordException}.
     */
    protected static boolean isInvalidPasswordException(TransferableAuthorisationFailedException transE) {
        // The transferable form carries only the original class name, so the names are compared as
        // strings. The match is exact, so a subclass of InvalidPasswordException does not count.
        return transE.getOriginalExceptionClass().equals(InvalidPasswordException.class.getName());
    }

    /**
     * Utility method to determine if a {@link TransferableAuthorisationFailedException} contains
     * a {@link InvalidUserException}.
     */
    protected static boolean isInvalidUserException(TransferableAuthorisationFailedException transE) {
        // Exact class-name match, as in isInvalidPasswordException; subclasses of
        // InvalidUserException are not matched.
        return transE.getOriginalExceptionClass().equals(InvalidUserException.class.getName());
    }

    /**
     * @param exception the exception to be given to the password prompt
     * @return a throwable to be shown to the user by the password prompt.
     */
    protected static Throwable getExceptionForPrompt(Throwable exception) {
        // Any other exception type, or an unrecognised message ID, is returned unchanged.
        if (exception instanceof TransferableAuthorisationFailedException) {
            TransferableAuthorisationFailedException transferableException = (TransferableAuthorisationFailedException) exception;
            final UserIdentity userIdentity = transferableException.getUserIdentity();
            // The message ID must not be null, because a switch on a String throws
            // NullPointerException for null.
            switch (transferableException.getOriginalExceptionMessageID()) {
                case "parallel:cluster:mjs:InvalidPassword":
                    // The original exception is kept as the cause, while the text shown by the
                    // prompt comes from the short message ID.
                    return new AbstractInvocationWithAuthDisplayException(
                        userIdentity,
                        transferableException,
                        new mjs.InvalidPasswordShort(userIdentity.getSimpleUsername()));
                case "parallel:cluster:mjs:InvalidSystemPassword":
                    return new AbstractInvocationWithAuthDisplayException(
                        userIdentity,
                        transferableException,
                        new mjs.InvalidSystemPasswordShort(userIdentity.getSimpleUsername()));
                case "parallel:cluster:mjs:InvalidSystemPasswordToken":
                    return new AbstractInvocationWithAuthDisplayException(
                        userIdentity,
                        transferableException,
                        new mjs.InvalidSystemPasswordTokenShort(userIdentity.getSimpleUsername()));
                case "parallel:cluster:mjs:InvalidUser":
                    return new AbstractInvocationWithAuthDisplayException(
                        userIdentity,
                        transferableException,
                        new mjs.InvalidUserShort(userIdentity.getSimpleUsername()));
                default:
                    break;
            }
        }
        return exception;
    }

    /**
     * Update the credentials for an existing user and return the exception
     * cause by the modification, which should be null, since the user
     * should be authenticated (however in a multi-user scenario there may
     * be a problem). This credentials should be returned to the UI as an
     * authentication failure.
     *
     * @param jobManager the JobManagerLocal
     * @param newCredentials the credentials which will be given to the jobManager
     * @return null or a TransferableMJSException thrown by the
     * updateCredentials call.
     * @throws RemoteException thrown by calls on the jobManager
     */
    protected TransferableMJSException updateInvalidCredentials(JobManagerLocal jobManager,
                                                                PlainCredentials newCredentials)
    throws RemoteException {
        // The provider lives only for this call; the finally block unexports it on every path.
        CredentialProviderImpl<PlainCredentials> credentialStore = makeCredentialProvider();
        // The credentials go into the store before the remote call, because the job manager reads
        // them back through the provider's proxy. Null is passed as the old credential provider.
        try {
            // Store it in the CredentialStore and then pass it to the JobManager
            credentialStore.getCredentialStore()
                    .putCredentials(newCredentials);

            // Modify the credentials on the JobManager
            jobManager.getRemoteObject()
                    .changeCredentialsOfExistingUser(
                        newCredentials.getUserIdentity(),
                        null,
                        credentialStore.getProxy());

            // Null means the job manager accepted the new credentials.
            return null;
        } catch (TransferableMJSException e) {
            // Only a TransferableMJSException is returned for the caller to show as an
            // authentication failure; a RemoteException still propagates.
            return e;
        } finally {
            // Runs on success, on a returned exception and on a RemoteException alike.
            credentialStore.unexport();
        }
    }

    /**
     * An exception used to provide a better message for the password prompt.
     *
     */
    private static final class AbstractInvocationWithAuthDisplayException extends AuthorisationFailedException {
        /**
         * The same ID serves both the plain and the localized message.
         */
        private final BaseMsgID fBaseMsgID;

        public AbstractInvocationWithAuthDisplayException(final UserIdentity userIdentity,
                                                          final Throwable cause,
                                                          final BaseMsgID baseMsgID) {
            super(userIdentity, cause);
            fBaseMsgID = baseMsgID;
        }

        /**
         * The message creator turns this ID into the plain text.
         */
        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        /**
         * Same ID as getFilledMessage; only the creator call differs.
         */
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
}
