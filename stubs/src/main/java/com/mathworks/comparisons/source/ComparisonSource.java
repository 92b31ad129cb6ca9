/*
 * Stand-in for the host comparison tool's compared item (com.mathworks.comparisons.source.ComparisonSource).
 */
package com.mathworks.comparisons.source;

import java.util.Collection;

public interface ComparisonSource {
    Object getPropertyValue(Object property);

    default boolean hasProperty(Object property) {
        return getPropertyValue(property) != null;
    }

    default Object getPropertyValue(Object property, ComparisonSourcePropertyInfo[] info) {
        return getPropertyValue(property);
    }

    /** The value of a typed property. */
    @SuppressWarnings("unchecked")
    default <T> T getPropertyValue(ComparisonSourceProperty<T> property, ComparisonSourcePropertyInfo[] info) {
        return (T) getPropertyValue((Object) property, info);
    }

    /** Whether the source has every one of the properties. */
    default boolean hasProperties(Collection<? extends ComparisonSourceProperty<?>> properties) {
        for (ComparisonSourceProperty<?> property : properties) {
            if (!hasProperty(property)) {
                return false;
            }
        }
        return true;
    }

    /** Drops what the source has cached; by default it caches nothing. */
    default void refresh() {
    }

    /** Checks again whether the item has unsaved changes; by default it has none. */
    default void refreshDirtyStatus() {
    }

    /**
     * Adds a listener to changes of the item on disk and of its unsaved state; an item that
     * never changes (the default) has nothing to tell it.
     */
    default void addListener(com.mathworks.comparisons.source.impl.ComparisonSourceListener listener) {
    }

    default void removeListener(com.mathworks.comparisons.source.impl.ComparisonSourceListener listener) {
    }

    /** Whether the item has changes not saved yet; by default it has none. */
    default boolean isDirty() {
        return false;
    }

    /** Whether the item changed on disk since it was read; by default it never does. */
    default boolean isOutOfSync() {
        return false;
    }

    /** Reads the item again from disk; by default there is nothing to read again. */
    default void sync() {
    }

    /** Releases what the source holds; by default it holds nothing. */
    default void dispose() {
    }
}
