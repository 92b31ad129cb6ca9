package com.mathworks.toolbox.shared.computils.collections.change;

import com.mathworks.util.Pair;

import java.util.Collection;

/**
 * Encapsulates the difference between two collection objects.
 *
 * @param <T> type of the collection items
 */
public interface CollectionDifference<T> {

    /**
     * Get objects that are in the old collection but not the new one.
     * @return objects removed.
     */
    public Collection<T> getDeletions();
    
    /**
     * Get objects that are in the new collection but not the old one.
     * @return objects added.
     */
    public Collection<T> getAdditions();
    
    /**
     * Get modifications made to objects in both collections.
     * @return modifications.
     */
    public Collection<Pair<T,T>> getModifications();
}
