/*
 * Builds a composite problem analyzer from four fixed analyzers: file system, project status,
 * derived files and missing product. create asks each factory in ANALYZER_FACTORIES for an
 * analyzer over the same management set and graph, then wraps them all in a CollatingAnalyzer.
 * That analyzer registers its own listener group with each child, so a change reported by any
 * child reaches the composite's listeners. Its descriptions and analysis results are the union of
 * the children's. Disposing the composite detaches and disposes every child.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.problems.analyzers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemAnalyzer;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemAnalyzerFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemDescription;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemListener;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class CollatingAnalyzerFactory implements ProblemAnalyzerFactory
{
    /**
     * Built once when the class loads and shared by every create call; Arrays.asList gives a
     * fixed-size list in this order.
     */
    private static final Collection<ProblemAnalyzerFactory> ANALYZER_FACTORIES = getAnalyzerFactories();

    public ProblemAnalyzer create(ProjectManagementSet managementSet,
                                  DependencyGraph graph)
    {
        final Collection<ProblemAnalyzer> analyzers = new LinkedList<ProblemAnalyzer>();
        for (ProblemAnalyzerFactory factory : ANALYZER_FACTORIES) {
            analyzers.add(factory.create(managementSet, graph));
        }
        return new CollatingAnalyzer(analyzers);
    }

    private static Collection<ProblemAnalyzerFactory> getAnalyzerFactories()
    {
        return Arrays.asList(
            new FileSystemAnalyzerFactory(),
            new ProjectStatusAnalyzerFactory(),
            new DerivedFilesAnalyzerFactory(),
            new MissingProductAnalyzerFactory()
        );
    }

    private static class CollatingAnalyzer extends AbstractProblemAnalyzer
    {
        private final Collection<ProblemAnalyzer> fAnalyzers;

        CollatingAnalyzer(Collection<ProblemAnalyzer> analyzers)
        {
            // Copied into a CopyOnWriteArrayList, whose iterators work on a snapshot, so loops
            // over the children do not throw ConcurrentModificationException if dispose clears the
            // list while another thread iterates.
            fAnalyzers = new CopyOnWriteArrayList<ProblemAnalyzer>(analyzers);
            setupAnalyzers();
        }

        public Set<ProblemDescription> getDescriptions()
        {
            // A set keeps a description reported by several children only once, as judged by
            // equals and hashCode.
            final Set<ProblemDescription> descriptions = new HashSet<ProblemDescription>();
            for (ProblemAnalyzer analyzer : fAnalyzers) {
                descriptions.addAll(analyzer.getDescriptions());
            }
            return descriptions;
        }

        public Set<ProblemDescription> analyze(DependencyVertex vertex) throws ProjectException
        {
            final Set<ProblemDescription> problems = new HashSet<ProblemDescription>();
            for (ProblemAnalyzer analyzer : fAnalyzers) {
                // If any child throws ProjectException, the loop stops and the exception
                // propagates with no partial result.
                problems.addAll(analyzer.analyze(vertex));
            }
            return problems;
        }

        @Override
        public void dispose()
        {
            // Children are detached and released before the listener group, so no child keeps a
            // listener into a disposed group.
            disposeAnalyzers();
            super.dispose();
        }

        private void setupAnalyzers()
        {
            final ProblemListener listener = getProblemListener();
            for (ProblemAnalyzer analyzer : fAnalyzers) {
                analyzer.addListener(listener);
            }
        }

        private void disposeAnalyzers()
        {
            final ProblemListener listener = getProblemListener();
            for (ProblemAnalyzer analyzer : fAnalyzers) {
                analyzer.removeListener(listener);
                analyzer.dispose();
            }
            // After clearing, later analyze and getDescriptions calls return empty sets.
            fAnalyzers.clear();
        }
    }
}
