package com.mathworks.util;

import java.util.Collection;

/*
 * Stand-in for the host library interface com.mathworks.util.ImplementorsCache (not in any part):
 * what ImplementorsCacheFactory.getInstance() hands out. Called members only.
 */
public interface ImplementorsCache {
    <T> Collection<T> getImplementors(Class<T> type);
}
