/*
 * Runs a chosen impact analysis on the currently selected graph vertices and applies the outcome
 * as a filter on a filter container. Each time the action fires, it queues a task on the project
 * executor. That task reads the dependency graph and the selection at run time, not at
 * construction. It then runs the analysis type and sets an ImpactFilter built from the analysis
 * type, the selection and the result.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.AnalysisType;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.ImpactFilter;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.graph.management.SelectionModel;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.event.ActionEvent;
import java.util.Collection;

/**
 * Executes an analysis on a given SelectionModel and then updates the given
 * {@link FilterContainer} with the result.
 */
public class VertexAnalysisAction extends MJAbstractAction {

  private final AnalysisType fAnalysisType;
  private final SelectionModel<DependencyVertex> fSelectionModel;
  private final DependencyManager fDependencyManager;
  private final FilterContainer<DependencyVertex, ProjectManager, ProjectException> fFilterContainer;

  /** Constructs a new {@link VertexAnalysisAction}. */
  public VertexAnalysisAction(DependencyManager dependencyManager,
                              SelectionModel<DependencyVertex> selectionModel,
                              AnalysisType analysisType,
                              FilterContainer<DependencyVertex, ProjectManager, ProjectException> filterContainer){
    fDependencyManager = dependencyManager;
    fSelectionModel = selectionModel;
    fAnalysisType = analysisType;
    fFilterContainer = filterContainer;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    ProjectExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        DependencyGraph dependencyGraph = fDependencyManager.getDependencyGraph();

        // The selection is read once and reused for the filter, so the filter records exactly the
        // vertices that were analyzed.
        Collection<DependencyVertex> selected = fSelectionModel.getSelected();
        Collection<DependencyVertex> result = fAnalysisType.analyze(dependencyGraph, selected);
        ImpactFilter impactFilter = null;
        // When the analysis returns null, no ImpactFilter is built and setFilter receives null.
        if (result != null) {
          impactFilter = new ImpactFilter(fAnalysisType, selected, result);
        }
        fFilterContainer.setFilter(impactFilter);
      }
    });
  }
}
