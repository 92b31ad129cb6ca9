package com.mathworks.toolbox.shared.computils.confinement.predicates;

import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;

/**
 * Enforce a constraint that the current thread cannot be the Event Dispatch Thread when the
 * encompassing method is accessed.
 * 
 */
public class NotEDT implements ThreadPredicate
{

    /**
     * {@inheritDoc}
     */
    public boolean evaluate(Thread thread)
    {
        // Judged by thread name only. Any thread whose name begins with the EDT prefix counts as
        // the EDT and is rejected.
        return !thread.getName().startsWith(ThreadUtils.getEDTThreadNamePrefix());
    }

}
