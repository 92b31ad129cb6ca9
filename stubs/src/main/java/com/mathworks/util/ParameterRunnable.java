package com.mathworks.util;

/*
 * Stand-in for the host's util library (com.mathworks.util.ParameterRunnable), not served by any
 * registry: code that runs with one argument.
 */
public interface ParameterRunnable<T> {
    void run(T value);
}
