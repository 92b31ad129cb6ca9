/*
 * Flags, as warnings, the files that depend on a missing product. The analyzer walks every vertex
 * of the graph once, in its constructor, and for each vertex whose type is MISSING_PRODUCT it
 * builds one warning and records it against each of that vertex's upstream vertices. analyze then
 * only reads this precomputed map, so it reflects the graph exactly as it was when create was
 * called.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.problems.analyzers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemAnalyzer;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemAnalyzerFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemDescription;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemType;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.util.SimpleProblemDescription;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MissingProductAnalyzerFactory implements ProblemAnalyzerFactory {
    @Override
    public ProblemAnalyzer create(final ProjectManagementSet projectSet, final DependencyGraph graph) {
        return new MissingProductAnalyzer(graph);
    }

    private static class MissingProductAnalyzer extends AbstractProblemAnalyzer {
        /**
         * Maps each dependent vertex to the warnings for the missing products it uses. It is
         * written only in the constructor, and a vertex with no entry has no problems.
         */
        private final Map<DependencyVertex, Collection<ProblemDescription>> fProblems = new ConcurrentHashMap<DependencyVertex, Collection<ProblemDescription>>();

        private MissingProductAnalyzer(final DependencyGraph graph) {
            for (DependencyVertex vertex : graph.getAllVertices()) {
                if (vertex.getType().equals(Types.MISSING_PRODUCT)) {
                    addProblems(graph, vertex);
                }
            }
        }

        @Override
        public Set<ProblemDescription> getDescriptions() {
            // Reports no fixed set of descriptions, because each warning is built per missing
            // product and identified by that product's path.
            return Collections.emptySet();
        }

        @Override
        public Set<ProblemDescription> analyze(final DependencyVertex vertex) throws ProjectException {
            final Collection<ProblemDescription> problems = fProblems.get(vertex);
            // Returns a copy, so callers can change the result without touching the map; vertices
            // never recorded get an empty set.
            return (problems == null) ? Collections.<ProblemDescription>emptySet() : new HashSet<ProblemDescription>(problems);
        }

        private void addProblems(final DependencyGraph graph, final DependencyVertex vertex) {
            // The id embeds the missing vertex's path, so each missing product gets a distinct
            // description. All upstream vertices of one missing product share this single
            // description object.
            final ProblemDescription description = new SimpleProblemDescription(
                String.format("MISSING_PRODUCT_%s", vertex.getPath()),
                DependencyResources.getString("problem.missingProduct", vertex.getName()),
                ProblemType.WARNING
            );

            for (DependencyVertex upstream : graph.getUpstreamVertices(vertex)) {
                // Creates the set the first time an upstream vertex is seen. Because it is a set,
                // a vertex reached twice from the same missing product keeps the description only
                // once.
                if (!fProblems.containsKey(upstream)) {
                    fProblems.put(upstream, Collections.newSetFromMap(new ConcurrentHashMap<ProblemDescription, Boolean>()));
                }

                fProblems.get(upstream).add(description);
            }
        }
    }
}
