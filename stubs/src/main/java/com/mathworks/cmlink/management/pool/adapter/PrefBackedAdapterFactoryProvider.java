package com.mathworks.cmlink.management.pool.adapter;

import com.mathworks.cmlink.management.registration.CMAdapterFactoryListUtil;
import com.mathworks.cmlink.management.registration.SingletonCMAdapterFactoryList;
import com.mathworks.cmlink.util.CMAdapterFactoryDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.prefs.CMAdapterPreference;

import java.io.File;
import java.util.Collection;

/*
 * Stand-in for the host's source-control link library (not in any part): the adapter factory for a
 * sandbox folder: the one the adapter preference keeps for the folder, else the first installed
 * factory that claims the folder; null when none does.
 */
public class PrefBackedAdapterFactoryProvider {

    private final CMAdapterPreference fPreference = new CMAdapterPreference();

    public InternalCMAdapterFactory provide(File sandboxRoot) {
        String kept = fPreference.getAdapterClass(sandboxRoot);
        if (kept != null && !CMAdapterPreference.isNoAdapterEntry(kept)) {
            for (InternalCMAdapterFactory factory : SingletonCMAdapterFactoryList.getInstance().getFactories()) {
                if (CMAdapterFactoryDecorator.getBaseClass(factory).getName().equals(kept)) {
                    return factory;
                }
            }
        }
        Collection<InternalCMAdapterFactory> claiming = CMAdapterFactoryListUtil.findAllFactoriesForDirectory(sandboxRoot);
        return claiming.isEmpty() ? null : claiming.iterator().next();
    }
}
