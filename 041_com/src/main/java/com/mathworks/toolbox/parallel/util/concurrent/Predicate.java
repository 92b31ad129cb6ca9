package com.mathworks.toolbox.parallel.util.concurrent;

/**
 * Tested only while the owning lock is held, before every wait and after every wakeup.
 */
public interface Predicate {
    /**
     * Test whether the predicate is true or not.
     */
    boolean test();
}
