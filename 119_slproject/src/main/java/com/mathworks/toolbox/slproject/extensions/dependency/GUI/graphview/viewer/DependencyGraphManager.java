package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.viewer;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.LayoutFactory;
import com.mathworks.toolbox.slproject.project.util.graph.management.GraphManager;
import com.mathworks.toolbox.slproject.project.util.graph.management.GraphManagerDecorator;

/**
 * Wrapper around the default graph manager.
 *
 * Wraps every layout factory in a {@link DependencyLayoutFactory}.
 *
 */
public class DependencyGraphManager extends
        GraphManagerDecorator<DependencyVertex, DependencyEdge> {

    /**
     * Constructor.
     *
     * @param delegate {@link GraphManager} to delegate to
     */
    public DependencyGraphManager(final GraphManager<DependencyVertex, DependencyEdge> delegate) {
        // The call below dispatches to the override, so the delegate's current factory is wrapped
        // from the start.
        super(delegate);
        setLayout(super.getLayout());
    }

    @Override
    public void setLayout(final LayoutFactory factory) {
        // Every factory set later is wrapped too, with no check for one that is already a
        // DependencyLayoutFactory.
        super.setLayout(new DependencyLayoutFactory(factory));
    }
}
