package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataInvoker;
import com.mathworks.toolbox.distcomp.mjs.workunit.DistcompAccessLocal;

import java.rmi.RemoteException;

/**
 * This interface defines an endpoint for transmitting LargeData between the JobManager 
 * and MATLAB Parallel Server workers. Each transfer is paired with the remote call
 * to invoke once the data has been transferred.
 */
public interface DataAccessLocal extends DistcompAccessLocal {
    /**
     * Set the LargeDataInvoker on the proxied object.
     * 
     * @param largeDataInvoker A mapping from LargeData to JobManagerLocal data retrieval calls.
     */
    void initLargeDataInvoker(LargeDataInvoker largeDataInvoker);
    
    /**
     * Send the LargeData to be transferred.
     * 
     * @param dataToTransfer Array of LargeData objects to be transferred.
     * 
     * @param operation The remote call to invoke after transferring the LargeData to the server.
     * 
     * @throws com.mathworks.toolbox.distcomp.mjs.MJSException A MJS remote exception occurred (the transfer Accessor did not receive the data properly, or a problem occurred while retrieving large data).
     * @throws java.rmi.RemoteException A network exception occurred.
     */
    void transfer(LargeData[] dataToTransfer, TransferableDataInvocation operation) throws MJSException, RemoteException;
}
