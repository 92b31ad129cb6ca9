package com.mathworks.toolbox.shared.computils.confinement.predicates;

/**
 * Enforce no thread-based constraints. This is essentially the same as omitting the annotation
 * altogether.
 * 
 */
public class AnyThread implements ThreadPredicate
{

    /**
     * {@inheritDoc}
     */
    public boolean evaluate(@SuppressWarnings("unused") Thread thread)
    {
        // Accepts every thread, including a null argument, because the argument is never read.
        return true;
    }

}
