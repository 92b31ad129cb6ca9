package com.mathworks.toolbox.slproject.extensions.dependency.views;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;
import com.mathworks.toolbox.slproject.extensions.dependency.util.GraphFilterContainer;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

/**
 * What every dependency view of one project is built from: the project, its dependency and
 * problem managers, the graph filter they share and the context to report to.
 */
public interface DependencyViewSet {
    ProjectManagementSet getProjectManagementSet();

    DependencyManager getDependencyManager();

    ProblemManager getProblemManager();

    GraphFilterContainer getGraphFilterContainer();

    ViewContext getContext();
}
