package com.mathworks.toolbox.slproject.project.util.graph.management;

import com.mathworks.toolbox.slproject.project.util.graph.graph.Graph;
import com.mathworks.toolbox.slproject.project.util.graph.graph.GraphFilter;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.LayoutFactory;
import com.mathworks.util.Disposable;

import java.awt.geom.Point2D;
import java.util.Map;

/**
 * API for managing representation of a project dependency graph.
 * <p>
 * This interface imposes no restriction on threading; however, implementations may
 * choose to add restrictions.
 * </p>
 */
public interface GraphManager<V, E> extends Disposable {
    void setGraph(Graph<V, E> graph);

    void setFilter(GraphFilter<Graph<V, E>> filter);

    LayoutFactory getLayout();

    void setLayout(LayoutFactory factory);

    /**
     * The location and expansion-height getters return the same map types their setters accept, so
     * a map read from a getter can be passed back to the matching setter.
     */
    Map<V, Point2D> getLocations();

    void setLocations(Map<V, Point2D> locations);

    Map<V, Integer> getExpansionHeights();

    void setExpansionHeights(Map<V, Integer> expansionHeights);

    SelectionModel<V> getSelectionModel();
}
