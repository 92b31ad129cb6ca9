package com.mathworks.widgets.grouptable;

import java.util.List;

/**
 * An interface describing a series of group, along with a description
 * of that grouping mode.
 */
public interface GroupingMode<T> {
    /**
     * An human readable name for this grouping mode. It must not contain any
     * HTML content, and will not be escaped for HTML content before being
     * displayed.
     */
    String getName();

    /**
     * A key identifying this grouping mode.
     */
    String getKey();

    /**
     * A method that returns the full set of groups in this grouping mode.
     */
    List<Group<T>> getGroups(final List<T> argItems);
}
