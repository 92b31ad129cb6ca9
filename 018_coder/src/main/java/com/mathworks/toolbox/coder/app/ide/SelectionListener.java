package com.mathworks.toolbox.coder.app.ide;

import java.util.EventListener;

/**
 * Listener interface for a {@link Selector}. The type of the selection
 * event can be retrieved using the {@link SelectionEvent#getEventType()}
 * method. Alternatively, clients may use the {@link SelectionAdapter} base
 * class and override the appropriate <code>on<i>XXX</i>Selected</code> method.
 */
public interface SelectionListener extends EventListener {
    /**
     * Trigger an event on the listener.
     *
     * @param event the selection event
     */
    public void selectionChanged(SelectionEvent event);
}
