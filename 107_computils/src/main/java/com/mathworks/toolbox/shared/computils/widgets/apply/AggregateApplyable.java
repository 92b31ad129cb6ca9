/*
 * Combines several Applyable children into one: it reports changes if any child has them, applies
 * each child in turn, and passes on each child's change notice to its own listeners.
 */
package com.mathworks.toolbox.shared.computils.widgets.apply;

import com.mathworks.util.collections.CopyOnWriteList;

import java.util.Collection;

public class AggregateApplyable<E extends Exception>
    extends BroadcastingApplyable<E>
{
    private Collection<Applyable<E>> fApplyables = new CopyOnWriteList<Applyable<E>>();

    public void add(Applyable<E> applyable)
    {
        fApplyables.add(applyable);
        applyable.add(new Applyable.Listener() { public void changed()
            {
                broadcastChange();
            } });
    }

    public boolean hasChanges()
    {
        for(Applyable applyable : fApplyables)
        {
            if(applyable.hasChanges()) return true;
        }
        return false;
    }

    public void apply()
        throws E
    {
        // An exception from one child ends the loop, so children after it are not applied.
        for(Applyable<E> applyable : fApplyables)
        {
            applyable.apply();
        }
    }
}
