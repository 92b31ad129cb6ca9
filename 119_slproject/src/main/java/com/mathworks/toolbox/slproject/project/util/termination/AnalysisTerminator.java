/*
 * A poll terminator whose flag is set by terminate and cleared by reset, telling listeners
 * terminated or enabled after each change. The flag is atomic and the listener list copy-on-write,
 * so other threads see the change and listeners may be added or removed during a notification.
 */
package com.mathworks.toolbox.slproject.project.util.termination;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AnalysisTerminator implements ObservablePollTerminator
{
    private final Collection<Listener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicBoolean fIsTerminated = new AtomicBoolean(false);

    public void terminate()
    {
        fIsTerminated.set(true);
        // The flag is set before notifying, so a listener that reads isTerminated sees true.
        listeners.forEach(ObservablePollTerminator.Listener::terminated);
    }

    public boolean isTerminated()
    {
        return fIsTerminated.get();
    }

    public void reset()
    {
        fIsTerminated.set(false);
        listeners.forEach(ObservablePollTerminator.Listener::enabled);
    }

    public void addListener(Listener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(Listener listener)
    {
        listeners.remove(listener);
    }
}
