package com.mathworks.toolbox.shared.bigdata.spark;

import java.util.NoSuchElementException;

/**
 * Basic data type representing an optional object.
 * @param <T> Type of the encapsulated object.
 */
public final class Optional<T> {
    private final T fObject;
    
    public Optional(final T object) {
        fObject = object;
    }
    
    /**
     * Returns whether or not this {@code Optional} object encapsulates a non-{@code null} object.
     * @return Whether this {@code Optional} object encapsulates a non-{@code null} object.
     */
    public boolean isPresent() {
        return (fObject != null);
    }

    /**
     * Returns the encapsulated object, if it is non-{@code null}, and throws otherwise.
     * @return The encapsulated object, if it is non-{@code null}.
     * @throws NoSuchElementException if the encapsulated object is {@code null}.
     */
    public T get() {
        if (fObject == null) {
            throw new NoSuchElementException();
        }
        
        return fObject;
    }
}
