package com.mathworks.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ServiceLoader;

/*
 * Stand-in for the host library class com.mathworks.util.ImplementorsCacheFactory (not in any part).
 * Called members only: the implementors of an interface, found with java.util.ServiceLoader.
 */
public final class ImplementorsCacheFactory implements ImplementorsCache {
    private static final ImplementorsCacheFactory INSTANCE = new ImplementorsCacheFactory();

    public static ImplementorsCacheFactory getInstance() {
        return INSTANCE;
    }

    public <T> Collection<T> getImplementors(Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (T t : ServiceLoader.load(type)) {
            result.add(t);
        }
        return result;
    }
}
