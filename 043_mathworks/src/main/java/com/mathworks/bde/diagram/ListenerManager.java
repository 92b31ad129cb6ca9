/*
 * Keeps listeners through weak references, so being registered does not by itself keep a listener
 * reachable. Every lookup and every call to iterator first prunes references whose listener has
 * been collected. addListener skips a listener equal to one already held, and removeListener drops
 * the matching reference. Callers receive the references themselves and must check get() for null.
 */
package com.mathworks.bde.diagram;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerManager<E> {
    /**
     * Copy-on-write, so an iteration keeps its snapshot even when listeners are added or removed
     * during it.
     */
    public CopyOnWriteArrayList<WeakReference<E>> listeners = new CopyOnWriteArrayList<WeakReference<E>>();

    public void addListener(final E theListener) {
        //Make sure we won't add the same listener twice.
        if (findReference(theListener) == null) {
            final WeakReference<E> aRef = new WeakReference<E>(theListener);
            listeners.add(aRef);
        }
    }

    public void removeListener(final E theListener) {
        final WeakReference<E> aRef = findReference(theListener);
        listeners.remove(aRef);
    }

    public Iterator<WeakReference<E>> iterator() {
        removeNull();
        return listeners.iterator();
    }

    public void clear() {
        listeners.clear();
    }

    private WeakReference<E> findReference(final E theListener) {
        removeNull();
        for (WeakReference<E> aRef : listeners) {
            if (theListener.equals(aRef.get())) {
                return aRef;
            }
        }
        return null;
    }

    private void removeNull() {
        if (listeners != null) {
            // Walks from the end so that removing an entry does not shift the entries still to be
            // visited.
            for (int i = listeners.size() - 1; i >= 0; --i) {
                WeakReference aRef = listeners.get(i);
                Object listener = aRef.get();
                if (listener == null) {
                    listeners.remove(aRef);
                }
            }
        }
    }
}
