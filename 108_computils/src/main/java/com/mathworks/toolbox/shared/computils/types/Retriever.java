package com.mathworks.toolbox.shared.computils.types;

/**
 * Hands out a value when asked, so that callers can defer getting it until it is needed.
 */
public interface Retriever<T> {
    T get();
}
