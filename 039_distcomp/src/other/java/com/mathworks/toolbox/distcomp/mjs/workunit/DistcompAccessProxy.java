/*
 * Client-side proxy that wraps a remote access object and adds two services. It moves large inputs
 * and outputs through a data store via a LargeDataInvoker, and it retries a remote call once after
 * certain connection failures. Before the second attempt it calls updateDistcompProxy, which
 * subclasses supply. initLargeDataInvoker must run before any data store method, or those methods
 * throw NullLargeDataInvokerException. The set variant clears the data store after the call, and
 * the get variant clears it before.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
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

public abstract class DistcompAccessProxy extends DistcompProxy implements DistcompAccessLocal {
    private static final long serialVersionUID = 1L;
    protected JobManagerLocal fJobManager;
    /**
     * Null until initLargeDataInvoker is called; null means the client is not set up for data
     * store use.
     */
    private LargeDataInvoker fLargeDataInvoker;
    /**
     * Fixed at construction; here it is only read back through getDataStoreMinLimit.
     */
    private long fDataStoreMinLimit;

    protected DistcompAccessProxy(final DistcompAccessRemote distcompAccessRemote, long dataStoreMinLimit, JobManagerLocal jobManagerLocal) throws SerializeProxyException {
        super(distcompAccessRemote);
        fJobManager = jobManagerLocal;
        fDataStoreMinLimit = dataStoreMinLimit;
    }
    
    public void initLargeDataInvoker(LargeDataInvoker largeDataInvoker) {
        fLargeDataInvoker = largeDataInvoker;
    }

    /**
     * Every data store operation goes through this check, so a missing invoker fails with
     * NullLargeDataInvokerException rather than a NullPointerException.
     */
    private LargeDataInvoker getLargeDataInvoker() throws NullLargeDataInvokerException {
        if( fLargeDataInvoker == null ) { throw new NullLargeDataInvokerException("Client not configured correctly."); }
        return fLargeDataInvoker;
    }
    
    /**
     * Unlike getLargeDataInvoker, this does nothing when no invoker is set, so calling it from a
     * finally block adds no second failure.
     */
    private void clearDataStore() {
        if( fLargeDataInvoker != null ) { fLargeDataInvoker.clearDataStore(); }
    }
    
    /**
     * This method and the two after it pass straight through to the invoker and share its null
     * check.
     */
    protected TransferableData[] putLargeInputsInDataStore( final LargeData[] largeInputs ) throws DistcompException,
    DataStoreException{
        return getLargeDataInvoker().putLargeInputsInDataStore( largeInputs );
    }

    protected TransferableData[] appendLargeInputsToDataStore( LargeData[] largeInputs ) throws DistcompException,
    DataStoreException {
        return getLargeDataInvoker().appendLargeInputsToDataStore( largeInputs );
    }

    protected LargeData[] getLargeOutputsFromDataStore( final LargeData[] largeOutputs ) throws DistcompException,
    DataStoreException {
        return getLargeDataInvoker().getLargeOutputsFromDataStore( largeOutputs );
    }

    private <T> T invokeWithDataStore(
            InvocationWithDataStore<T> invocation) throws RemoteException,
            MJSException {
        return getLargeDataInvoker().invokeWithDataStore(invocation);
    }

    public long getDataStoreMinLimit() {
        return fDataStoreMinLimit;
    }
    
    public long getDataStoreSize() throws NullLargeDataInvokerException {
        return getLargeDataInvoker().getDataStoreSize();
    }
    
    public int getDataStoreExportPort() throws NullLargeDataInvokerException {
        return getLargeDataInvoker().getDataStoreExportPort();
    }
    
    /**
     * Callback for invokeAndRetry. invoke may run twice: once before updateDistcompProxy and once
     * after it.
     */
    public interface InvocationAndRetry {
        public Object invoke() throws MJSException, RemoteException;
    }
    
    /**
     * Makes at most two attempts. If the first throws a RemoteException that shouldRetryOn
     * accepts, the proxy is refreshed and the call repeated once. Any exception from the second
     * attempt propagates, and an MJSException is never retried.
     */
    protected Object invokeAndRetry(InvocationAndRetry invocation)
            throws MJSException, RemoteException {
        try {
            return invocation.invoke();
        } catch (RemoteException exception) {
            if (shouldRetryOn(exception)) {
                updateDistcompProxy();
                return invocation.invoke();
            } else {
                throw exception;
            }
        }
    }
    
    /**
     * Used for calls that send data. The finally block clears the store after the first attempt,
     * after any retry, and when an exception escapes.
     */
    protected <T> T setInvokeAndRetryWithDataStore(
            InvocationAndRetryWithDataStore<T> invocation)
            throws RemoteException, MJSException {
        try {
            return invokeWithDataStore(invocation);
        } catch (MJSException e) {
            // An MJSException caused by a RemoteException is reported as a DataStoreException and
            // not retried. Only a direct RemoteException reaches the retry branch below.
            if (e.getCause() instanceof RemoteException) {
                throw new DataStoreException("Failed to contact data store", e);
            } else {
                throw e;
            }
        } catch (RemoteException exception) {
            if (shouldRetryOn(exception)) {
                updateDistcompProxy();
                return invokeWithDataStore(invocation);
            } else {
                throw exception;
            }
        } finally {
            clearDataStore();
        }
    }

    /**
     * Used for calls that fetch data. The store is cleared only before the first attempt, not on
     * retry or afterward, so what this call leaves in the store stays until the next clear.
     */
    protected <T> T getInvokeAndRetryWithDataStore(
            InvocationAndRetryWithDataStore<T> invocation)
            throws RemoteException, MJSException {
        clearDataStore();
        try {
            return invokeWithDataStore(invocation);
        } catch (MJSException e) {
            if (e.getCause() instanceof RemoteException) {
                throw new DataStoreException("Failed to contact data store", e);
            } else {
                throw e;
            }
        } catch (RemoteException exception) {
            if (shouldRetryOn(exception)) {
                updateDistcompProxy();
                return invokeWithDataStore(invocation);
            } else {
                throw exception;
            }
        }
    }

    /**
     * Subclasses refresh the remote object here. invokeAndRetry and both data store variants call
     * it once before their single retry.
     */
    protected abstract void updateDistcompProxy() throws RemoteException, MJSException;

    /**
     * The invocation type taken by both data store retry methods; its invoke may be run twice.
     */
    public static abstract class InvocationAndRetryWithDataStore<T> extends
            InvocationWithDataStore<T> {

        public abstract T invoke() throws RemoteException, MJSException;
    }

    /**
     * A retry is chosen for NoSuchObjectException, ConnectException, ConnectIOException, or a
     * ServerException whose cause is an UnmarshalException. For example, a ServerException caused
     * by some other RemoteException returns false and is rethrown.
     */
    private boolean shouldRetryOn(Throwable e) {
        if (e instanceof ServerException && e.getCause() instanceof UnmarshalException) {
                return true;
        }
        return e instanceof NoSuchObjectException || e instanceof ConnectException || e instanceof ConnectIOException;
    }
}
