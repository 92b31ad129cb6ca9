package com.mathworks.util;

/*
 * Stand-in for the host library interface com.mathworks.util.Converter (not in any part).
 * Called members only: turns one value into another.
 */
public interface Converter<F, T> {
    T convert(F from);
}
