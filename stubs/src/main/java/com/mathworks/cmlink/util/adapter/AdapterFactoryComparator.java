package com.mathworks.cmlink.util.adapter;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.util.Comparator;

/* Stand-in for the host's source-control link library (not in any part): orders adapter factories by name. */
public class AdapterFactoryComparator implements Comparator<InternalCMAdapterFactory> {
    @Override
    public int compare(InternalCMAdapterFactory first, InternalCMAdapterFactory second) {
        return first.getName().compareToIgnoreCase(second.getName());
    }
}
