package com.mathworks.toolbox.slproject.extensions.dependency.impact;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyComponent;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.project.util.graph.graph.Graph;

import java.util.Collection;

/**
 * A vertex in an ImpactGraph. This adjusts the granularity of the raw dependency vertices to the granularity of a
 * particular part of a file with respect to the impact step. For example, if the impact analysis focuses on a specific
 * component of a Simulink model, the impact vertex at this level of detail would be represented by this component. If,
 * however, no such specific component were analysed in this way, the query on upstream or downstream edges or vertices
 * to a raw DependencyVertex should be passed, and that vertex will instead be represented in the ImpactGraph.
 */
public interface ImpactVertex
{
   /**
    * Get the collection of edges incoming to this ImpactVertex that derive from the passed dependency graph. The
    * edges' downstream vertices must be equal to or related to this ImpactVertex.
    *
    * @param delegate The dependency graph to query the incoming edges from.
    * @return The incoming edges to this ImpactVertex that derive from the passed dependency graph.
    */
   Collection<DependencyEdge> getUpstreamEdgesIn(Graph<DependencyVertex,DependencyEdge> delegate);

   /**
    * Get the collection of edges outgoing from this ImpactVertex that derive from the passed dependency graph. The
    * edges' upstream vertices must be equal to or related to this ImpactVertex.
    *
    * @param delegate The dependency graph to query the outgoing edges from.
    * @return The outgoing edges to this ImpactVertex that derive from the passed dependency graph.
    */
   Collection<DependencyEdge> getDownstreamEdgesIn(Graph<DependencyVertex,DependencyEdge> delegate);

   /**
    * @return The underlying DependencyVertex of the file that is being represented by this ImpactVertex.
    */
   DependencyVertex getVertex();

   /**
    * Get the underlying DependencyComponent of the part of the file represented by this ImpactVertex. This may be null
    * if this ImpactVertex represents a file instead.
    *
    * @return The underlying DependencyComponent for the part of the file represented by this ImpactVertex.
    */
   DependencyComponent getComponent();

   /**
    * @return A descriptive name of this ImpactVertex.
    */
   String getName();
}
