package com.mathworks.toolbox.coder.app.ide;

/**
 * Interface for classes which can generate selection events for
 * {@link SelectionListener} objects. The <em>type</em> of the selection
 * is described by the {@link SelectionEvent.EventType} enum.
 */
public interface Selector {
    /**
     * Broadcast a {@link SelectionEvent} to the registered
     * {@link SelectionListener} objects.
     *
     * @param event the selection event to dispatch
     */
    public void select(SelectionEvent event);

    /**
     * Register a {@link SelectionListener} to receive notification of
     * future selection events.
     *
     * @param listener the selection listener to add
     */
    public void addSelectionListener(SelectionListener listener);

    /**
     * Unregister a {@link SelectionListener}.
     *
     * @param listener the selection listener to remove
     */
    public void removeSelectionListener(SelectionListener listener);
}
