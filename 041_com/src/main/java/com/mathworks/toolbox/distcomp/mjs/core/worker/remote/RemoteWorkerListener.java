package com.mathworks.toolbox.distcomp.mjs.core.worker.remote;

import com.mathworks.toolbox.distcomp.mjs.core.task.remote.SerializableResult;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The inverse of a {@link RemoteWorker}. This interface is used to represent a registration server
 * so that a remote worker can notify the server that it has finished executing a task and is now
 * ready to execute some more. Additionally, a remote worker can use this proxy to notify the server
 * of other things like the fact that it has been stopped or that it can no longer do any work.
 *
 * <p>This class is called from the other side of the network.
 * The worker registration server is not itself a Remote, but some kind of server wrapper around it is.</p>
 *
 */
public interface RemoteWorkerListener extends Remote {

    /**
     * Called by a remote worker in order to inform the registration server that it is ready to execute
     * another task.
     *
     * <p>The implementation should return immediately.
     *
     * @throws RemoteException if the remote invocation fails
     */
    void remoteWorkerReady() throws RemoteException;

    /**
     * Called by a remote worker in order to notify the registration server that it has finished
     * execution of some task and passes the result.
     *
     * <p>The implementation should return immediately.
     *
     * @param result the result of the execution
     * @throws RemoteException if the remote invocation fails
     */
    void remoteExecutionFinished(SerializableResult result) throws RemoteException;

    /**
     * Called by a remote worker in order to notify the registration server that its execution of some
     * task has failed and in some cases also passes a failure message.
     *
     * <p>The implementation should return immediately.
     *
     * @param failureMessage a message regarding the failed task - a notification for the user
     * @throws RemoteException if the remote invocation fails
     */
    void remoteExecutionFailed(String failureMessage) throws RemoteException;

    /**
     * If a {@link RemoteWorker} enters an unrecoverable state then it must call this method in order
     * to notify the registration server that it has stopped. The registration server can then clean
     * up any resources held for this remote worker.
     *
     * <p>The implementation should return immediately.
     *
     * @throws RemoteException if the remote invocation fails
     */
    void remoteWorkerStopped() throws RemoteException;

    /**
     * Sends a heartbeat to the remote worker registration server indicating that a remote worker is
     * still connected. If this remote worker proxy is no longer valid then this method may throw
     * {@link java.rmi.NoSuchObjectException}.
     *
     * @return number of milliseconds after which the next heartbeat is due
     * @throws RemoteException if the remote invocation fails
     */
    long remoteWorkerHeartbeat() throws RemoteException;
}
