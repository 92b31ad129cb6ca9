package com.mathworks.toolbox.coder.fixedpoint.config;

import java.util.EventListener;

/**
 * Interface for handlers of bound object lifecycle events.
 */
public interface BoundLifecycleEventListener
    extends EventListener
{
    /**
     * Notify about the event of a bound object disposal.
     * 
     * @param e The lifecycle change.
     */
    void boundObjectDisposed(BoundLifecycleEvent e);
}
