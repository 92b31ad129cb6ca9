package com.mathworks.util;

/*
 * Stand-in for the host's util library (com.mathworks.util.Predicate), not served by any registry.
 */
public interface Predicate<T> {
    boolean accept(T value);
}
