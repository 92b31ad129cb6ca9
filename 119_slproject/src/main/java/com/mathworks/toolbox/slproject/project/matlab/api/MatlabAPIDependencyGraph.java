/*
 * Turns a DependencyGraph into flat arrays that MATLAB can read. File paths are sorted to form the
 * vertex names, and each edge becomes a six-column int row. The columns point into the vertex list
 * and into four lookup tables: upstream components, downstream components, reference types and
 * relationship types. Each table hands out the next 1-based index the first time a key is looked
 * up. Its keys, read back in insertion order, then give the names behind those indices. All the
 * work happens in the constructor, and the getters return the stored arrays.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyComponent;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.map.LazyMap;

public class MatlabAPIDependencyGraph
{
   private final char[][] fNames;
   private final int[][] fEdges;
   private final char[][] fUpComponents;
   private final char[][] fDownComponents;
   private final char[][] fEdgeTypes;
   private final char[][] fRelationshipTypes;

   // The file list is sorted so that each file's position gives its 1-based vertex index.
   public MatlabAPIDependencyGraph(DependencyGraph graph)
   {
      final List<File> files = new ArrayList<File>(graph.getAllFiles());
      Collections.sort(files);
      final int numberOfFiles = files.size();
      final int numberOfEdges = graph.getAllEdges().size();

      final List<String> names = new ArrayList<String>(numberOfFiles);
      // Sized for every edge in the graph, but only edges that end at a file are filled in, so the
      // array is trimmed to edgeCount afterwards.
      final int[][] edges = new int[numberOfEdges][6];
      int edgeCount = 0; // Note that this _must_ be updated in lock-step with the population of the edges array.
      
      // The unmodifiable wrapper blocks put, but get still reaches the LazyMap, which inserts a
      // missing key; each get below both registers a key and returns its index.
      final Map<String, Integer> upComponents = createIndex();
      final Map<String, Integer> downComponents = createIndex();
      final Map<String, Integer> edgeTypes = createIndex();
      final Map<String, Integer> relationshipTypes = createIndex();
      
      for (int fileIndex = 0; fileIndex < numberOfFiles; ++fileIndex) {
         final File f = files.get(fileIndex);
         names.add(f.getPath());

         final DependencyVertex currentVertex = graph.findVertex(f);
         for (DependencyEdge edge : graph.getDownstreamEdges(currentVertex)) {

            final DependencyVertex downVertex = graph.getDownstreamVertex(edge);
            if (downVertex.isFile()) {
               edges[edgeCount][0] = fileIndex + 1;
               // indexOf is a linear search over the sorted list, and a downstream file that is
               // not in the list gives -1 + 1 = 0.
               edges[edgeCount][1] = files.indexOf(downVertex.getFile()) + 1;
               // A null component is looked up as the empty string, so all null components share a
               // single index.
               edges[edgeCount][2] = upComponents.get(getPath(edge.getUpstreamComponent()));
               edges[edgeCount][3] = downComponents.get(getPath(edge.getDownstreamComponent()));
               edges[edgeCount][4] = edgeTypes.get(edge.getReferenceType().getUUID());
               edges[edgeCount][5] = relationshipTypes.get(edge.getRelationshipType().getUUID());
               ++edgeCount;
            }

         }
      }

      fNames = MatlabAPIUtils.getMatlabString(names);
      // Keeps only the filled rows; copyOf copies the row references, not the rows themselves.
      fEdges = Arrays.copyOf(edges, edgeCount);

      // The LinkedHashMap key order is the order the indices were handed out, so the k-th name
      // here belongs to index k in the edge rows.
      fUpComponents = MatlabAPIUtils.getMatlabString(upComponents.keySet());
      fDownComponents = MatlabAPIUtils.getMatlabString(downComponents.keySet());
      fEdgeTypes = MatlabAPIUtils.getMatlabString(edgeTypes.keySet());
      fRelationshipTypes = MatlabAPIUtils.getMatlabString(relationshipTypes.keySet());
   }

   public char[][] getVertexNames()
   {
      return fNames;
   }

   public int[][] getEdges()
   {
      return fEdges;
   }

   public char[][] getUpstreamComponents()
   {
      return fUpComponents;
   }

   public char[][] getDownstreamComponents()
   {
      return fDownComponents;
   }

   public char[][] getEdgeTypes()
   {
      return fEdgeTypes;
   }

   public char[][] getRelationshipTypes()
   {
      return fRelationshipTypes;
   }

   /**
    * Maps a missing component to "" so that it can still be used as an index key.
    */
   private static String getPath(DependencyComponent component)
   {
      final String result;
      if (component == null) {
         result = "";
      }
      else {
         result = component.getPath();
      }
      return result;
   }

   /**
    * Example: looking up "a", then "b", then "a" again gives 1, 2, 1, because the factory reads
    * the delegate's size before the new key is inserted.
    */
   private static <KeyType> Map<KeyType, Integer> createIndex()
   {
      final Map<KeyType, Integer> delegate = new LinkedHashMap<KeyType, Integer>();
      return Collections.unmodifiableMap(LazyMap.decorate(delegate, new Factory<Integer>()
                                                                    {
                                                                       public Integer create()
                                                                       {
                                                                          return delegate.size() + 1;
                                                                       }
                                                                    }));
   }
}
