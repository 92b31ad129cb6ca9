package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.SelectionType;
import com.mathworks.toolbox.slproject.project.util.graph.management.SelectionModel;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.event.ActionEvent;
import java.util.Collection;

/**
 * Selects the indicated vertices in a {@link SelectionModel}.
 *
 * {@link #VertexSelectionAction(com.mathworks.toolbox.slproject.extensions.dependency.impact.SelectionType, com.mathworks.toolbox.slproject.project.util.graph.management.SelectionModel)}
 */
public class VertexSelectionAction extends MJAbstractAction {

  private final SelectionType fType;
  private final SelectionModel<DependencyVertex> fModel;

  /**
   * Constructs a new {@link VertexSelectionAction}.
   *
   * @param selectionType indicating what type of selection should be considered.
   * @param selectionModel to push the selection to.
   */
  public VertexSelectionAction(SelectionType selectionType, SelectionModel<DependencyVertex> selectionModel){
    fType = selectionType;
    fModel = selectionModel;
  }

  /**
   * Selects the vertices of this selection type that are also visible in the model.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    ProjectExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        Collection<DependencyVertex> visibleSelected = fModel.getVisible();
        // retainAll below changes this collection in place, so getSelected must return a mutable
        // collection. An unmodifiable one throws UnsupportedOperationException.
        Collection<DependencyVertex> fullSelection = fType.getSelected();
        // Retain only what is visible in the selection.
        fullSelection.retainAll(visibleSelected);
        // If no selected vertex is visible, the model receives an empty selection.
        fModel.setSelected(fullSelection);
      }
    });
  }
}
