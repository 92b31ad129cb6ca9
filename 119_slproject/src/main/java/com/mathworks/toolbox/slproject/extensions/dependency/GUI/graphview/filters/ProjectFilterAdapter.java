package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.filters;

import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.toolbox.slproject.extensions.dependency.filtering.AbstractDependencyGraphFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.project.ProjectManager;

/**
 * Adapts a Filter<DependencyVertex, ProjectManager, ?> to a GraphFilter<DependencyVertex, DependencyEdge>. If the
 * Filter instance is null then this is transparent.
 */
public class ProjectFilterAdapter extends AbstractDependencyGraphFilter
{
    private final ProjectManager fProjectManager;
    private final Filter<DependencyVertex, ProjectManager, ?> fFilter;

    /**
     * Constructor
     *
     * @param projectManager
     * @param filter
     */
    public ProjectFilterAdapter(final ProjectManager projectManager,
                                final Filter<DependencyVertex, ProjectManager, ?> filter)
    {
        fProjectManager = projectManager;
        fFilter = filter;
    }

    public void addVertex(final DependencyGraphBuilder builder,
                          final DependencyGraph source, final DependencyVertex vertexToAdd)
    {
        // A null filter makes this adapter pass every vertex through unchanged.
        if (fFilter == null || isNotFiltered(vertexToAdd))
        {
            builder.addVertex(vertexToAdd);
        }
    }

    public void addEdge(final DependencyGraphBuilder builder,
                        final DependencyGraph source, final DependencyEdge edgeToAdd)
    {
        final DependencyVertex upstreamVertex = source.getUpstreamVertex(edgeToAdd);
        final DependencyVertex downstreamVertex = source.getDownstreamVertex(edgeToAdd);

        // An edge is kept only when both ends pass the same test that addVertex uses, so the
        // builder is not handed an edge to a vertex that was left out.
        if (fFilter == null || (isNotFiltered(upstreamVertex) && isNotFiltered(downstreamVertex)))
        {
            builder.addEdge(upstreamVertex, downstreamVertex, edgeToAdd);
        }
    }

    //////////////////////////////////////

    private boolean isNotFiltered(final DependencyVertex vertex)
    {
        try
        {
            // A true result from isApplicable means the vertex is kept in the view.
            return fFilter.isApplicable(vertex, fProjectManager);
        }
        catch (Exception e)
        {
            // If we fail to filter the vertex then just return true
            // This way we won't lose any vertices that may have valid connectivity when our filtering fails
            return true;
        }
    }
}
