/*
 * Represents one component inside a file as an impact vertex and decides which of the file's edges
 * in a dependency graph belong to that component. Edge queries fetch every edge at the enclosing
 * file vertex. An edge is kept when its component at this end is absent, equals this component,
 * or, for a file accepted by SimulinkPredicate, is an ancestor or descendant path of it. Equality
 * and hashing follow the component alone.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.impact.vertex;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyComponent;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.ImpactVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.util.SimulinkPredicate;
import com.mathworks.toolbox.slproject.project.util.graph.graph.Graph;

import java.util.Collection;

public class DependencyComponentImpactVertex implements ImpactVertex
{
   private final DependencyComponent fComponent;

   /**
    * This is computed once in the constructor. A non-file vertex is never treated as Simulink,
    * which turns off the path matching in EdgeFilter.
    */
   private final boolean fIsSimulinkObject;

   private static final SimulinkPredicate PREDICATE = new SimulinkPredicate();

   public DependencyComponentImpactVertex(final DependencyComponent component)
   {
      fComponent = component;

      final DependencyVertex vertex = fComponent.getVertex();
      fIsSimulinkObject = vertex.isFile() && PREDICATE.evaluate(vertex.getFile());
   }

   public boolean equals(final Object obj)
   {
      // An instance is never equal to a DependencyVertexImpactVertex, even one that wraps the same
      // file vertex.
      return obj instanceof DependencyComponentImpactVertex && equals((DependencyComponentImpactVertex) obj);
   }

   public boolean equals(final DependencyComponentImpactVertex other)
   {
      return fComponent.equals(other.fComponent);
   }

   public int hashCode()
   {
      return fComponent.hashCode();
   }

   public String toString()
   {
      return fComponent.toString();
   }

   public Collection<DependencyEdge> getUpstreamEdgesIn(final Graph<DependencyVertex, DependencyEdge> delegate)
   {
      return ListTransformer.transform(delegate.getUpstreamEdges(getVertex()), new EdgeFilter()
      {
         DependencyComponent getComponentToCheck(final DependencyEdge element)
         {
            // For incoming edges, the component at the downstream end is the one that touches this
            // vertex.
            return element.getDownstreamComponent();
         }
      });
   }

   public Collection<DependencyEdge> getDownstreamEdgesIn(final Graph<DependencyVertex, DependencyEdge> delegate)
   {
      return ListTransformer.transform(delegate.getDownstreamEdges(getVertex()), new EdgeFilter()
      {
         DependencyComponent getComponentToCheck(final DependencyEdge element)
         {
            return element.getUpstreamComponent();
         }
      });
   }

   public DependencyVertex getVertex()
   {
      return fComponent.getVertex();
   }

   public DependencyComponent getComponent()
   {
      return fComponent;
   }

   public String getName()
   {
      return getComponent().getName();
   }

   private abstract class EdgeFilter extends SafeListFilter<DependencyEdge>
   {
      abstract DependencyComponent getComponentToCheck(DependencyEdge element);

      public boolean accept(final DependencyEdge edge)
      {
         final DependencyComponent componentToCheck = getComponentToCheck(edge);

         // A null component means the edge is recorded against the whole file, so it is kept for
         // every component of that file.
         return componentToCheck == null || componentToCheck.equals(fComponent) || isARelatedPathInASimulinkObject(componentToCheck);
      }

      private boolean isARelatedPathInASimulinkObject(final DependencyComponent componentToCheck)
      {
         return fIsSimulinkObject &&
               (isSuperComponent(componentToCheck, fComponent) || isSuperComponent(fComponent, componentToCheck));
      }
   }

   private static boolean isSuperComponent(final DependencyComponent delegateComponent,
                                           final DependencyComponent edgeComponent)
   {
      // The trailing slash stops sibling names from matching. With "m/a" as the first path,
      // "m/a/b" matches, but "m/ab" does not, and neither does "m/a" itself.
      return edgeComponent.getPath().startsWith(delegateComponent.getPath() + "/");
   }
}
