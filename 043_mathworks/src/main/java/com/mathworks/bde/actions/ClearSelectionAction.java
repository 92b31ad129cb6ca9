/*
 * Clears the selection of the focused diagram, with its painting and its selection notifications
 * deferred around the clear.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;

import java.awt.event.ActionEvent;

/**
 * deselects all elements.
 */
public class ClearSelectionAction extends BDEAbstractAction {
    public ClearSelectionAction(BDEAppContext context) {
        super("Clear Selection", context);
    }

    /**
     * clear selection of current diagram
     */
    public void actionPerformed(ActionEvent e) {
        Diagram diagram = context.getFocusDiagram();
        // Nothing happens when no diagram has focus.
        if (diagram != null) {
            diagram.deferPainting();
            diagram.getSelectionManager().deferNotification();
            diagram.getSelectionManager().clear();
            // Painting resumes before selection notification does, so the two stop calls run in
            // the reverse of the order the deferrals began.
            diagram.stopDeferringPainting();
            diagram.getSelectionManager().stopDeferringNotification();
        }
    }
}
