/*
 * Declares batched calls for work units, inherited by ClientTaskAccess: reads of name, number,
 * state, timeout, times and running duration, plus name and timeout setters, cancel,
 * rerun-or-cancel and destroy. Three members take no IDs. getAccessLocal returns a
 * WorkUnitAccessLocal, and the two data store queries declare NullLargeDataInvokerException
 * instead of CallableExecutionException.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.datastore.NullLargeDataInvokerException;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitInfo;
import com.mathworks.toolbox.distcomp.util.CallableExecutionException;

import java.util.Date;

import net.jini.id.Uuid;

/**
 * Interface that provides access to WorkUnitAccess.
 */
public interface ClientWorkUnitAccess {

     String[] getName(Uuid[] imuuidItems)
     throws CallableExecutionException;

     WorkUnitInfo[] getWorkUnitInfoSmallItems(Uuid[] imuuidItems)
     throws CallableExecutionException;

     WorkUnitInfo[] getWorkUnitInfo(Uuid[] imuuidItems)
     throws CallableExecutionException;

     long[] getTimeout(Uuid[] imuuidItems)
     throws CallableExecutionException;

     long[] getNum(Uuid[] imuuidItems)
     throws CallableExecutionException;

     /**
      * State comes back as an int code, the same kind of value JobManagerClient.getJobs accepts as
      * a filter.
      */
     int[] getState(Uuid[] imuuidItems)
     throws CallableExecutionException;

     Date[] getCreateTime(Uuid[] imuuidItems)
     throws CallableExecutionException;

     Date[] getStartTime(Uuid[] imuuidItems)
     throws CallableExecutionException;

     Date[] getFinishTime(Uuid[] imuuidItems)
     throws CallableExecutionException;

     long[] getRunningDuration(Uuid[] imuuidItems)
     throws CallableExecutionException;

     WorkUnitAccessLocal getAccessLocal();

     long getDataStoreSize()
     throws NullLargeDataInvokerException;

     int getDataStoreExportPort()
     throws NullLargeDataInvokerException;

     void setName(Uuid[] imuuidItems, String[] names)
     throws CallableExecutionException;

     void setTimeout(Uuid[] imuuidItems, long[] timeoutses)
     throws CallableExecutionException;

     /**
      * cancel and rerunOrCancel both take a finishedBys string array next to the IDs, while
      * destroy and ensureDestroyed take the IDs alone.
      */
     void cancel(Uuid[] imuuidItems, String[] finishedBys)
     throws CallableExecutionException;

     void destroy(Uuid[] imuuidItems)
     throws CallableExecutionException;

     void ensureDestroyed(Uuid[] imuuidItems)
     throws CallableExecutionException;

     void rerunOrCancel(Uuid[] imuuidItems, String[] finishedBys)
     throws CallableExecutionException;
    
}
