package com.mathworks.toolbox.cmlinkutils.util;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections15.Factory;

/**
 * Simple Factory implementation that wraps another Factory and allows listeners
 * to be notified when the contents are updated
 *
 * @param <T> The type of object created by this factory.
 */
public class BroadcastingFactory<T> implements Factory<T> {
    /**
     * Copy-on-write lets listeners be added while a broadcast is iterating, without a concurrent
     * modification error.
     */
    private final Collection<Listener> fListeners = new CopyOnWriteArrayList<>();
    private final AtomicReference<Factory<T>> fContents;

    public BroadcastingFactory(Factory<T> initialContents) {
        fContents = new AtomicReference<>(initialContents);
    }

    private void broadcastContentsUpdated() {
        for (Listener l : fListeners) {
            l.contentsUpdated();
        }
    }

    public void addListener(BroadcastingFactory.Listener l) {
        fListeners.add(l);
    }

    public void removeListener(BroadcastingFactory.Listener l) {
        fListeners.remove(l);
    }

    /**
     * Listeners are told only after the new factory is set, so a create() call from a listener
     * already uses it.
     */
    public void updateContents(Factory<T> newContents) {
        fContents.set(newContents);
        broadcastContentsUpdated();
    }

    @Override
    public T create() {
        return fContents.get().create();
    }

    public interface Listener {
        void contentsUpdated();
    }
}
