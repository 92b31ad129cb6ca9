/*
 * Makes every hidden block and line of the focused view's diagram visible again.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.GraphDiagram;

import com.mathworks.bde.components.DiagramView;

import java.awt.event.ActionEvent;

public class ShowAllAction extends BDEAbstractAction {

	public ShowAllAction(BDEAppContext theContext) {
		super("Show All Hidden Blocks and Lines", theContext);
	}

	public void actionPerformed(ActionEvent e) {

		DiagramView	model = context.getFocusView();
		// The cast requires the focused view to hold a GraphDiagram.
		if (model != null) {
			((GraphDiagram) model.getDiagram()).showAll();
		}
	}

}
