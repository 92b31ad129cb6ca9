package com.mathworks.toolbox.coder.proj.table;

/**
 * PropertyTableEventListener is an interface which clients can implement to receive change
 * notifications from a {@link PropertyTable}.
 *
 * @see PropertyTableEvent
 */
public interface PropertyTableEventListener {
    /**
     * The {@link PropertyTable} enumerates, via {@link PropertyTableEvent}, different
     * conditions which it communicates to listeners.
     *
     * @param event The property table event.
     */
    public void tableChanged(PropertyTableEvent event);
}
