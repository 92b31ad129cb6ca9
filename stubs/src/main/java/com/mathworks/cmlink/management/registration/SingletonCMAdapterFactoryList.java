package com.mathworks.cmlink.management.registration;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ServiceLoader;

/* Stand-in for the host's source-control link library (not in any part): the source-control adapter factories installed, found on the class path. */
public final class SingletonCMAdapterFactoryList {

    private static final SingletonCMAdapterFactoryList INSTANCE = new SingletonCMAdapterFactoryList();

    private SingletonCMAdapterFactoryList() {
    }

    public static SingletonCMAdapterFactoryList getInstance() {
        return INSTANCE;
    }

    public Collection<InternalCMAdapterFactory> getFactories() {
        Collection<InternalCMAdapterFactory> factories = new ArrayList<>();
        for (InternalCMAdapterFactory factory : ServiceLoader.load(InternalCMAdapterFactory.class)) {
            factories.add(factory);
        }
        return factories;
    }
}
