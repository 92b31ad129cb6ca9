/*
 * Base Applyable that keeps a listener list and calls every listener on it when a subclass calls
 * broadcastChange; subclasses supply hasChanges and apply.
 */
package com.mathworks.toolbox.shared.computils.widgets.apply;

import com.mathworks.util.collections.CopyOnWriteList;

public abstract class BroadcastingApplyable<E extends Exception>
    implements Applyable<E>
{
    private final CopyOnWriteList<Listener> fListeners = new CopyOnWriteList<Listener>();

    protected BroadcastingApplyable(){}

    protected void broadcastChange()
    {
        for(Listener listener : fListeners)
        {
            listener.changed();
        }
    }

    // Applyable methods
    public void add(Listener listener)
    {
        fListeners.add(listener);
    }
}
