/*
 * Forwards every GraphManager call, including dispose, unchanged to one manager supplied at
 * construction, so a subclass can override only the calls it wants to alter and inherit the rest.
 */
package com.mathworks.toolbox.slproject.project.util.graph.management;

import com.mathworks.toolbox.slproject.project.util.graph.graph.Graph;
import com.mathworks.toolbox.slproject.project.util.graph.graph.GraphFilter;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.LayoutFactory;

import java.awt.geom.Point2D;
import java.util.Map;

/**
 * Class which allows decoration of a single {@link GraphManager} instance.
 * <p>
 * This class implements all the methods of the graph manager interface
 * delegating to a wrapped object.
 * </p>
 */
public class GraphManagerDecorator<V,E> implements GraphManager<V,E> {
    /**
     * The wrapped manager that receives every call; it is set once in the constructor and never
     * replaced, so all graph, layout and selection state lives in it rather than in the decorator.
     */
    private final GraphManager<V,E> fGraphManager;
    
    /**
     * Protected, so decorators are created through subclasses or same-package code; the manager is
     * stored as given with no null check, so a null manager only fails with a NullPointerException
     * on the first forwarded call.
     */
    protected GraphManagerDecorator(GraphManager<V,E> manager) {
        fGraphManager = manager;
    }
    
    @Override
    public void setGraph(Graph<V,E> graph) {
        fGraphManager.setGraph(graph);
    }
    
    @Override
    public void setFilter(GraphFilter<Graph<V, E>> filter) {
        fGraphManager.setFilter(filter);
    }
    
    @Override
    public LayoutFactory getLayout() {
        return fGraphManager.getLayout();
    }
    
    @Override
    public void setLayout(LayoutFactory factory) {
        fGraphManager.setLayout(factory);
    }
    
    @Override
    public Map<V,Point2D> getLocations() {
        return fGraphManager.getLocations();
    }
    
    @Override
    public void setLocations(Map<V,Point2D> locations) {
        fGraphManager.setLocations(locations);
    }
    
    @Override
    public Map<V,Integer> getExpansionHeights() {
        return fGraphManager.getExpansionHeights();
    }
    
    @Override
    public void setExpansionHeights(Map<V,Integer> heights) {
        fGraphManager.setExpansionHeights(heights);
    }
    
    @Override
    public SelectionModel<V> getSelectionModel() {
        return fGraphManager.getSelectionModel();
    }
    
    /**
     * Disposal is passed on, so disposing the decorator also disposes the wrapped manager, and any
     * other holder of that manager sees it disposed too.
     */
    @Override
    public void dispose() {
        fGraphManager.dispose();
    }
}
