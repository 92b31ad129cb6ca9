package com.mathworks.cmlink.management.pool;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.cache.NullCmStatusCache;
import com.mathworks.cmlink.util.interactor.MonitoringApplicationInteractor;

import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): a provider that gives every folder a cache under no source control. */
public class NullCmStatusCacheProvider implements CmStatusCacheProvider {
    @Override
    public CmStatusCache provideCacheFor(MonitoringApplicationInteractor interactor, File root, boolean isSandboxRoot) {
        return new NullCmStatusCache();
    }
}
