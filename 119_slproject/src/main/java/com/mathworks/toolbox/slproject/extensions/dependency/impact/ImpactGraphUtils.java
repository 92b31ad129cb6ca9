/*
 * Converts between collections of ImpactVertex and collections of DependencyVertex or
 * DependencyComponent, removing duplicates by collecting into hash sets. It also builds a plain
 * DependencyGraph from a chosen set of impact vertices. That build reduces every chosen vertex to
 * its file vertex and keeps those found in the impact graph, adds them to a builder, then adds the
 * connecting edges between the file vertices of their ends.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.impact;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyComponent;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.vertex.DependencyComponentImpactVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.vertex.DependencyVertexImpactVertex;
import com.mathworks.toolbox.slproject.project.util.graph.graph.GraphUtils;

import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.collections15.Factory;

public class ImpactGraphUtils
{
   public static Collection<ImpactVertex> createFromDependencyVertices(final Collection<DependencyVertex> toTransform)
   {
      return transformAndFilterDuplicates(toTransform, new SafeTransformer<DependencyVertex, ImpactVertex>()
      {
         public ImpactVertex transform(final DependencyVertex element)
         {
            return new DependencyVertexImpactVertex(element);
         }
      });
   }

   public static Collection<ImpactVertex> createFromDependencyComponents(final Collection<DependencyComponent> toTransform)
   {
      return transformAndFilterDuplicates(toTransform, new SafeTransformer<DependencyComponent, ImpactVertex>()
      {
         public ImpactVertex transform(final DependencyComponent element)
         {
            return new DependencyComponentImpactVertex(element);
         }
      });
   }

   /**
    * A component vertex yields the file vertex that holds its component, so two components of one
    * file map to a single DependencyVertex here.
    */
   public static Collection<DependencyVertex> getDependencyVertices(final Collection<ImpactVertex> toTransform)
   {
      return transformAndFilterDuplicates(toTransform, new SafeTransformer<ImpactVertex, DependencyVertex>()
      {
         public DependencyVertex transform(final ImpactVertex element)
         {
            return element.getVertex();
         }
      });
   }

   private static <T, U> Collection<U> transformAndFilterDuplicates(
         final Iterable<T> toTransform, final SafeTransformer<T, U> transformer)
   {
      // The result is a mutable HashSet, so order is lost and elements that are equal by equals
      // and hashCode are kept only once.
      return ListTransformer.transformWithFactory(toTransform, transformer, new Factory<Collection<U>>()
      {
         public Collection<U> create()
         {
            return new HashSet<U>();
         }
      });
   }

   public static DependencyGraph createDependencyGraphFromImpactGraph(final ImpactGraph graph, final Collection<ImpactVertex> vertices)
   {
      final Collection<DependencyEdge> edges = GraphUtils.getAllEdgesConnecting(vertices, graph);
      final Collection<DependencyVertex> filteredVertices = getFilteredDependencyVertices(graph, vertices);

      final DependencyGraphBuilder builder = new DependencyGraphBuilder();

      for (DependencyVertex filteredVertex : filteredVertices)
      {
         builder.addVertex(filteredVertex);
      }

      for (DependencyEdge edge : edges)
      {
         // Edges are keyed by the file vertex of each end, because getVertex returns the file even
         // when the impact graph resolves that end to a component; the edge object itself is
         // passed on unchanged.
         builder.addEdge(graph.getUpstreamVertex(edge).getVertex(), graph.getDownstreamVertex(edge).getVertex(), edge);
      }

      return builder.build();
   }

   private static Collection<DependencyVertex> getFilteredDependencyVertices(final ImpactGraph graph,
                                                                             final Collection<ImpactVertex> vertices)
   {
      // The impact vertices are reduced to file vertices and rewrapped as file-level impact
      // vertices so that GraphUtils.getVerticesInGraph can test them against the graph, then
      // unwrapped again. A component vertex thus contributes its whole file.
      return getDependencyVertices(GraphUtils.getVerticesInGraph(graph,
            createFromDependencyVertices(getDependencyVertices(vertices))));
   }

}
