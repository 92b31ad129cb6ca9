package com.mathworks.bde.actions;

import com.mathworks.bde.components.DiagramScrollPane;
import com.mathworks.bde.components.DiagramView;

import java.awt.event.ActionEvent;

/**
 * Fits the Diagram into ViewPort by making all block coordinate positive
 * and then changes viewport of DiagramScrollPane.
 */
public class FitAction extends BDEAbstractAction {
    public FitAction(BDEAppContext context) {
        super("Fit", context);
    }

    /**
     * Fits the active view window. So that all blocks are visible.
     */
   public void actionPerformed(ActionEvent e) {
       DiagramScrollPane pane = context.getFocusScrollPane();
       if (pane != null) {
           // Does nothing when no scroll pane has focus.
           fitDiagram(pane);
       }
   }

    /**
    * Fits the diagram view window. Moves blocks to the origin of the
    * Diagram coordinate system and centers and fits the elements of the diagram.
    */
    private void fitDiagram(DiagramScrollPane pane) {
        //need to make it so everything == positive to find bounds
        DiagramView diagram = pane.getDiagramView();
        // ensure all numbers are positive
        diagram.getDiagram().getDiagramManager().moveBlocksToUpperLeft(diagram.getDiagram().getElements());
        // Blocks are moved first so every coordinate is non-negative before fitting. This changes
        // the blocks' stored positions, not just the view.
        pane.centerAndFitElements();
    }

}
