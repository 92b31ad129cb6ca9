package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.viewer;

import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.filters.GraphViewType;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.filters.GraphViewTypes;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.filters.ProjectFilterAdapter;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.filters.RequirementsFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.filters.ToolboxFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.graph.graph.DelegatingGraphFilter;
import com.mathworks.toolbox.slproject.project.util.graph.graph.Graph;
import com.mathworks.toolbox.slproject.project.util.graph.graph.GraphFilter;
import com.mathworks.toolbox.slproject.project.util.graph.management.GraphManager;

/**
 * Helper class containing logic for constructing a set of filters for the JUNG
 * Graph.
 *
 */
public class DependencyFilter {

    private final ProjectManager fProjectManager;
    private final GraphManager<DependencyVertex, DependencyEdge> fGraphManager;

    /** Filter chain used to create the graph */
    private volatile GraphFilter<DependencyGraph> fFilter;

    /** Graph view type to limit the exported dependencies into the graph to */
    private volatile GraphViewType fGraphViewType = GraphViewTypes.DERIVED;

    /**
     * Creates a new {@link DependencyFilter} to handle filters for the Graph.
     *
     * @param projectManager {@link ProjectManager}, must not return null
     * @param graphManager {@link GraphManager}, must not return null
     */
    public DependencyFilter(
            final ProjectManager projectManager,
            final GraphManager<DependencyVertex, DependencyEdge> graphManager) {
        // Must be assigned before setFilter below, which reads fProjectManager. fGraphViewType
        // already holds DERIVED here, since field initialisers run before the constructor body.
        fProjectManager = projectManager;
        fGraphManager = graphManager;

        // Default filter of null
        setFilter(null);
    }

    /**
     * Sets the given {@link Filter} as the filter to apply to the graph.
     *
     * @param filter {@link Filter} to set, null is valid
     */
    public void setFilter(final Filter<DependencyVertex, ProjectManager, ?> filter) {
        // A null filter is still wrapped, so the chain always has an entry at this position.
        fFilter = new ProjectFilterAdapter(fProjectManager, filter);
        updateGraph();
    }

    /**
     * Sets the graph view type to be used by the GraphManager
     *
     * @param graphViewType GraphViewType instance used to generate the graph
     */
    public void setViewType(final GraphViewType graphViewType) {
        // Changing the view type discards any filter set earlier and rebuilds the chain.
        fGraphViewType = graphViewType;
        setFilter(null);
    }

    /**
     * Gets the graph view type.
     *
     * @return {@link GraphViewType} instance used to generate the graph
     */
    public GraphViewType getGraphViewType() {
        // Both fields are volatile, so a value set on one thread is seen by readers on another.
        return fGraphViewType;
    }

    /**
     * Updates the graph manager with the current filter chain and graph view type.
     */
    private void updateGraph() {

        // Create the filter chain
        final DelegatingGraphFilter<DependencyGraph> filter = new DelegatingGraphFilter<DependencyGraph>();
        // Chain order is requirements, toolbox, the user filter, then the view type filter. Every
        // setFilter or setViewType rebuilds the whole chain from new instances.
        filter.add(new RequirementsFilter());
        filter.add(new ToolboxFilter())
                .add(fFilter)
                .add(fGraphViewType.getFilter());

        // Update the graph manager with the filters
        // The manager holds dependency graphs once one is set; before that it holds its own empty graph.
        fGraphManager.setFilter(new GraphFilter<Graph<DependencyVertex, DependencyEdge>>() {
            public Graph<DependencyVertex, DependencyEdge> create(final Graph<DependencyVertex, DependencyEdge> source) {
                return source instanceof DependencyGraph ? filter.create((DependencyGraph) source) : source;
            }
        });
    }
}
