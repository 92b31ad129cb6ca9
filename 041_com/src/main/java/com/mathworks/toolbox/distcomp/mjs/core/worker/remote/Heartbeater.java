package com.mathworks.toolbox.distcomp.mjs.core.worker.remote;

import java.rmi.RemoteException;

/**
 * Used by {@link RemoteWorkerImpl} together with the {@link RegistrationMaintainer} to keep a
 * registration alive.
 */
public interface Heartbeater {

    /**
     * Sends a heartbeat to the remote worker registration server. If this {@link Heartbeater} is no
     * longer valid then this method will throw {@link java.rmi.NoSuchObjectException}.
     *
     * @return number of milliseconds after which the next heartbeat is due
     * @throws RemoteException if the remote invocation fails
     */
    long heartbeat() throws RemoteException;
}
