package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.auth.InvocationWithAuth;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;
import com.mathworks.toolbox.distcomp.mjs.datastore.InvocationWithDataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataInvoker;
import com.mathworks.toolbox.distcomp.mjs.datastore.NullLargeDataInvokerException;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;

import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.UnmarshalException;

/**
 * Proxy to forward on calls made from the DistcompAccess object to the
 * underlying implementation
 *
 */
public abstract class DistcompAccessProxy
    extends DistcompProxy
    implements DistcompAccessLocal {
    /**
     * Java serialisation version identifier (without optional fields).
     */
    private static final long serialVersionUID = 1L;

    /** The job manager to which this proxy is attached */
    protected JobManagerLocal fJobManager;

    /**
     * Used for large set/get operation.
     * Proxy associated to this job might not need it if client only works
     * with small amount of data. Initialised with Distcomp proxy.
     */
    private LargeDataInvoker fLargeDataInvoker;

    /**
     * Minimum big data size for the associated access.
     */
    private long fDataStoreMinLimit;

    /**
     * Constructor.
     * 
     * @param proxyable
     *   An instance that can be used to be exported itself to produce the
     *   proxy, i.e. it implements Remote and RemoteAccess.
     * @param dataStoreMinLimit
     *   The limit in bytes for the maximum size of transferable data before
     *   using data store
     * @param jobmgr
     *   The job manager
     *
     * @throws SerializeProxyException
     *   on potential serialization error.
     */
    protected DistcompAccessProxy(
        DistcompAccessRemote proxyable,
        long dataStoreMinLimit,
        JobManagerLocal jobmgr)
        throws SerializeProxyException {
        // May throw SerializeProxyException, in which case no field below is set.
        super(proxyable);

        fJobManager = jobmgr;
        // Stored unchanged and only reported back through getDataStoreMinLimit(). This class does
        // not compare sizes against it.
        fDataStoreMinLimit = dataStoreMinLimit;
    }

    /**
     * Set the large data invoker to be used for set, get operations.
     *
     * @param invoker
     *   the large data invoker
     */
    public void initLargeDataInvoker(LargeDataInvoker invoker) {
        // Passing null returns the proxy to its unconfigured state, after which the data store
        // getters throw NullLargeDataInvokerException.
        fLargeDataInvoker = invoker;
    }

    /**
     * Gets the large data invoker if it was initialised.
     * If not, a {@code NullLargeDataInvokerException} is thrown. This is a non-recoverable
     * exception that is mostly meant to help identify development cases.
     * @return the large data invoker
     * @throws NullLargeDataInvokerException if no large data invoker was defined.
     */
    private LargeDataInvoker getLargeDataInvoker() throws NullLargeDataInvokerException {
        // Fails fast with a clear exception instead of a NullPointerException further down the
        // large-data path.
        if (fLargeDataInvoker == null) {
            throw new NullLargeDataInvokerException("Client not configured correctly.");
        }
        return fLargeDataInvoker;
    }

    /**
     * Remove all items from the data stores associated to this proxy. This tries to guarantee
     * that the data stores provide space for utmost the largest set operation. This methods
     * provides this guarantee as long as this proxy is not used by multiple threads; whose data
     * transfer might not all finish before this call is made.
     */
    private void clearDataStore() {
        if (fLargeDataInvoker != null) {
            fLargeDataInvoker.clearDataStore();
        }
    }

    /**
     * Put large input in data storage and transform it into transferable big data
     * before sending it over the network.
     *
     * @param inputs
     *   the large data arrays to transfer
     *
     * @return the transferable big data.
     * @throws DataStoreException
     *   if there is fail to import data to storage.
     */
    private TransferableData[] putLargeInputsInDataStore(LargeData[] inputs)
        throws DataStoreException {
        // Throws NullLargeDataInvokerException if initLargeDataInvoker was never called with a
        // non-null invoker.
        return getLargeDataInvoker().putLargeInputsInDataStore(inputs);
    }

    /**
     * Get large data from data storage and transform the transferable result back to large data.
     *
     * @param outputs
     *   the transferable large data
     * @throws DataStoreException
     *   if there is fail to get data to storage.
     * @return the returned large data
     */
    private LargeData[] getLargeOutputsFromDataStore(LargeData[] outputs)
        throws DataStoreException {
        return getLargeDataInvoker().getLargeOutputsFromDataStore(outputs);
    }

    /**
     * Invoke with large data supplier.
     *
     * @param supplier
     *    a {@link AccessSupplierWithDataStore}
     * @return the returned value
     * @throws RemoteException if there is a remote object registry
     *   or remote communication failure
     * @throws MJSException if an MJS specific error occurs.
     */
    private <T> T invokeWithDataStore(AccessSupplierWithDataStore<T> supplier)
        throws RemoteException, MJSException {
        // The supplier runs inside the invoker's call and receives the data store from
        // getDataStore() at that moment, not one captured earlier.
        return getLargeDataInvoker().invokeWithDataStore(new InvocationWithDataStore<T>() {
            @Override
            public T invoke() throws RemoteException, MJSException {
                return supplier.get(getDataStore());
            }
        });
    }

    /**
     * @return the minimum big data size for the associated access.
     */
    public long getDataStoreMinLimit() {
        return fDataStoreMinLimit;
    }

    /* (non-Javadoc)
     * @see DistcompAccessLocal#getDataStoreSize().
     */
    @Override
    public long getDataStoreSize()
        throws NullLargeDataInvokerException {
        // Throws NullLargeDataInvokerException when no invoker is set.
        return getLargeDataInvoker().getDataStoreSize();
    }

    @Override
    public int getDataStoreExportPort() throws NullLargeDataInvokerException {
        // Throws NullLargeDataInvokerException when no invoker is set.
        return getLargeDataInvoker().getDataStoreExportPort();
    }

    /**
     * Update the underlying implementation of the related distcomp
     * proxy, and retry.
     */
    protected abstract void updateDistcompProxy()
        throws RemoteException, MJSException;

    /**
     * Return true when the exception should trigger an update of the underlying
     * Distcomp proxy, false otherwise.
     *
     * @param e
     *   The thrown exception occurred
     *
     * @return true when we should retry.
     */
    private boolean shouldRetryOn(Throwable e) {
        // A ServerException is retried only when its cause is an UnmarshalException. Any other
        // ServerException falls through and is not retried.
        if ((e instanceof ServerException) && (e.getCause() instanceof UnmarshalException)) {
            // Some server errors get wrapped in a ServerException,
            // including deserialization errors.
            return true;
        } else if (e instanceof NoSuchObjectException) {
            // Indicating that local path to remote registry is broken / lost.
            return true;
        }

        // Other cases are directly linked to comm failure, or
        // unrecoverable error, let's act on those having:
        return (e instanceof ConnectException)
            || (e instanceof ConnectIOException);
    }

    /**
     * Helper class to perform specific remote access to job manager based
     * upon currently available scheduler service.
     * <p>
     * This will also authorise the client before performing the
     * corresponding actions.
     */
    protected void invokeWithAuthAndRetry(
        final AuthorisationContext user,
        final AccessInvocationWithAuth action)
        throws RemoteException, MJSException {
        // The credential provider comes from the job manager proxy. The action receives it through
        // getCredentialProvider() of this InvocationWithAuth.
        user.invokeWithAuth(new InvocationWithAuth<Void>(
            user.getCurrentUser(),
            fJobManager.getJobManagerProxyCredentialProvider(), fJobManager) {
            @Override
            public Void invoke()
                throws RemoteException, MJSException
            {
                // The retry runs inside the single authorised invocation, so a retried attempt
                // reuses the same credential provider and authorisation is not repeated.
                DistcompAccessProxy.this.invokeWithRetry(
                    () -> action.invoke(getCredentialProvider()));

                // Required by InvocationWithAuth<Void>; the result is discarded.
                return null;
            }
        });
    }

    /**
     * Helper class to perform a specific access to job manager based
     * upon currently available scheduler service.
     * Will invoke with retry.
     *
     * @throws RemoteException if a communication failure.
     * @throws MJSException if an MJS error occurs.
     */
    protected void invokeWithRetry(final AccessInvocation action)
        throws RemoteException, MJSException {
        // Adapts the void action to a supplier so both share one retry path.
        getWithRetry(
            () -> {
                action.invoke();
                return null;
            }
        );
    }

    /**
     * Do action using available scheduler service with retry.
     * Will invoke with retry.
     *
     * @return the expected result.
     * @throws RemoteException if a communication failure, and an update of the underlying service
     *             has also failed.
     * @throws MJSException if an MJS error occurs.
     */
    protected <T> T getWithRetry(final AccessSupplier<T> action)
        throws MJSException, RemoteException {
        // At most two attempts: the first call, then one more after updateDistcompProxy.
        try {
            return action.get();
        } catch (final RemoteException re) {
            // Only RemoteException can trigger a retry. An MJSException from the first attempt
            // propagates directly.
            if (this.shouldRetryOn(re)) {
                // If the update itself throws, that exception replaces the original
                // RemoteException and the action is not run again.
                updateDistcompProxy();
                // A failure on this second attempt propagates as is; there is no third attempt.
                return action.get();
            }
            //  Not retryable
            throw re;
        }
    }

    /**
     * Do action using available AccessSupplierWithAuth with retry.
     * Will over authorsie again the given authorisation context.
     *
     * @return the expected result.
     * @throws RemoteException if a communication failure, and an update of the underlying service
     *             has also failed.
     * @throws MJSException if a service or authorisation error occurs.
     */
    protected <T> T getWithAuthAndRetry(
        final AuthorisationContext user,
        final AccessSupplierWithAuth<T> action)
        throws RemoteException, MJSException {
        // Same authorise-then-retry pattern as invokeWithAuthAndRetry, but the action's value is
        // passed back through invokeWithAuth.
        return user.invokeWithAuth(new InvocationWithAuth<T>(
            user.getCurrentUser(),
            fJobManager.getJobManagerProxyCredentialProvider(), fJobManager) {
            @Override
            public T invoke()
                throws RemoteException, MJSException {
                return DistcompAccessProxy.this.getWithRetry(
                    () -> action.get(getCredentialProvider()));
            }
        });
    }

    /**
     * Do the large data getter on behalf of a client. Provide as well some
     * state on authentification to identify the client users exporting the data store.
     * Will authorise user again before performing the get.
     *
     * @param user
     *   the current user context
     * @param getter
     *   the large output getter
     *
     * @return the large output
     * @throws RemoteException if a communication failure, and an update of the underlying service
     *             has also failed.
     * @throws MJSException if an MJS error occurs.
     */
    protected LargeData[] getLargeDataWithAuthAndRetry(final AuthorisationContext user,
        final GetLargeDataAccessInvocationWithAuth<LargeData[]> getter)
        throws MJSException, RemoteException {

        // Authorisation wraps the whole large-data get, including its retry.
        return user.invokeWithAuth(new InvocationWithAuth<LargeData[]>(
            user.getCurrentUser(),
            fJobManager.getJobManagerProxyCredentialProvider(), fJobManager) {
            @Override
            public LargeData[] invoke()
                throws RemoteException, MJSException {
                // The data store handed to the getter is the one supplied inside
                // invokeWithDataStore, together with this invocation's credential provider.
                return DistcompAccessProxy.this.getLargeDataWithRetry(
                    dataStore -> getter.get(dataStore, getCredentialProvider()));
            }
        });
    }

    /**
     * Do the large data getter on behalf of a client.
     *
     * @param getter
     *   the large output getter
     *
     * @return the large output
     * @throws RemoteException if a communication failure, and an update of the underlying service
     *             has also failed.
     * @throws MJSException if an MJS error occurs.
     */
    protected LargeData[] getLargeDataWithRetry(final AccessSupplierWithDataStore<LargeData[]> getter)
        throws MJSException, RemoteException {
        // The retry covers the clear, the remote call and the download together.
        try {
            return this.getWithRetry(() -> {
                //  Clear all contents first to ensure we have space for
                //  the outputs:
                clearDataStore();
                // The store is cleared at the start of every attempt, including the retry, so each
                // attempt starts with space for its outputs. The remote call runs first, then its
                // outputs are downloaded.
                return getLargeOutputsFromDataStore(invokeWithDataStore(getter));
            });
        } catch (final MJSException me) {
            // An MJSException caused by a RemoteException is rethrown as DataStoreException
            // carrying the original. A bare RemoteException is not caught here and passes through
            // unchanged.
            if (me.getCause() instanceof RemoteException) {
                throw new DataStoreException("Failed to contact data store", me);
            }

            // Not a DataStoreFailureException.
            throw me;
        }
    }

    /**
     * Helper class to perform large data set on job manager based
     * upon currently available job manager service. Will authorise
     * user again before performing the set.
     *
     * @param user
     *   the current user context
     * @param inputs
     *   the input large data to transmit
     * @param setter
     *   show the big data set
     *
     * @throws RemoteException if a communication failure, and an update of the underlying service
     *             has also failed.
     * @throws MJSException if an MJS and security errors occurs.
     */
    protected void setLargeDataWithAuthAndRetry(
        final AuthorisationContext user,
        final LargeData[] inputs,
        final SetLargeDataAccessInvocationWithAuth setter)
        throws MJSException, RemoteException {
        /*
         * Delegates to
         * setLargeDataAndGetWithAuthAndRetry(AuthorisationContext, LargeData[], SetLargeDataAndGetAccessInvocationWithAuth)
         * since we must execute the same data transfer algorithm. Needs to wrap as the return value.
         */
        setLargeDataAndGetWithAuthAndRetry(user, inputs,
            (transferredInputs, credentialProvider) -> {
                // The setter's own exceptions propagate. The null below only satisfies the shared
                // set-and-get path and is discarded.
                setter.invoke(transferredInputs, credentialProvider);
                return null;
            });
    }

    /**
     * Helper class to perform a specific access to job manager based
     * upon currently available job manager service and return some object.
     * The outputs will be syncrhonously uploaded before the task is submitted and downloaded
     * once the operation returns.
     * Will also authorise user before performing the set/get.
     *
     * @param user
     *   the current user context
     * @param inputs
     *   the input large data to transmit
     * @param setterAndGetter
     *   shows the meat of the set/get transfer
     * @return the expected result.
     * @throws RemoteException if a communication failure, and an update of the underlying service
     *             has also failed.
     * @throws MJSException if an MJS and security errors occurs.
     */
    protected <T> T setLargeDataAndGetWithAuthAndRetry(
        final AuthorisationContext user,
        final LargeData[] inputs,
        final SetLargeDataAndGetAccessInvocationWithAuth<T> setterAndGetter)
        throws MJSException, RemoteException {

        // Authorisation is done once around the whole upload, call and clear sequence.
        return user.invokeWithAuth(new InvocationWithAuth<T>(
            user.getCurrentUser(),
            fJobManager.getJobManagerProxyCredentialProvider(), fJobManager) {
            @Override
            public T invoke()
                throws RemoteException, MJSException {
                // The lambda parameter holds the already uploaded transferable inputs, not the
                // original LargeData.
                return DistcompAccessProxy.this.setLargeDataAndGetWithRetry(inputs,
                    transferredInputs -> setterAndGetter.invoke(transferredInputs, getCredentialProvider()));
            }
        });
    }

    /**
     * Helper class to perform large data set on job manager based
     * upon currently available job manager service.
     *
     * @param inputs
     *   the input large data to transmit
     * @param setter
     *   show the big data set
     *
     * @throws RemoteException if a communication failure, and an update of the underlying service
     *             has also failed.
     * @throws MJSException if an MJS error occurs.
     */
    protected void setLargeDataWithRetry(
        final LargeData[] inputs,
        final SetLargeDataAccessInvocationWithRetry setter)
        throws MJSException, RemoteException {
        /*
         * Delegates to
         * setLargeDataAndGetWithRetry(LargeData[], SetLargeDataAndGetAccessInvocation)
         * since we must execute the same data transfer algorithm. Needs to wrap as the return value.
         */
        setLargeDataAndGetWithRetry(inputs, (final TransferableData[] inputsT) -> {
            // Runs with the uploaded inputs. The null below exists only for the shared set-and-get
            // path.
            setter.invoke(inputsT);
            return null;
        });
    }

    /**
     * Execute the data transfer algorithm. This will put the data on a data store, perform the call, wait for the
     * job manager to return and then clear the data store so that all outputs are downloaded.
     * Will retry.
     * 
     * @param inputs the large input data 
     * @param setterAndGetter wraps the call to the job manager services which uses the data store
     *
     * @return the type wrapped by the setter and getter argument.
     *
     * @throws RemoteException if a communication failure, and an update of the underlying service
     *             has also failed.
     * @throws MJSException if an MJS error occurs.
     */
    protected <T> T setLargeDataAndGetWithRetry(
        final LargeData[] inputs,
        final SetLargeDataAndGetAccessInvocation<T> setterAndGetter)
        throws MJSException, RemoteException {
        //  Transfer inputs data into data store
        final TransferableData[] inputsT = putLargeInputsInDataStore(inputs);
        // The inputs are uploaded once, before the try, so a retry reuses the same inputsT without
        // uploading again. If the upload throws, the finally block is never reached and the store
        // is not cleared here.
        try {
            // Both attempts of the retry pass the same uploaded inputs to setterAndGetter.
            return this.getWithRetry(() -> {
                return invokeWithDataStore((dataStore) -> setterAndGetter.invoke(inputsT));
            });
        } catch (final MJSException me) {
            // Only MJSExceptions caused by a RemoteException are rewrapped. Other MJSExceptions
            // and bare RemoteExceptions keep their type.
            if (me.getCause() instanceof RemoteException) {
                throw new DataStoreException("Failed to contact data store", me);
            }

            // Not a DataStoreFailureException.
            throw me;
        } finally {
            //  Delete all files now that the set operation has completed.
            clearDataStore(); // (better effort)
        }
    }

    /**
     * Interface for service invocation that may fail due to a
     * available scheduler service change.
     *
     */
    public interface AccessInvocation {
        /** Do the access operation */
        void invoke()
        throws RemoteException, MJSException;
    }

    /**
     * Interface for service invocation that may fail due to a
     * available scheduler service change and with auth credential
     * provider.
     *
     */
    public interface AccessInvocationWithAuth {
        /** Do the access operation */
        void invoke(CredentialProviderLocal authencaticator)
        throws RemoteException, MJSException;
    }

    /**
     * Functional interface for service invocation that may fail due to a
     * available scheduler service change and return
     * a <code>T</code> value.
     */
    public interface AccessSupplier<T> {
        /**
         * Do the access operation
         * @return a T object to return
         */
        T get() throws RemoteException, MJSException;
    }

    /**
     * Functional interface for service invocation that may fail due to a
     * available scheduler service change and return
     * a <code>T</code> value.
     */
    public interface AccessSupplierWithAuth<T> {
        /**
         * Do the access operation
         * @return a T object to return
         */
        T get(CredentialProviderLocal authenticator)
            throws RemoteException, MJSException;
    }

    /**
     * Functional interface for service invocation that may fail due to a
     * available scheduler service change and return
     * a <code>T</code> value.
     */
    public interface AccessSupplierWithDataStore<T> {
        /**
         * Do the access operation
         * @return a T object to return
         */
        T get(DataStore dataStore)
            throws RemoteException, MJSException;
    }

    /**
     * Functional interface for large data get invocation service while
     * asking for the data store to export itself with authentification.
     */
    public interface GetLargeDataAccessInvocationWithAuth<T> {
        /**
         * Do the access operation.
         * 
         * @return a T object to return
         */
        T get(
            DataStore dataStore, 
            CredentialProviderLocal authenticator
        ) throws MJSException, RemoteException;
    }

    /**
     * Functional interface for service invocation that may fail due to an
     * available scheduler service change and return
     * a <code>T</code> value after or before doing a large data set.
     */
    public interface SetLargeDataAndGetAccessInvocation<T> {
        /**
         * Do the access operation
         *
         * @param inputs the large input data that has already been set.
         *
         * @return a T object to return
         */
        T invoke(TransferableData[] inputs)
            throws RemoteException, MJSException;
    }

    /**
     * Functional interface for large data set invocation that may fail due to an
     * available scheduler service change.
     */
    public interface SetLargeDataAccessInvocationWithRetry {
        /**
         * Do the access operation
         *
         * @param inputs the large input data
         */
        void invoke(TransferableData[] inputs)
            throws RemoteException, MJSException;
    }

    /**
     * Functional interface for large data set and get invocation that may fail and the authenticator
     * available scheduler service change.
     */
    public interface SetLargeDataAccessInvocationWithAuth {
        /**
         * Do the access operation
         *
         * @param inputsT the large input transferable data
         * @param authenticator the authenticator for the current user 
         */
        void invoke(TransferableData[] inputsT, CredentialProviderLocal authenticator)
            throws RemoteException, MJSException;
    }

    /**
     * Functional interface for large data set and get invocation that may fail and the authenticator
     * available scheduler service change.
     */
    public interface SetLargeDataAndGetAccessInvocationWithAuth<T> {
        /**
         * Do the access operation
         *
         * @param inputs the large input transferable data
         * @param authenticator the authenticator for the current user 
         * @return a T object to return
         */
        T invoke(TransferableData[] inputs, CredentialProviderLocal authenticator)
            throws RemoteException, MJSException;
    }
}
