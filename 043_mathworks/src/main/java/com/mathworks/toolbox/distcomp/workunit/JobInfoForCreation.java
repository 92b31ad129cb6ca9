package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.util.DataStoreProxy;

/**
 * Job information plus the extra item needed for job creation - the proxy to the Data Store.
 * 
 */
public class JobInfoForCreation extends JobInfo {
    private DataStoreProxy fProxy;

    /**
     * jobInfo is copied shallowly through the JobInfo copy constructor. Only the proxy is added on
     * top.
     */
    public JobInfoForCreation(DataStoreProxy proxy, JobInfo jobInfo) {
        super(jobInfo);
        fProxy = proxy;
    }

    /**
     * Returns the data store proxy to be used for the job creation. 
     */
    public DataStoreProxy getProxy() {
        return fProxy;
    }
}
