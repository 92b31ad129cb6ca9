package com.mathworks.toolbox.rptgenxmlcomp.comparison.remote;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.concurrent.Callable;

/**
 * Remote callable that provides a mechanism for executing a specified {@link Callable} remotely.
 * This functionality is useful when the <code>Callable</code> must be run in the same process as
 * the algorithm.
 */
public interface RemoteCallableExecutor extends Remote, Serializable {
    /**
     * Execute a remotely-specified <code>Callable</code> on the remote side.
     *
     * @param callable A specification of some computation to be executed remotely.
     * the computation may be arbitrarily complex as long as it provides a return value that
     * is serializable so that it can be sent back across the network.  All information necessary
     * for the call to be executed must either be specified as arguments of the <code>Callable</code>
     * constructor or hard-coded in the implementation.  If the call must be executed in the
     * same process as this {@link com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm} itself,
     * for example, because of static dependencies that are necessary to execute the
     * <code>Callable</code> then passing a lambda function is a convenient way of expressing this
     * intention.
     * @param <T> The return type of the {@link Callable#call()} method of the <code>Callable</code> passed to the
     * method. It must be {@link Serializable} so that it can be returned over the network.
     * @return The result of executing the {@link Callable#call()} method of the <code>Callable</code> on the remote
     * side.
     * @throws RemoteException If there was a problem accessing the remote object.
     * @throws Exception If there was an error directly or indirectly thrown while executing the <code>Callable</code>
     * on the remote side.
     */
    <T extends Serializable> T execute(final Callable<T> callable)
            throws RemoteException, Exception;
}
