package com.mathworks.cmlink.management.registration;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/* Stand-in for the host's source-control link library (not in any part): the installed adapter factories whose system holds a sandbox at a folder. */
public final class CMAdapterFactoryListUtil {

    private CMAdapterFactoryListUtil() {
    }

    public static Collection<InternalCMAdapterFactory> findAllFactoriesForDirectory(File directory) {
        Collection<InternalCMAdapterFactory> factories = new ArrayList<>();
        for (InternalCMAdapterFactory factory : SingletonCMAdapterFactoryList.getInstance().getFactories()) {
            if (factory.isDirSandboxForThisAdapter(directory)) {
                factories.add(factory);
            }
        }
        return factories;
    }
}
