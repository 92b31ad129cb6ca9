/*
 * Write operations shared by work units, added to the read-only work-unit queries. The setters and
 * lifecycle calls take arrays of work-unit IDs and may throw RemoteException or MJSException. The
 * two data store queries take no IDs and declare only NullLargeDataInvokerException.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.NullLargeDataInvokerException;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitAccessLocal;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public interface ClientWorkUnitAccess extends ReadOnlyClientWorkUnitAccess {

    /**
     * Returns a local access object rather than an array of values.
     */
    WorkUnitAccessLocal getAccessLocal();

    long getDataStoreSize()
        throws NullLargeDataInvokerException;

    int getDataStoreExportPort()
        throws NullLargeDataInvokerException;


    void setName(Uuid[] workUnit,
                 String[] name) throws RemoteException, MJSException;

    void setTimeout(Uuid[] workUnit,
                 long[] timeout) throws RemoteException, MJSException;

    /**
     * Each cancel call carries an array of error IDs alongside the work-unit IDs, and
     * rerunOrCancel takes the same pair.
     */
    void cancel(Uuid[] workUnit,
                String[] errorID) throws RemoteException, MJSException;

    void destroy(Uuid[] workUnit) throws RemoteException, MJSException;

    void ensureDestroyed(Uuid[] workUnit) throws RemoteException, MJSException;

    void rerunOrCancel(Uuid[] workUnit,
                       String[] errorID) throws RemoteException, MJSException;

}
