package com.mathworks.toolbox.cmlinkutils.searching.provider;

import com.mathworks.util.Disposable;

import java.util.Collection;

import org.apache.commons.collections15.Factory;

/**
 * A SearchProvider provides a Collection of objects to work through.
 */
public interface SearchProvider<T> extends Factory<Collection<T>>, Disposable {
    /**
     * Adds a listener
     *
     * @param listener to notify of updates to the contents of {@code this}
     */
    void addListener(Listener listener);

    /**
     * Removes the supplied listener.
     *
     * @param listener to stop receiving updates on.
     */
    void removeListener(Listener listener);

    /**
     * Observer of changes to the provider's contents.
     */
    interface Listener {
        /**
         * Notification when the contents of {@code this} have been updated.
         */
        void contentsUpdated();
    }

    /**
     * @return the current size of the search provider.
     */
    int getSize();
}
