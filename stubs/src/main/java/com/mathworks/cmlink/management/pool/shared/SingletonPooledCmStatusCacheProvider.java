package com.mathworks.cmlink.management.pool.shared;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.AsynchronousCmStatusCache;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.cache.NullCmStatusCache;
import com.mathworks.cmlink.management.pool.CmStatusCacheProvider;
import com.mathworks.cmlink.management.registration.SingletonCMAdapterFactoryList;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.cmlink.util.interactor.MonitoringApplicationInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): gives a sandbox root the status cache of the first installed adapter that claims the folder
   (a cache under no source control when none does). */
public class SingletonPooledCmStatusCacheProvider implements CmStatusCacheProvider {

    private static final SingletonPooledCmStatusCacheProvider INSTANCE = new SingletonPooledCmStatusCacheProvider();

    public static SingletonPooledCmStatusCacheProvider getInstance() {
        return INSTANCE;
    }

    public static CmStatusCacheProvider createNewProvider() {
        return new SingletonPooledCmStatusCacheProvider();
    }

    @Override
    public CmStatusCache provideCacheFor(MonitoringApplicationInteractor interactor, File root, boolean isSandboxRoot) throws ConfigurationManagementException {
        for (InternalCMAdapterFactory factory : SingletonCMAdapterFactoryList.getInstance().getFactories()) {
            if (factory.isDirSandboxForThisAdapter(root)) {
                InternalCMAdapter adapter = factory.getAdapter(root, interactor);
                adapter.connect();
                return new AsynchronousCmStatusCache(new EventBroadcastingCMAdapter(adapter, interactor.getStatusBroadcaster()), root);
            }
        }
        return new NullCmStatusCache();
    }
}
