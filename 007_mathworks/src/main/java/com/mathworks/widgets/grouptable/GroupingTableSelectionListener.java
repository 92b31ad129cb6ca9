package com.mathworks.widgets.grouptable;

import java.util.List;

/**
 * Interface for notifying interested clients about selection events that have occurred.
 * @param <T> Generic object type
 */
public interface GroupingTableSelectionListener<T> {
    /**
     * Delivers the set of selected items to any interested clients
     * @param argSelection List of objects which represent the current selection
     */
    public void valueChanged(List<T> argSelection);
}
