package com.mathworks.toolbox.shared.computils.confinement.predicates;

import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;

/**
 * Enforce a constraint that the current thread must be the Event Dispatch Thread when the
 * encompassing method is accessed.
 * 
 */
public class OnlyEDT implements ThreadPredicate
{

    /**
     * {@inheritDoc}
     */
    public boolean evaluate(Thread thread)
    {
        // Prefix match on the thread name: every thread whose name begins with the EDT prefix is
        // accepted.
        return thread.getName().startsWith(ThreadUtils.getEDTThreadNamePrefix());
    }
}
