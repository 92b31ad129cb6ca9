/*
 * Pairs a shallow copy of a JobInfo with a DataStore proxy, so job settings and store travel
 * together.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;

public class JobInfoForCreation extends JobInfo
{
    private DataStore fProxy;
    
    public JobInfoForCreation(final DataStore proxy, final JobInfo jobInfo) {
        super(jobInfo);
        fProxy = proxy;
    }

    public DataStore getProxy() {
        return fProxy;
    }
    
}
