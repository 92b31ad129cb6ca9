/*
 * Walks a dependency graph from the template's files to find what they need beyond themselves:
 * product vertices become base codes, and file vertices outside the starting set become candidate
 * missing files. All the work happens in the constructor, and the two getters only return its
 * results. filterFalsePositives narrows the candidates by keeping absolute paths only, dropping
 * slxc cache files and dropping any file joined by a DERIVED edge to a starting file.
 */
package com.mathworks.toolbox.slproject.project.templates.nocode;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;

public class TemplateDependencyAnalyzer {
  /**
   * Extensions are compared without the dot and case-sensitively against
   * FilenameUtils.getExtension; for example model.slxc yields slxc and counts as a cache file.
   */
  private static final Collection<String> CACHE_FILE_EXTENSIONS =
      Collections.singletonList("slxc");
  private final Collection<String> fProductBaseCodes = new HashSet<>();
  private final Collection<File> fMissingFiles = new HashSet<>();

  public TemplateDependencyAnalyzer(DependencyGraph dependencyGraph,
      Collection<File> templateFiles) {
    // With no graph or no file list, both result sets stay empty instead of failing.
    if ((dependencyGraph == null) || (templateFiles == null)) {
      return;
    }

    Collection<DependencyVertex> startingVertices =
        GraphUtils.getVertices(dependencyGraph, templateFiles);
    Collection<DependencyVertex> allDownstreamVertices =
        com.mathworks.toolbox.slproject.project.util.graph.graph.GraphUtils
            .getAllDownstreamVertices(dependencyGraph, startingVertices);
    
    Collection<DependencyVertex> downstreamFileVertices = new HashSet<>();
    for (DependencyVertex vertex : allDownstreamVertices) {
      // Vertices that are neither files nor products are ignored.
      if (vertex.isFile()) {
        downstreamFileVertices.add(vertex);
      } else if (vertex.getType() == Types.PRODUCT) {
        fProductBaseCodes.add(getBaseCodeFromVertex(vertex));
      }
    }

    // Remove the files from the starting set from the result
    downstreamFileVertices.removeAll(startingVertices);

    Collection<DependencyVertex> missingFiles = filterFalsePositives(
      downstreamFileVertices, startingVertices, dependencyGraph);
    
    // The result fields are HashSets, so a file reached through several paths is reported once.
    fMissingFiles.addAll(missingFiles.stream()
        .map(DependencyVertex::getFile)
        .collect(Collectors.toList()));
  }

  private Collection<DependencyVertex> filterFalsePositives(
      Collection<DependencyVertex> downStreamVertices,
      Collection<DependencyVertex> startingVertices,
      DependencyGraph dependencyGraph) {
    return downStreamVertices.stream()
        // Keep only files with absolute paths
        .filter(TemplateDependencyAnalyzer::hasAbsolutePath)

        // Filter out the model's cache files.
        .filter(TemplateDependencyAnalyzer::isNotCacheFile)

        // Drop files that derive from, or are derived from, a file in the starting set
        .filter(vertex ->
            !hasAssociatedSourceOrDerivedInStartingVertices(vertex, startingVertices, dependencyGraph))

        .collect(Collectors.toList());
  }

  private static boolean isNotCacheFile(DependencyVertex vertex) {
    return !isCacheFile(vertex.getFile());
  }

  private static boolean hasAssociatedSourceOrDerivedInStartingVertices(
      DependencyVertex vertex,
      Collection<DependencyVertex> startingVertices,
      DependencyGraph dependencyGraph) {
    // Returns true if any DERIVED edge joins this vertex to a starting vertex. Upstream edges are
    // checked first, then downstream edges. Other edge types never count.
    for (DependencyEdge edge : dependencyGraph.getUpstreamEdges(vertex)) {
      if (edge.getRelationshipType() == Types.DERIVED) {
        if (startingVertices.contains(dependencyGraph.getUpstreamVertex(edge))) {
          return true;
        }
      }
    }

    for (DependencyEdge edge : dependencyGraph.getDownstreamEdges(vertex)) {
      if (edge.getRelationshipType() == Types.DERIVED) {
        if (startingVertices.contains(dependencyGraph.getDownstreamVertex(edge))) {
          return true;
        }
      }
    }
    
    return false;
  }

  private static boolean hasAbsolutePath(DependencyVertex vertex) {
    return vertex.getFile().isAbsolute();
  }

  private static String getBaseCodeFromVertex(DependencyVertex vertex) {
    // The product's base code is taken to be the vertex path.
    return vertex.getPath();
  }

  public Collection<String> getProductDependencies() {
    // Returns the live set, not a copy, so a caller's changes alter what later calls see.
    return fProductBaseCodes;
  }

  public Collection<File> getMissingFiles() {
    return fMissingFiles;
  }

  private static boolean isCacheFile(File file) {
    String extension = FilenameUtils.getExtension(file.getName());
    return CACHE_FILE_EXTENSIONS.contains(extension);
  }
}
