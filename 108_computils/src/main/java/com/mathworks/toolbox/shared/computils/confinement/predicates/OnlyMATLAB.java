package com.mathworks.toolbox.shared.computils.confinement.predicates;

import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;

/**
 * Enforce a constraint that the current thread must be the MATLAB thread when the encompassing
 * method is accessed.
 * 
 */
public class OnlyMATLAB implements ThreadPredicate
{

    /**
     * {@inheritDoc}
     */
    public boolean evaluate(Thread thread)
    {
        // Exact, case-sensitive name equality, unlike the prefix match used by the EDT predicates.
        return thread.getName().equals(ThreadUtils.getMATLABThreadName());
    }

}
