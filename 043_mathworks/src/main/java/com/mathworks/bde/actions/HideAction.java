package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.GraphDiagram;

import com.mathworks.bde.components.DiagramView;

import java.awt.event.ActionEvent;

/**
 * Action to hide the selected blocks of the focused view.
 */
public class HideAction extends BDEAbstractAction {
    public HideAction(BDEAppContext context) {
        super("Hide Selected Blocks", context);
    }

    /**
     * Hides all selected elements in activeDiagram
     *
     * @param e the event
     */
    public void actionPerformed(ActionEvent e) {
        // Acts only on the focused view; with no view focused nothing is hidden.
        DiagramView view = context.getFocusView();
        if (view != null) {
            ((GraphDiagram) view.getDiagram()).hide(null); // all selected elements default
        }
    }
}
