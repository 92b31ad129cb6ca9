/*
 * Serializable proxy that implements DataAccessLocal's transfer by handing the LargeData array and
 * the operation's invoke method to the inherited setLargeDataWithRetry. It is built from a
 * resource ID alone, with null passed for the other two superclass arguments, and its refresh hook
 * does nothing.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.DistcompProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.workunit.DistcompAccessProxy;

import java.rmi.RemoteException;

public class DataAccessProxy extends DistcompAccessProxy implements DataAccessLocal {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance.
     */
    public DataAccessProxy(final long resourceID) 
            throws DistcompProxy.SerializeProxyException {
        super(null, resourceID, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateDistcompProxy() {
        // No concept of a stateful resource for DataAccessProxy hence no need to refresh it.
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void transfer(LargeData[] largeData, TransferableDataInvocation operation) throws MJSException, RemoteException {
        // The assert runs only when the JVM has assertions enabled; otherwise an empty array is
        // passed on unchecked.
        assert largeData.length > 0 : "Data transfers should always have data!";
        setLargeDataWithRetry(largeData, operation::invoke);
    }

    
}
