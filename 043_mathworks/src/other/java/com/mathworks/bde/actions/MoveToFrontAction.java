package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;

import java.awt.event.ActionEvent;

/**
 * Action class to move selected Elements to the front of Diagram
 */
public class MoveToFrontAction extends BDEAbstractAction {
    public MoveToFrontAction(BDEAppContext context) {
        super("Move to Front", context);
    }

    /**
     * Moves selected elements to the front (in bde.z ordering)
     *
     * @param e the event
     */
    public void actionPerformed(ActionEvent e) {
        Diagram diagram = context.getFocusDiagram();
        if (diagram != null) {
            // The whole current selection moves forward in one call. Does nothing if no diagram
            // has focus.
            diagram.moveToFront(diagram.getSelectionManager().getSelection());
        }
    }
}
