/*
 * Presents a graph of DependencyVertex objects as a graph of ImpactVertex objects, while keeping
 * the delegate's DependencyEdge objects unchanged. Each edge query is passed to the ImpactVertex
 * itself, which picks its matching edges out of the delegate. Each edge end is turned back into a
 * vertex by checking whether the edge names a component at that end. Vertex queries are built from
 * the edge queries, so the two always agree, and every returned collection is wrapped as
 * unmodifiable.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.impact;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyComponent;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.vertex.DependencyComponentImpactVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.vertex.DependencyVertexImpactVertex;
import com.mathworks.toolbox.slproject.project.util.graph.graph.Graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.apache.commons.collections15.Factory;

/**
 * An immutable wrapper around a dependency graph that exposes the dependencies of files as ImpactVertex objects, as
 * opposed to components or DependencyVertex objects.
 */
public class ImpactGraph implements Graph<ImpactVertex,DependencyEdge>
{
   /**
    * The wrapped graph is never changed here, and every result is derived from it again on each
    * call.
    */
   private final Graph<DependencyVertex, DependencyEdge> fDelegate;

   public ImpactGraph(final Graph<DependencyVertex, DependencyEdge> delegate)
   {
      fDelegate = delegate;
   }

   public Collection<DependencyEdge> getAllEdges()
   {
      return Collections.unmodifiableCollection(fDelegate.getAllEdges());
   }

   public Collection<ImpactVertex> getAllVertices()
   {
      // Each delegate vertex becomes a file-level DependencyVertexImpactVertex, so component-level
      // vertices never appear in this collection.
      return Collections.unmodifiableCollection(ImpactGraphUtils.createFromDependencyVertices(fDelegate.getAllVertices()));
   }

   public Collection<DependencyEdge> getUpstreamEdges(final ImpactVertex vertex)
   {
      return Collections.unmodifiableCollection(vertex.getUpstreamEdgesIn(fDelegate));
   }

   public Collection<DependencyEdge> getDownstreamEdges(final ImpactVertex vertex)
   {
      return Collections.unmodifiableCollection(vertex.getDownstreamEdgesIn(fDelegate));
   }

   public ImpactVertex getUpstreamVertex(final DependencyEdge edge)
   {
      final DependencyComponent upstreamComponent = edge.getUpstreamComponent();

      // An edge that names a component at its upstream end yields a component vertex; otherwise
      // the delegate's file vertex is wrapped. A new wrapper is made on each call, so results
      // compare equal by their wrapped object, not by identity.
      return upstreamComponent == null ?
             new DependencyVertexImpactVertex(fDelegate.getUpstreamVertex(edge)) :
             new DependencyComponentImpactVertex(upstreamComponent);
   }


   public ImpactVertex getDownstreamVertex(final DependencyEdge edge)
   {
      final DependencyComponent downstreamComponent = edge.getDownstreamComponent();

      return downstreamComponent == null ?
             new DependencyVertexImpactVertex(fDelegate.getDownstreamVertex(edge)) :
             new DependencyComponentImpactVertex(downstreamComponent);
   }

   public Collection<ImpactVertex> getUpstreamVertices(final ImpactVertex vertex)
   {
      // Several edges can share one upstream end. Because the wrappers compare by their wrapped
      // component or vertex, collecting them into a HashSet keeps that end only once.
      return transformFilterDuplicatesAndMakeImmutable(getUpstreamEdges(vertex), new SafeTransformer<DependencyEdge, ImpactVertex>()
      {
         public ImpactVertex transform(final DependencyEdge element)
         {
            return getUpstreamVertex(element);
         }
      });
   }

   public Collection<ImpactVertex> getDownstreamVertices(final ImpactVertex vertex)
   {
      return transformFilterDuplicatesAndMakeImmutable(getDownstreamEdges(vertex), new SafeTransformer<DependencyEdge, ImpactVertex>()
      {
         public ImpactVertex transform(final DependencyEdge element)
         {
            return getDownstreamVertex(element);
         }
      });
   }

   public Collection<DependencyEdge> findEdges(final ImpactVertex from, final ImpactVertex to)
   {
      // The edges are copied into a new list so that retainAll cannot alter the collection
      // returned for the vertex. What remains is the edges that leave from and also enter to,
      // compared by DependencyEdge equality.
      final Collection<DependencyEdge> downstreamEdges = new ArrayList<DependencyEdge>(getDownstreamEdges(from));
      downstreamEdges.retainAll(getUpstreamEdges(to));

      return Collections.unmodifiableCollection(downstreamEdges);
   }

   private static <T, U> Collection<U> transformFilterDuplicatesAndMakeImmutable(
         final Iterable<T> toTransform, final SafeTransformer<T, U> transformer)
   {
      // Unlike the matching helper in ImpactGraphUtils, this one also wraps the set as
      // unmodifiable; the set keeps no order.
      return Collections.unmodifiableCollection(ListTransformer.transformWithFactory(toTransform, transformer,
            new Factory<Collection<U>>()
            {
               public Collection<U> create()
               {
                  return new HashSet<U>();
               }
            }));
   }
}
