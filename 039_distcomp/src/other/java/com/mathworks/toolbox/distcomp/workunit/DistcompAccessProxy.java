package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;
import com.mathworks.toolbox.distcomp.mjs.datastore.InvocationWithDataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataInvoker;
import com.mathworks.toolbox.distcomp.mjs.datastore.NullLargeDataInvokerException;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;

import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

/**
 * <code>DistcompAccessProxy</code> is the common proxy to all DistcompAccess derived classes.
 */
public abstract class DistcompAccessProxy extends DistcompProxy implements DistcompAccessLocal {

    private static final long serialVersionUID = 1L;

    /**
     * The JobManagerProxy. Can be null if accessor is for a job or otherwise not
     * fully configured.
     */
    protected JobManagerProxy fJobManager;

    /**
     * A helper object to do all the nasty data store stuff.
     */
    private LargeDataInvoker fLargeDataInvoker;

    /**
     * The minimum size needed before something is eligable to be transferred
     * via the data store
     */
    private long fDataStoreMinLimit;
    
    /**
     * Create an instance of a DistcompAccess proxy.
     * @param delegate the unserializable corresponding to this proxy.
     * @param dataStoreMinLimit the minimum object size for use of data store.
     * @param jobManager the JobManagerProxy.
     */
    protected DistcompAccessProxy(
            final DistcompAccessRemote delegate,
            final long dataStoreMinLimit,
            final JobManagerProxy jobManager) 
        throws SerializeProxyException {
        super(delegate);
        fJobManager = jobManager;
        fDataStoreMinLimit = dataStoreMinLimit;
    }

    /**
     * does the final init of the LargeDataInvoker.
     * @param dataStoreClient
     */
    public void initLargeDataInvoker(final LargeDataInvoker dataStoreClient) {
        // Must be called before any data store operation. Until then getLargeDataInvoker throws
        // NullLargeDataInvokerException.
        fLargeDataInvoker = dataStoreClient;
    }

    /**
     * Check whether large data invoker is set. If not then throw an <code>NullLargeDataInvokerException</code>.
     */
    private LargeDataInvoker getLargeDataInvoker() throws NullLargeDataInvokerException {
        if (fLargeDataInvoker == null) {
            throw new NullLargeDataInvokerException("Client not configured correctly.");
        }

        return fLargeDataInvoker;
    }

    /**
     * Clear the data store. Don't want to be holding on to stuff we no longer need.
     */
    private void clearDataStore() {
        // Requires initLargeDataInvoker to have been called, because this method does no null
        // check.
        fLargeDataInvoker.clearDataStore();
    }

    protected TransferableData[] putLargeInputsInDataStore(final LargeData[] largeDataObjects) throws DistcompException, DataStoreException {
        // Each data store helper below fails with NullLargeDataInvokerException, before any
        // transfer starts, if no invoker has been set.
        return getLargeDataInvoker().putLargeInputsInDataStore(largeDataObjects);
    }

    protected TransferableData[] appendLargeInputsToDataStore(final LargeData[] largeDataObjects) throws DistcompException, DataStoreException {
        return getLargeDataInvoker().appendLargeInputsToDataStore(largeDataObjects);
    }

    protected LargeData[] getLargeOutputsFromDataStore(final LargeData[] largeDataObjects) throws DistcompException, DataStoreException {
        return getLargeDataInvoker().getLargeOutputsFromDataStore(largeDataObjects);
    }

    /**
     * Invoke some method using the datastore.
     *
     * @param <T> the type of the return object.
     * @param invocation the remote method to invoke.
     * @return the result of the remote method invocation
     */
    private <T> T invokeWithDataStore(final InvocationWithDataStore<T> invocation) throws RemoteException, MJSException {
        return getLargeDataInvoker().invokeWithDataStore(invocation);
    }
    
