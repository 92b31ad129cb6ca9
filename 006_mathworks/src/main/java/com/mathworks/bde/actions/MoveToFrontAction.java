/*
 * Brings the focus diagram's selected elements forward in drawing order by turning the selection
 * collection into an array and passing it to Diagram.moveToFront; with no focus diagram the action
 * does nothing.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;

import java.awt.event.ActionEvent;

/**
 * MoveToFrontAction moves the current diagram selections
 * to the front of the z-order.
 */
public class MoveToFrontAction extends BDEAbstractAction {

    public MoveToFrontAction(BDEAppContext context) {
        super("Move To Front", null, context);
    }

    public void actionPerformed(ActionEvent event) {
        final Diagram diagram = context.getFocusDiagram();
        if (diagram != null) {
            diagram.moveToFront(diagram.collection2Array(
                diagram.getSelectionManager().getSelection()
            ));
        }
    }
}
