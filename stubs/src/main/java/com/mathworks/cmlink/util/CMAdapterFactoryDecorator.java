package com.mathworks.cmlink.util;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

/* Stand-in for the host's source-control link library (not in any part): an adapter factory that wraps another one. */
public abstract class CMAdapterFactoryDecorator implements InternalCMAdapterFactory {

    private final InternalCMAdapterFactory fDelegate;

    protected CMAdapterFactoryDecorator(InternalCMAdapterFactory delegate) {
        fDelegate = delegate;
    }

    public static Class<?> getBaseClass(InternalCMAdapterFactory factory) {
        InternalCMAdapterFactory current = factory;
        while (current instanceof CMAdapterFactoryDecorator) {
            current = ((CMAdapterFactoryDecorator) current).fDelegate;
        }
        return current.getClass();
    }
}
