/*
 * Keeps two listener lists and runs a callback over them, high-priority listeners first, so other
 * decorators can broadcast store events through runOnEachListener.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.implementations;

import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.util.collections.CopyOnWriteList;

import java.util.Collection;

import org.apache.commons.collections15.Closure;

public class EventBroadCastingProjectStore extends ProjectStoreDecorator
{
    private final Collection<ProjectStore.Listener> fListeners = new CopyOnWriteList();
    private final Collection<ProjectStore.Listener> fPriorityListeners = new CopyOnWriteList();

    public EventBroadCastingProjectStore(HierarchicalProjectStore projectStore)
    {
        super(projectStore);
    }

    public void addListener(Listener listener)
    {
        // The list is chosen from isHighPriority at add time, and removeListener checks it again,
        // so a listener must give the same answer both times to be found.
        if (listener.isHighPriority())
        {
            fPriorityListeners.add(listener);
        }
        else
        {
            fListeners.add(listener);
        }

    }

    public void removeListener(Listener listener)
    {
        if (listener.isHighPriority())
        {
            fPriorityListeners.remove(listener);
        }
        else
        {
            fListeners.remove(listener);
        }
    }

    /**
     * Every high-priority listener receives the callback before any ordinary one; an exception
     * from a callback stops the loop.
     */
    public void runOnEachListener(Closure<Listener> function)
    {
        for (Listener listener : fPriorityListeners)
        {
            function.execute(listener);
        }
        for (Listener listener : fListeners)
        {
            function.execute(listener);
        }
    }
}
