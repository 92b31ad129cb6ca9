package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;

import java.rmi.RemoteException;

/**
 * Callback run against an array of transferable data. It may fail remotely or with MJSException.
 */
public interface TransferableDataInvocation {

    /**
     * Invoke some task on the given transferable data.
     *
     * @throws RemoteException
     * @throws MJSException
     */
    void invoke(TransferableData[] data) throws RemoteException, MJSException;
}
