package com.mathworks.toolbox.slproject.project.util.graph.management;

import java.util.Collection;

/**
 * Model used to provide information on the current and recent graph layout, and update the
 * selected vertices represented in the current layout.
 */
public interface SelectionModel<T> {
    /**
     * Retrieves the full-set of vertices of the most-recent laid out graph.
     * <p>
     * This method can be called on or off the EDT.
     * </p>
     *
     * @return The collection of vertices represented by the most recent laid out graph.
     */
    Collection<T> getVisible();

    /**
     * Retrieves the subset of vertices which are currently selected in the most-recent layout.
     * <p>
     * This method can be called on or off the EDT.
     * </p>
     *
     * @return The collection of selected vertices represented by the most recent laid out graph.
     */
    Collection<T> getSelected();

    /**
     * Updates the set of currently visible vertices with a new selection.
     * <p>
     * Note: Vertices currently represented as selected in the current graph layout but not
     * represented in the new selection will be deselected.
     * </p>
     *
     * @param selection Selected vertices to update the graph.
     */
    void setSelected(Collection<T> selection);
}
