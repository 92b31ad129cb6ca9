package com.mathworks.toolbox.shared.computils;

import java.util.Map;

/**
 * Tracks a set of objects and reports what changed since the last call to snapshot. Failures use
 * the checked exception type E.
 */
public interface ChangeDetector<T, E extends Exception> {

    /**
     * The kind of change recorded against each object in the map from getChanges.
     */
    public enum ChangeType {
        ADDED, DELETED, CHANGED
    }

    /**
     * Snapshot the current state of the set of objects this change detector is tracking.
     * 
     * @throws E
     *             on error.
     */
    void snapshot() throws E;

    /**
     * Returns a map of the changes that have occurred to the tracked objects, each keyed object
     * mapped to its {@link ChangeType}.
     * 
     * @return a map of changes.
     * @throws E on error.
     */
    Map<T, ChangeType> getChanges() throws E;

}
