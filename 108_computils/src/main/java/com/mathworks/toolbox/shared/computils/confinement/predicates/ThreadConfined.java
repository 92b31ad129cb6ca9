package com.mathworks.toolbox.shared.computils.confinement.predicates;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Enforces only that a single thread is used for all calls to a method, constructor or class.
 * 
 */
public class ThreadConfined implements ThreadPredicate
{
    /**
     * Holds the name of the last thread that called evaluate. It stays null until the first call.
     */
    private final AtomicReference<String> fPreviousCallingThreadName = new AtomicReference<String>(
            null);

    /**
     * {@inheritDoc}
     */
    public boolean evaluate(final Thread thread)
    {
        // getAndSet records the current thread even when the check fails. Calls from A, B, B
        // therefore give true, false, true.
        final String previousThreadName = fPreviousCallingThreadName.getAndSet(thread.getName());
        if (previousThreadName != null && !previousThreadName.equals(thread.getName())) {
            return false;
        } else {
            return true;
        }
    }

}