    /**
     * @return the DataStoreMinLimit
     */
    public long getDataStoreMinLimit() {
        return fDataStoreMinLimit;
    }
    @Override
    public long getDataStoreSize() throws NullLargeDataInvokerException {
        return getLargeDataInvoker().getDataStoreSize();
    }
    @Override
    public int getDataStoreExportPort() throws NullLargeDataInvokerException {
        return getLargeDataInvoker().getDataStoreExportPort();
    }

    /**
     * <b>Do not use this method to transfer large data objects to and from the
     * Service directly because it bypasses the datastore system.</b>
     *
     * <p>Invokes the given invocation and, if it fails with a connection problem,
     * updates the proxy and retries once.</p>
     */
    protected Object invokeAndRetry(InvocationAndRetry invocationAndRetry) throws MJSException,
                                                                                  RemoteException {
        try {
            // There are at most two attempts: the first call, and one more after
            // updateDistcompProxy when the failure is retryable. The same InvocationAndRetry
            // instance is invoked both times, so invoke() must tolerate being called twice.
            return invocationAndRetry.invoke();
        } catch (RemoteException ex) {
            // In the case taht we get an ConnectException, which means that the serve
            // at the other end did not respond, check if we might just be a bit out of
            // date re. what ports the relevant MJS services are on. If so, update the
            // proxy and retry the invocation
            if (shouldRetryOn(ex)) {
                // It is possible that the delegated services might have changed ports
                // and so we should try getting a new proxy for the ensemble and try
                // this same operation again.
                updateDistcompProxy();
                
                // We could call this recursively but we will end up seeing a
                // StackOverflow in the case where everything is genuinely broken.
                // So for now just keep it simple and retry once
                return invocationAndRetry.invoke();
            }

            // Other RemoteExceptions are rethrown unchanged. Any exception from
            // updateDistcompProxy or from the retry also reaches the caller.
            throw ex;
        }
    }


    /**
     * Invoke a method with a datastore arguments (i.e. a 'set' operation) and possibly retry.
     *
     * @param invocationAndRetry the method to be invoked
     * @return the retval of the method
     * @throws DataStoreException if something goes wrong in the data store
     * @exception RemoteException if something goes wrong
     * @exception MJSException if something goes wrong
     */
    protected <T> T setInvokeAndRetryWithDataStore(final InvocationAndRetryWithDataStore<T> invocationAndRetry) throws RemoteException,
                                                                                                             MJSException {
        // The finally below clears the data store on every path: success, a wrapped failure, or
        // after the retry.
        try {
            // MJSException is caught before RemoteException. An MJSException whose cause is a
            // RemoteException becomes a DataStoreException and is not retried.
            return invokeWithDataStore(invocationAndRetry);
        } catch (MJSException ex) {
            // Wrap the RMI exception in a DataStoreException since it was a failure to
            // talk to the Java-aware data store
            if (ex.getCause() instanceof RemoteException) {
                // For example, an MJSException caused by a ConnectException surfaces here as a
                // DataStoreException, while a bare ConnectException goes to the retry branch.
                throw new DataStoreException("Failed to contact data store", ex);
            }
            throw ex;
        } catch (RemoteException ex) {
            // In the case takes we get an ConnectException, which means that the serve
            // at the other end did not respond, check if we might just be a bit out of
            // date re. what ports the relevant MJS services are on. If so, update the
            // proxy and retry the invocation
            if (shouldRetryOn(ex)) {
                // It is possible that the delegated services might have changed ports
                // and so we should try getting a new proxy for the ensemble and try
                // this same operation again.
                updateDistcompProxy();
                
                // We could call this recursively but we will end up seeing a
                // StackOverflow in the case where everything is genuinely broken.
                // So for now just keep it simple and retry once
                return invokeWithDataStore(invocationAndRetry);
            }

            // A RemoteException that does not qualify for a retry is rethrown unchanged, after the
            // finally block has cleared the data store.
            throw ex;
        } finally {
            // Must clean the data store on the client-side immediately after
            // the invocation in order to avoid trying to serialize things
            // within the data store client that are not serializable
            // (since this object may need to be transferred across the wire).
            clearDataStore();
        }
    }


