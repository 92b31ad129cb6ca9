/*
 * Reports a derived file as out of date when one of its sources is newer, or when the derived file
 * itself is missing. The factory gives each analyzer the dependency graph and the project's file
 * status cache. analyze walks the vertex's downstream edges and keeps those whose relationship
 * type is DERIVED. It then compares file modification times through the private helpers. The
 * result is either the shared one-element problem set or an empty set.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.problems.analyzers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyType;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemAnalyzer;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemAnalyzerFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemDescription;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemType;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.util.SimpleProblemDescription;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.matlab.DerivedFilesUtils;
import com.mathworks.toolbox.slproject.project.util.graph.graph.GraphUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class DerivedFilesAnalyzerFactory implements ProblemAnalyzerFactory{

    /**
     * Reference types whose derived file bundles its dependencies, here only Mex. For these, a
     * newer file anywhere downstream of the derived file makes it stale, not only the direct
     * source.
     */
    private static final Collection<DependencyType> DERIVED_TYPES_THAT_BUNDLE_DEPENDENCIES =
        Collections.singleton(DependencyType.getType("Mex"));

    private static final Collection<String> SOURCE_EXTENSIONS = DerivedFilesUtils.getSourceExtensions();
    private static final Collection<String> DERIVED_EXTENSIONS = DerivedFilesUtils.getDerivedExtensions();
    

    @Override
    public ProblemAnalyzer create(ProjectManagementSet projectManagementSet, DependencyGraph graph) {
        // The file status cache is fetched once here and reused for every existence check this
        // analyzer makes.
        return new DerivedFilesAnalyzer(graph, projectManagementSet.getProjectManager());
    }
    private static class DerivedFilesAnalyzer extends AbstractProblemAnalyzer {

        /**
         * The same immutable set is returned by getDescriptions and by analyze. A vertex therefore
         * carries at most this one problem, however many of its edges are stale.
         */
        private static final Set<ProblemDescription> PROBLEMS =
                Collections.singleton(FILE_OUT_OF_DATE);

        private final DependencyGraph fDependencyGraph;
        private final FileStatusCache fFileStatusCache;

        private DerivedFilesAnalyzer(DependencyGraph dependencyGraph, ProjectManager projectManager) {
            fDependencyGraph = dependencyGraph;
            fFileStatusCache = projectManager.getFileStatusCache();
        }


        @Override
        public Set<ProblemDescription> getDescriptions() {
            return PROBLEMS;
        }

        @Override
        public Set<ProblemDescription> analyze(DependencyVertex dependencyVertex) throws ProjectException {
            if (isFileDerivedAndOutOfDate(dependencyVertex)) {
                return PROBLEMS;
            } else {
                return Collections.emptySet();
            }
        }

        /**
         * The vertex is the derived file and each DERIVED edge leads to a source. The loop stops
         * at the first stale edge. A derived file the cache reports as missing counts as out of
         * date once it has any DERIVED edge, even if its sources are unchanged.
         */
        private boolean isFileDerivedAndOutOfDate(DependencyVertex vertex) {
            for (DependencyEdge edge: fDependencyGraph.getDownstreamEdges(vertex)) {
                if (((Object) edge.getRelationshipType()).equals(Types.DERIVED)
                        && (downstreamDependencyHasBeenUpdated(vertex, edge) || !fileExists(vertex))) {
                    return true;
                }
            }
            return false;
        }


        /**
         * For reference types other than Mex, only the edge's own target is compared. For Mex,
         * every vertex GraphUtils returns downstream of the derived vertex is compared, and one
         * newer file is enough.
         */
        private boolean downstreamDependencyHasBeenUpdated(DependencyVertex vertex, DependencyEdge edge) {
            if (derivedFileDoesNotBundleItsDependencies(edge)) {
                return timestampIsOlderThan(vertex, fDependencyGraph.getDownstreamVertex(edge));
            } else {
                for (Iterator iterator = GraphUtils.getAllDownstreamVertices(fDependencyGraph,
                        Collections.singleton(vertex)).iterator(); iterator.hasNext();) {
                    DependencyVertex downstreamVertex = (DependencyVertex) iterator.next();
                    if (timestampIsOlderThan(vertex, downstreamVertex)) {
                        return true;
                    }
                }
                return false;
            }
        }

        /**
         * If either file is missing this gives false, so lastModified is only read for files the
         * cache reports as existing.
         */
        private boolean timestampIsOlderThan(DependencyVertex derived, DependencyVertex source) {
            return bothVerticesFilesExist(derived, source) && sourceHasBeenUpdated(derived, source);
        }

        private boolean bothVerticesFilesExist(DependencyVertex derived, DependencyVertex source) {
            return fileExists(derived) && fileExists(source);
        }

        private boolean fileExists(DependencyVertex vertex) {
            return vertex.isFile() && fFileStatusCache.exists(vertex.getFile());
        }

        private static boolean derivedFileDoesNotBundleItsDependencies(DependencyEdge edge) {
            return !DERIVED_TYPES_THAT_BUNDLE_DEPENDENCIES.contains(edge.getReferenceType());
        }

        /**
         * The source must be strictly newer. With the derived file at 1000 ms and the source at
         * 2000 ms this returns true; equal times return false.
         */
        private static boolean sourceHasBeenUpdated(DependencyVertex derived, DependencyVertex source) {
            return source.getFile().lastModified() > derived.getFile().lastModified();
        }
    }

    /**
     * A warning whose text comes from the dependency resources. It is the only description the
     * analyzer built by this factory reports.
     */
    public static final ProblemDescription FILE_OUT_OF_DATE =
            new SimpleProblemDescription("FILE_OUT_OF_DATE",
                    DependencyResources.getString("problem.fileOutOfDate"),
                    ProblemType.WARNING);


}
