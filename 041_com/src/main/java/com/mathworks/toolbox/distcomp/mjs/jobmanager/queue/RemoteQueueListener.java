package com.mathworks.toolbox.distcomp.mjs.jobmanager.queue;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A remote implementation of the {@link QueueListener} interface. Capable of
 * being serialized/deserialized over RMI.
 */
public interface RemoteQueueListener extends QueueListener, Remote {

    /**
     * @throws RemoteException
     *             if an RMI communications error occurs
     * @throws MJSException
     *             if something goes wrong
     */
    @Override
    void queueUpdated() throws RemoteException, MJSException;
}
