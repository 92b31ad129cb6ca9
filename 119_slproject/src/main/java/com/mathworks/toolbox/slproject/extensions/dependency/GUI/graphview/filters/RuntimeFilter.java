package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.filters;

import com.mathworks.toolbox.slproject.extensions.dependency.filtering.AbstractDependencyGraphFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;
import com.mathworks.toolbox.slproject.project.util.graph.graph.Graph;

import java.util.ArrayList;
import java.util.Collection;

/**
 * RuntimeFilter
 * For runtime viewfilter:
 * Root nodes are source file vertices
 * Terminal vertices are both runtime and derived files for all runtime relationship
 */
public class RuntimeFilter extends AbstractDependencyGraphFilter
{
    @Override
    public void addVertex(final DependencyGraphBuilder builder,
                          final DependencyGraph source, final DependencyVertex vertexToAdd)
    {

        // A vertex counts as a source here when it has at least one DERIVED upstream edge. Such
        // vertices are left out, and edges that reach them are redirected below.
        if (vertexIsNotSource(vertexToAdd, source))
        {
            builder.addVertex(vertexToAdd);
        }
    }

    @Override
    public void addEdge(final DependencyGraphBuilder builder,
                        final DependencyGraph source, final DependencyEdge edgeToAdd)
    {
        // if edge is derived edge, return
        if (edgeToAdd.getRelationshipType().equals(Types.DERIVED))
        {
            return;
        }
        // if edge type is not in {Types.SOURCE, Types.RUNTIME}, return
        if (hasNotRelationshipSourceOrRuntime(edgeToAdd))
        {
            return;
        }
        // mark whether each endpoint is a source vertex or not
        final DependencyVertex upstreamVertex = source.getUpstreamVertex(edgeToAdd);
        // This uses the same test as addVertex and is made against the unfiltered source graph.
        final boolean isSourceUpstreamVertex = vertexIsSource(upstreamVertex, source);
        final DependencyVertex downstreamVertex = source.getDownstreamVertex(edgeToAdd);
        final boolean isSourceDownstreamVertex = vertexIsSource(downstreamVertex, source);
        // mark whether function calls are involved
        final boolean functionInvolved = edgeToAdd.getReferenceType().getUUID().endsWith("FunctionArgument");

        // An edge from a non-source vertex into a source vertex is dropped.
        if ((!isSourceUpstreamVertex && isSourceDownstreamVertex))
        {
            // U:Derived R:Runtime D:Source
            // derived -runtime-> source
            return;
        }
        else if (isSourceUpstreamVertex && isSourceDownstreamVertex && !functionInvolved)
        {
            // if function call not involved, runtime -> source is redundant
            // S:Source R:Runtime D:Source
            return;
        }
        else if (isSourceUpstreamVertex) // local variable, other runtime
        {
            // in this case, only S-D, S-R, RD
            // handled below by redirecting the edge from the upstream vertex's derived-in sources
        }
        else // not source upstream by default
        {
            // S-D, D-D.
            // return the edge directly
            builder.addEdge(upstreamVertex, downstreamVertex, edgeToAdd);
            // Returning here skips the redirect loop, so this edge is added only once.
            return;
        }

        // for those R-X, add corresponding S-X edges
        for (DependencyEdge e : getDerivedInEdges(upstreamVertex, source))
        {
            // Each DERIVED upstream edge of the upstream vertex yields one edge from that edge's
            // upstream end to the downstream vertex. For example, two DERIVED in-edges give two
            // copies of edgeToAdd, and none give no edge at all.
            builder.addEdge(source.getUpstreamVertex(e), downstreamVertex, edgeToAdd);
        }
    }

    /////////////////////////////////////

    private static boolean vertexIsSource(final DependencyVertex vertex,
                                          Graph<DependencyVertex, DependencyEdge> graph)
    {
        for (DependencyEdge edge : graph.getUpstreamEdges(vertex))
        {
            if (edge.getRelationshipType().equals(Types.DERIVED))
            {
                return true;
            }
        }
        return false;
    }

    private static boolean vertexIsNotSource(final DependencyVertex vertex, Graph<DependencyVertex, DependencyEdge> source)
    {
        return !vertexIsSource(vertex, source);
    }

    /**
     * Returns the DERIVED upstream edges of the vertex in the graph's order. The result is empty
     * when there are none.
     */
    private static Collection<DependencyEdge> getDerivedInEdges(final DependencyVertex vertex,
                                                                Graph<DependencyVertex, DependencyEdge> graph)
    {
        final Collection<DependencyEdge> upstreamEdges = graph.getUpstreamEdges(vertex);
        final Collection<DependencyEdge> derivedInEdges = new ArrayList<DependencyEdge>();
        for (DependencyEdge e : upstreamEdges)
        {
            if (e.getRelationshipType().equals(Types.DERIVED))
            {
                derivedInEdges.add(e);
            }
        }
        return derivedInEdges;
    }

    /**
     * True for every relationship type other than SOURCE and RUNTIME.
     */
    private static boolean hasNotRelationshipSourceOrRuntime(DependencyEdge edge)
    {
        return !edge.getRelationshipType().equals(Types.SOURCE) && !edge.getRelationshipType().equals(Types.RUNTIME);
    }

}
