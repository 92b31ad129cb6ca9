package com.mathworks.toolbox.distcomp.mjs.core.worker.remote;

import com.mathworks.toolbox.distcomp.mjs.core.task.remote.TaskExecutionInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A remote view of a remote worker.
 *
 * <p>This interface is called from the perspective of the remote worker registration server, which is why it
 * contains the {@link #execute} method even though a worker doesn't execute tasks remotely. The
 * thing to keep in mind is that a worker will call {@link
 * RemoteWorkerListener#remoteExecutionFinished} to tell the registration server to call {@link
 * #execute} again - the worker is the executor of the task, but it is being controlled remotely.
 *
 */
public interface RemoteWorker extends Remote {

    /**
     * Called on a remote worker to request that it execute the specified task.
     *
     * <p>The implementation must(?) return immediately.
     *
     * @param info task execution information
     * @throws RemoteException if the remote invocation fails
     */
    void execute(final TaskExecutionInfo info) throws RemoteException;

    /**
     * Called on a remote worker to request that its current task be cancelled.
     *
     * <p>If the worker is not currently executing a task then this method must do nothing.
     *
     * <p>The implementation must(?) return immediately.
     *
     * @throws RemoteException if the remote invocation fails
     */
    void cancelTask() throws RemoteException;

    /**
     * Called on a remote worker to request that it immediately shuts down and cleans up any remaining
     * resources. This method should work even when the worker is executing a task.
     *
     * <p>The implementation must(?) return immediately.
     *
     * @throws RemoteException if the remote invocation fails
     */
    void stop() throws RemoteException;
}
