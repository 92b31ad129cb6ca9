/*
 * Forwards cancel and reset to a wrapped TerminationClient and then to every registered Listener,
 * in the order they were added. Interactor lets both broadcasts share one loop. The delegate is
 * always called first, and an exception from it or from a listener stops the remaining calls.
 */
package com.mathworks.toolbox.cmlinkutils.tasks;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBroadcastingTerminationClient implements TerminationClient
{
    private interface Interactor
    {
        void interact(Listener listener);
    }

    public interface Listener extends TerminationClient
    {
    }

    private final TerminationClient fDelegate;
    /**
     * The list is copy-on-write, so add may run during a broadcast without a
     * ConcurrentModificationException, while the running loop iterates its snapshot. A listener
     * added twice is called twice.
     */
    private final Collection<Listener> fListeners = new CopyOnWriteArrayList<Listener>();

    public EventBroadcastingTerminationClient( TerminationClient delegate)
    {
        fDelegate = delegate;
    }

    public void add( Listener listener)
    {
        fListeners.add(listener);
    }

    @Override
    public void cancel()
    {
        fDelegate.cancel();
        broadcastOnListener(new Interactor() {
            @Override
            public void interact(Listener listener)
            {
                listener.cancel();
            }
        });
    }

    @Override
    public void reset()
    {
        fDelegate.reset();
        broadcastOnListener(new Interactor() {
            @Override
            public void interact(Listener listener)
            {
                listener.reset();
            }
        });
    }

    private void broadcastOnListener(Interactor interactor)
    {
        for (Listener listener : fListeners) {
            interactor.interact(listener);
        }
    }

}
