package com.mathworks.toolbox.cmlinkutils.types;

import java.util.Collection;

/**
 * Simple interface for a change made to a collection.
 */
public interface Change<T> {
    /**
     * Added and removed items are reported as two separate collections of the same element type.
     */
    Collection<T> getAdded();

    Collection<T> getRemoved();
}
