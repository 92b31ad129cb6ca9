/*
 * Builds the top-level dependency analysis view node for a project, or returns null when the
 * project has no DependencyExtension. createViewSet builds the shared inputs once per createView
 * call: the extension's dependency manager wrapped in LoadWarningDependencyManager, one
 * GraphFilterContainer, and the notifier's view context. It exposes them through an anonymous
 * DependencyViewSet, so every getter call on that set returns the same instances.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyExtension;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.analyzeview.DependencyAnalysisViewNode;
import com.mathworks.toolbox.slproject.extensions.dependency.managers.LoadWarningDependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;
import com.mathworks.toolbox.slproject.extensions.dependency.util.GraphFilterContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyViewSet;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewNode;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewNodeFactory;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

/**
 * Factory for creating the top level dependency analysis view
 */
public class DependencyViewNodeFactory implements ProjectViewNodeFactory {

    /** {@inheritDoc} */
    @Override
    public ProjectViewNode createView(final ProjectManagementSet projectSet,
        final ProjectViewNode.Notifier notifier) throws ProjectException {
        // A null result means the project does not carry the dependency extension, which decides
        // the branch below.
        final DependencyExtension extension = projectSet.getExtension(DependencyExtension.class);
        // With no extension, null is returned instead of throwing, so no view node or view set is
        // built for this project.
        return extension != null ?
               new DependencyAnalysisViewNode(createViewSet(projectSet, extension, notifier.getContext()),
                   notifier) :
               null;
    }

    /**
     * Create the parameters to pass into view nodes
     *
     * @param projectSet Project set
     * @param extension Project extension
     * @param context View context
     * @return View set
     */
    private static DependencyViewSet createViewSet(final ProjectManagementSet projectSet,
        final DependencyExtension extension, final ViewContext context) {

        // Wrap the manager to provide load warnings
        final DependencyManager dependencyManager = new LoadWarningDependencyManager(extension.getDependencyManager(), projectSet.getProjectManager(), context);

        // Create a shared graph filter
        final GraphFilterContainer filterContainer = new GraphFilterContainer();

        // The anonymous class captures the final locals, so each createViewSet call yields its own
        // wrapped manager and filter container.
        return new DependencyViewSet() {

            /** {@inheritDoc} */
            @Override
            public ProjectManagementSet getProjectManagementSet() {
                return projectSet;
            }

            /** {@inheritDoc} */
            @Override
            public DependencyManager getDependencyManager() {
                return dependencyManager;
            }

            /** {@inheritDoc} */
            @Override
            public ProblemManager getProblemManager() {
                // This one is not cached; it asks the extension on every call, so it returns
                // whatever the extension holds at that moment.
                return extension.getProblemManager();
            }

            /** {@inheritDoc} */
            @Override
            public GraphFilterContainer getGraphFilterContainer() {
                // The same container is returned on every call, so all views given this set work
                // against one shared filter.
                return filterContainer;
            }

            /** {@inheritDoc} */
            @Override
            public ViewContext getContext() {
                return context;
            }
        };
    }
}
