package com.mathworks.toolbox.coder.proj.table;

/**
 * PropertyTableEvent enumerates events which occur in a {@link PropertyTable}.
 *
 * @see PropertyTableEventListener
 */
public enum PropertyTableEvent {
    /**
     * Paired with EDITING_STOPPED, which follows when the edit ends.
     */
    EDITING_STARTED,
    EDITING_STOPPED;
}
