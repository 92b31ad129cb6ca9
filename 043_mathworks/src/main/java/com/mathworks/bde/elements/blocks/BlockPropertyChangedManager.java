package com.mathworks.bde.elements.blocks;

import com.mathworks.bde.diagram.ListenerManager;

import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * This class will manage listeners for any element post property change events.
 */

public class BlockPropertyChangedManager {
    /**
     * Static and created lazily on the first add, so posting or removing before any add does
     * nothing.
     */
    private static ListenerManager<BlockPropertyChangedListener> listeners = null;

    /**
     * Add to the list of listeners to post events to.
     * @param listener The listener to add.
     */
    public static void addEventListener(BlockPropertyChangedListener listener) {
        if (listeners == null) {
            listeners = new ListenerManager<BlockPropertyChangedListener>();
        }
        listeners.addListener(listener);
    }

    /**
     * Remove a listener from the list.
     * @param listener The listener to remove.
     */
    public static void removeEventListener(BlockPropertyChangedListener listener) {
        if (listeners != null) {
            listeners.removeListener(listener);
        }
    }

    /**
     * Call to send the propertyChanged event to all listeners.
     * @param source The element source of the event.
     * @param propertyName The changed property
     */
    public static void postPropertyChangedEvent(Block source, String propertyName) {
        if (listeners != null) {
            Iterator outerIterator = listeners.iterator();
            while (outerIterator.hasNext()) {
                // Entries are cast to WeakReference, so a listener that has already been collected
                // is skipped rather than called.
                WeakReference ref = (WeakReference)outerIterator.next();
                // The event reaches every live listener with the same source and property name.
                if (ref.get() != null) {
                    ((BlockPropertyChangedListener)ref.get()).propertyChanged(source, propertyName);
                }
            }
        }
    }
}
