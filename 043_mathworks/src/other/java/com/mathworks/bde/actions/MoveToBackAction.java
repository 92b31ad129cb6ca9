package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;

import java.awt.event.ActionEvent;

/**
 * Action class to move selected Elements to the back of Diagram
 */
public class MoveToBackAction extends BDEAbstractAction {
    public MoveToBackAction(BDEAppContext context) {
        super("Move to Back", context);
    }

    /**
     * Moves selected elements to the back (in bde.z ordering)
     *
     * @param e the event
     */
    public void actionPerformed(ActionEvent e) {
        Diagram diagram = context.getFocusDiagram();
        if (diagram != null) {
            // The whole current selection moves back in one call. Does nothing if no diagram has
            // focus.
            diagram.moveToBack(diagram.getSelectionManager().getSelection());
        }
    }
}