    /**
     * Invoke a method with datastore return values (i.e. a 'get' operation) and possibly retry.
     *
     * @param invocationAndRetry the method to be invoked
     * @return the retval of the method
     * @throws DataStoreException if something goes wrong in the data store
     * @exception RemoteException if something goes wrong
     * @exception MJSException if something goes wrong
     */
    protected <T> T getInvokeAndRetryWithDataStore(final InvocationAndRetryWithDataStore<T> invocationAndRetry) throws RemoteException,
                                                                                                             MJSException {
        // have to do a clean on the client-side immediately before the invocation in order to avoid trying to
        // serialize things within the data store client that are not serializable (this object may need to be
        // transferred across the wire).
        clearDataStore();

        try {
            // Unlike the set variant, the clear happens before the call and there is no finally,
            // so data fetched during this call is not cleared here.
            return invokeWithDataStore(invocationAndRetry);
        } catch (MJSException ex) {
            // Calls to ensure that we wrap the RMI exception in a DataStoreException since it was a
            // call to the Java-aware data store (just to be clean).
            if (ex.getCause() instanceof RemoteException) {
                throw new DataStoreException("Failed to contact data store", ex);
            }
            throw ex;
        } catch (RemoteException ex) {
            // In the case takes we get an ConnectException, which means that the serve
            // at the other end did not respond, check if we might just be a bit out of
            // date re. what ports the relevant MJS services are on. If so, update the
            // proxy and retry the invocation
            if (shouldRetryOn(ex)) {
                // It is possible that the delegated services might have changed ports
                // and so we should try getting a new proxy for the ensemble and try
                // this same operation again
                updateDistcompProxy();

                // We could call this recursively but we will end up seeing a
                // StackOverflow in the case where everything is genuinely broken.
                // So for now just keep it simple and retry once
                return invokeWithDataStore(invocationAndRetry);
            }

            // Other RemoteExceptions, and any from the retry, reach the caller unchanged.
            throw ex;
        }
    }

    /**
     *
     * Asks the service to redo the service discovery so that it can get a new proxy to the
     * service. The service should then update any local resources as necessary before
     * continuing operation.
     *
     * Subclasses should update the relevant proxies
     */
    protected abstract void updateDistcompProxy() throws RemoteException, MJSException;

    /**
     *
     * @param ex to check if we should retry the invocation
     * @return True if we should retry
     */
    private boolean shouldRetryOn(Throwable ex) {
        // Only these three trigger a retry. NoSuchObjectException means the remote object is no
        // longer exported at that reference; ConnectException and ConnectIOException mean the
        // connection could not be made. Every other RemoteException is rethrown.
        return ex instanceof NoSuchObjectException || ex instanceof ConnectException || ex instanceof ConnectIOException;
    }
    
    /**
     * Interface to allow a method implementing this interface to be
     * passed to {@link #invokeAndRetry(InvocationAndRetry)}
     * The return value is required to be an object because of the classloading
     * trouble with primitives.
     */
    public interface InvocationAndRetry {
        /**
         * perform the invocation.
         * @return the result of the invocation
         * @throws RemoteException if something goes wrong
         * @throws MJSException if an MJSException is thrown by the method under
         *  invocation, which is re-thrown to the caller of invoke
         */
        Object invoke() throws MJSException, RemoteException;
    }

    /**
     * The same instance is passed to invokeWithDataStore again on retry, so invoke() must tolerate
     * a second call.
     */
    public static abstract class InvocationAndRetryWithDataStore<T> extends InvocationWithDataStore<T> {
        /**
         * perform the invocation using the data store.
         * @return the result of the invocation
         * @throws RemoteException if something goes wrong
         * @throws MJSException if an MJSException is thrown by the method under
         *  invocation, which is re-thrown to the caller of invoke
         */
         public abstract T invoke() throws RemoteException,
                                        MJSException;
    }
}
