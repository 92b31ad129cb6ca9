/*
 * Represents a whole file vertex in the impact graph, with no component, and passes edge queries
 * straight to the dependency graph.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.impact.vertex;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyComponent;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.ImpactVertex;
import com.mathworks.toolbox.slproject.project.util.graph.graph.Graph;

import java.util.Collection;

/**
 * A direct implementation of ImpactVertex that wraps around a DependencyVertex.
 *
 * @see com.mathworks.toolbox.slproject.extensions.dependency.impact.ImpactVertex
 */
public class DependencyVertexImpactVertex implements ImpactVertex
{
   private final DependencyVertex fVertex;

   public DependencyVertexImpactVertex(final DependencyVertex vertex)
   {
      fVertex = vertex;
   }

   public boolean equals(final Object obj)
   {
      return obj instanceof DependencyVertexImpactVertex && equals((DependencyVertexImpactVertex) obj);
   }

   public boolean equals(final DependencyVertexImpactVertex other)
   {
      // Equality and hashCode follow the wrapped vertex, so separately created wrappers of one
      // vertex merge in the hash sets built by ImpactGraph and ImpactGraphUtils.
      return fVertex.equals(other.fVertex);
   }

   public int hashCode()
   {
      return fVertex.hashCode();
   }

   public String toString()
   {
      return fVertex.toString();
   }

   public DependencyVertex getVertex()
   {
      return fVertex;
   }

   public DependencyComponent getComponent()
   {
      // A null component marks this vertex as file-level, as the ImpactVertex contract allows.
      return null;
   }

   public String getName()
   {
      return fVertex.getName();
   }

   public Collection<DependencyEdge> getUpstreamEdgesIn(final Graph<DependencyVertex, DependencyEdge> delegate)
   {
      // No filtering is done here, so every edge entering the file is returned, including edges
      // that name a specific downstream component.
      return delegate.getUpstreamEdges(getVertex());
   }

   public Collection<DependencyEdge> getDownstreamEdgesIn(final Graph<DependencyVertex, DependencyEdge> delegate)
   {
      return delegate.getDownstreamEdges(getVertex());
   }
}
