/*
 * Maps each transfer key to a set of handlers. It answers whether any handler for a key accepts
 * some content, and it passes content to every handler for that key. Adding and removing run under
 * a lock on the map, while lookups read the concurrent map without it. A key stays in the map only
 * while it has at least one handler.
 */
package com.mathworks.toolbox.slproject.project.util.transfer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class MapBackedTransferRegistry<T> implements TransferRegistry<T> {
    private final ConcurrentMap<Key, Collection<Handler<T>>> fHandlers = new ConcurrentHashMap<>();

    public MapBackedTransferRegistry() {
    }

    public Set<Key> getKeys() {
        // Returns a snapshot, so later add or remove calls don't change a set the caller already
        // holds.
        return new HashSet<Key>(fHandlers.keySet());
    }

    public boolean canTransfer(final Key key,
                               final Collection<T> content) {
        final Collection<Handler<T>> handlers = fHandlers.get(key);
        if (handlers != null) {
            for (final Handler<T> handler : handlers) {
                // Stops at the first handler that accepts the content; an unknown key, with no
                // handler set, gives false.
                if (handler.canTransfer(content)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void transfer(final Key key,
                         final Collection<T> content) {
        final Collection<Handler<T>> handlers = fHandlers.get(key);
        if (handlers != null) {
            for (final Handler<T> handler : handlers) {
                // Every handler registered for the key receives the content, and canTransfer is
                // not consulted here.
                handler.transfer(content);
            }
        }
    }

    public void add(final Key key,
                    final Handler<T> handler) {
        synchronized (fHandlers) {
            if (!fHandlers.containsKey(key)) {
                // The set is copy-on-write, so adding the same handler twice keeps one entry, and
                // transfers that are already running iterate a stable snapshot.
                fHandlers.put(key, new CopyOnWriteArraySet<Handler<T>>());
            }
            fHandlers.get(key).add(handler);
        }
    }

    public void remove(final Key key,
                       final Handler<T> handler) {
        synchronized (fHandlers) {
            final Collection<Handler<T>> handlers = fHandlers.get(key);
            if (handlers != null) {
                handlers.remove(handler);
                if (handlers.isEmpty()) {
                    // Dropping the emptied key keeps getKeys from listing keys that have no
                    // handlers.
                    fHandlers.remove(key);
                }
            }
        }
    }
}
