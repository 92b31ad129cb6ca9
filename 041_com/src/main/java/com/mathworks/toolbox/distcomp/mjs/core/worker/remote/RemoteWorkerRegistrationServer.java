package com.mathworks.toolbox.distcomp.mjs.core.worker.remote;

/**
 * A remote worker's view of a remote worker registration server.
 * This interface is used by the remote worker in order to allow itself to be controlled by the remote worker registration server.
 */
public interface RemoteWorkerRegistrationServer {

    /**
     * Called by a remote worker in order to register with a remote worker registration server.
     * The registration server will then send a message to that worker to execute a task when we have some tasks available for it to execute.
     *
     * @param remoteWorker a proxy back to the remote worker - the registration server will call this object when it wants something done
     * @return a proxy for the remote worker registration server, so that the remote worker can send information to it
     * @throws RegistrationFailedException if registration fails
     * @throws InterruptedException if the thread is interrupted
     */
    RemoteWorkerListener register(final RemoteWorker remoteWorker) throws RegistrationFailedException, InterruptedException;
}
