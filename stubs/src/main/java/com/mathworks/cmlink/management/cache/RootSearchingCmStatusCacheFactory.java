package com.mathworks.cmlink.management.cache;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.pool.CmStatusCacheProvider;
import com.mathworks.cmlink.management.registration.SingletonCMAdapterFactoryList;
import com.mathworks.cmlink.util.interactor.MonitoringApplicationInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): finds the sandbox root at or above a folder (the nearest folder an installed adapter claims)
   and takes its cache from a provider. */
public class RootSearchingCmStatusCacheFactory {

    private final CmStatusCacheProvider fProvider;
    private final MonitoringApplicationInteractor fInteractor;

    public RootSearchingCmStatusCacheFactory(CmStatusCacheProvider provider, MonitoringApplicationInteractor interactor) {
        fProvider = provider;
        fInteractor = interactor;
    }

    public CmStatusCache provideCacheFor(File folder) throws ConfigurationManagementException {
        return provideCacheFor(folder, true);
    }

    public CmStatusCache provideCacheFor(File folder, boolean searchParents) throws ConfigurationManagementException {
        for (File dir = folder.getAbsoluteFile(); dir != null; dir = searchParents ? dir.getParentFile() : null) {
            for (InternalCMAdapterFactory factory : SingletonCMAdapterFactoryList.getInstance().getFactories()) {
                if (factory.isDirSandboxForThisAdapter(dir)) {
                    return fProvider.provideCacheFor(fInteractor, dir, true);
                }
            }
        }
        return new NullCmStatusCache();
    }
}
