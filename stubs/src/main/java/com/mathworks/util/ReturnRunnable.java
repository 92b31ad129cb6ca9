package com.mathworks.util;

/*
 * Stand-in for the host's util library (com.mathworks.util.ReturnRunnable), not served by any
 * registry: code that runs and returns a value.
 */
public interface ReturnRunnable<T> {
    T run();
}
