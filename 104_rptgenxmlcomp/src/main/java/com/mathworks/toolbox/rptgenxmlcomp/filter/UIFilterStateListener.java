package com.mathworks.toolbox.rptgenxmlcomp.filter;

import com.mathworks.comparisons.filter.definitions.FilterDefinition;

import java.util.Collection;

/**
 * Listens to the state of a MutableFilterState. An alternative to PropertyChangeListener.
 */
public interface UIFilterStateListener
{

    /**
     * This event is fired when the applied filters change, which happens when apply-status or definition
     * status of a filter changes
     */

    void appliedFiltersChanged();

    /**
     * This event is fired when a filter is added.
     * The filter may have been added with enabled and/or visible state.
     */
    void added(Collection<FilterDefinition> definitions);

    /**
     * This event is fired when a filter is removed.
     * The filter may have been added with enabled and/or visible state.
     */
    void removed(Collection<FilterDefinition> definitions);
}
