/*
 * Local access view that adds data store size and export port queries, which can fail without a
 * large-data invoker.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.datastore.NullLargeDataInvokerException;

public interface DistcompAccessLocal extends DistcompAccess {
    long getDataStoreSize() throws NullLargeDataInvokerException;

    int getDataStoreExportPort() throws NullLargeDataInvokerException;
}
