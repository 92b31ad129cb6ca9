/*
 * Reports problems from where a file sits relative to the project: not in the project, missing, or
 * outside the project root. It also flags referenced-project files outside the root for which the
 * project holds no reference. The analyzer registers a project-events listener in its constructor,
 * and that listener forwards file-list, reference and metadata changes to the problem listener as
 * vertices to re-analyze; dispose unregisters it. analyze keeps no cache: each call asks the
 * project node factory for the file's current status and maps it to a fixed description.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.problems.analyzers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemAnalyzer;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemAnalyzerFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemDescription;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemType;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.util.SimpleProblemDescription;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.extensions.dependency.util.ProjectReferenceUtils;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy.ProjectNodeFactory;

import java.io.File;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProjectStatusAnalyzerFactory implements ProblemAnalyzerFactory {
    @Override
    public ProblemAnalyzer create(final ProjectManagementSet projectSet, final DependencyGraph graph) {
        return new ProjectStatusAnalyzer(projectSet.getProjectManager(), graph);
    }

    private static class ProjectStatusAnalyzer extends AbstractProblemAnalyzer {
        /**
         * Shared status-to-problem table, built once by createDescriptions; a status absent from
         * it produces no problem.
         */
        private static final Map<ProjectNodeStatus, ProblemDescription> NODE_DESCRIPTIONS = createDescriptions();

        /**
         * Raised for a referenced-project file outside the root that has no root reference. It is
         * kept out of NODE_DESCRIPTIONS, so getDescriptions does not return it.
         */
        private static final ProblemDescription UNREFERENCED_PROJECT = new SimpleProblemDescription(
            "UNREFERENCED_PROJECT",
            DependencyResources.getString("problem.unreferenced"),
            ProblemType.ERROR
        );

        private final ProjectManager fProjectManager;
        private final ProjectNodeFactory fProjectNodeFactory;
        private final ProjectEventsListener fProjectListener;

        private ProjectStatusAnalyzer(final ProjectManager projectManager, final DependencyGraph graph) {
            fProjectManager = projectManager;
            fProjectNodeFactory = new ProjectNodeFactory(projectManager);
            fProjectListener = new AbstractProjectEventsListener() {
                @Override
                public void fileListUpdated(final Collection<File> changedFiles) {
                    // Only the vertices for the changed files are passed on for re-analysis.
                    Collection<DependencyVertex> vertices = GraphUtils.getVertices(graph, changedFiles);
                    getProblemListener().problemsChanged(vertices);
                }

                @Override
                public void referencesChanged() {
                    // A reference change can alter the UNREFERENCED_PROJECT result for any vertex,
                    // so every vertex is passed on.
                    getProblemListener().problemsChanged(graph.getAllVertices());
                }

                @Override
                public void metadataChanged() {
                    // Metadata changes are treated like reference changes, and every vertex is
                    // re-analyzed.
                    getProblemListener().problemsChanged(graph.getAllVertices());
                }
            };
            fProjectManager.addListener(fProjectListener);
        }

        @Override
        public void dispose() {
            // Removes the listener added in the constructor; otherwise the project manager keeps
            // holding this analyzer and forwarding events to it.
            fProjectManager.removeListener(fProjectListener);
            super.dispose();
        }

        @Override
        public Set<ProblemDescription> getDescriptions() {
            // Returns a fresh set, so callers cannot alter the shared static table through it.
            return new HashSet<ProblemDescription>(NODE_DESCRIPTIONS.values());
        }

        @Override
        public Set<ProblemDescription> analyze(final DependencyVertex vertex) throws ProjectException {
            Set<ProblemDescription> problems = new HashSet<ProblemDescription>();

            // Vertices that are not files, and files with relative paths, get no problem at all;
            // only absolute files are looked up as project nodes.
            if (vertex.isFile()) {
                File file = vertex.getFile();
                if (file.isAbsolute()) {
                    ProjectNodeStatus status = fProjectNodeFactory.getProjectNode(file).getStatus();
                    // Example trace: a file with status OUTSIDE_PROJECT_ROOT and no project name
                    // falls to the else branch and gets the OUTSIDE_PROJECT_ROOT error. With a
                    // project name and an existing root reference, the result is empty.
                    if (status == ProjectNodeStatus.OUTSIDE_PROJECT_ROOT && ProjectReferenceUtils.getProjectName(vertex) != null) {
                        // Projects outside the project root get an unreferenced
                        // problem (when not referenced) instead of the
                        // outside-root problem from the file's status.
                        if (fProjectManager.getProjectReferenceManager().getRootReferenceFor(file) == null) {
                            problems.add(UNREFERENCED_PROJECT);
                        }
                    } else if (NODE_DESCRIPTIONS.containsKey(status)) {
                        problems.add(NODE_DESCRIPTIONS.get(status));
                    }
                }
            }

            return problems;
        }

        private static Map<ProjectNodeStatus, ProblemDescription> createDescriptions() {
            // Holds three entries, all of type ERROR, with the enum name as the id. NOT_IN_PROJECT
            // and OUTSIDE_PROJECT_ROOT use the enum's toString as their message, while MISSING
            // uses a resource string.
            Map<ProjectNodeStatus, ProblemDescription> map = new EnumMap<ProjectNodeStatus, ProblemDescription>(ProjectNodeStatus.class);

            map.put(
                    ProjectNodeStatus.NOT_IN_PROJECT,
                    new SimpleProblemDescription(ProjectNodeStatus.NOT_IN_PROJECT.name(), ProjectNodeStatus.NOT_IN_PROJECT.toString(), ProblemType.ERROR));
            map.put(
                    ProjectNodeStatus.MISSING,
                    new SimpleProblemDescription(ProjectNodeStatus.MISSING.name(), DependencyResources.getString("problem.projectFileNotFound"), ProblemType.ERROR));
            map.put(ProjectNodeStatus.OUTSIDE_PROJECT_ROOT,
                    new SimpleProblemDescription(ProjectNodeStatus.OUTSIDE_PROJECT_ROOT.name(), ProjectNodeStatus.OUTSIDE_PROJECT_ROOT.toString(), ProblemType.ERROR));
            return map;
        }
    }
}
