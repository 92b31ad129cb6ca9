/*
 * Passes the focus diagram's selection, converted to an array, to the diagram's moveToBack; with
 * no focus diagram the action does nothing.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;

import java.awt.event.ActionEvent;

public class MoveToBackAction extends BDEAbstractAction {
	public MoveToBackAction(BDEAppContext context) { 
		super("Move To Back", null, context); 
	}
	
	public void actionPerformed(ActionEvent e) {
		final Diagram diagram = context.getFocusDiagram();
		if (diagram == null) return;
		
		diagram.moveToBack(diagram.collection2Array(diagram.getSelectionManager().getSelection()));
	}
}
