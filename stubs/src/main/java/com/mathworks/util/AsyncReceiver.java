package com.mathworks.util;

/*
 * Stand-in for the host's util library (com.mathworks.util.AsyncReceiver), not served by any
 * registry: takes values one at a time; returning false asks the sender to stop.
 */
public interface AsyncReceiver<T> {
    boolean receive(T value);

    /** Called once the sender has sent every value. */
    default void finished() {
    }
}
