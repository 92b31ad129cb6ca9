package com.mathworks.cmlink.management.pool;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.interactor.MonitoringApplicationInteractor;

import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): hands out the status cache of a sandbox root. */
public interface CmStatusCacheProvider {
    CmStatusCache provideCacheFor(MonitoringApplicationInteractor interactor, File root, boolean isSandboxRoot) throws ConfigurationManagementException;

    default CmStatusCache provideCacheFor(MonitoringApplicationInteractor interactor, File root) throws ConfigurationManagementException {
        return provideCacheFor(interactor, root, true);
    }
}
