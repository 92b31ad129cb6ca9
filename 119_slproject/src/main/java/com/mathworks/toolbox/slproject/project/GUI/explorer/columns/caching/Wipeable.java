package com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching;

import java.util.Collection;

/**
 * The target for the CacheWiper strategies
 * @param <T> The type used to identify entries (filename/label etc)
 */
public interface Wipeable<T> {

    /**
     * Wipe entries from the cache
     *
     * @param entries to remove from cache
     */
    void wipe(Collection<T> entries);

    /**
     * Wipe all entries
     */
    void wipeAllEntries();

}
