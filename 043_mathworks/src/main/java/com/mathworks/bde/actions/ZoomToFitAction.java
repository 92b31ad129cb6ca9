/*
 * Zooms and centers the focused scroll pane on the current selection; it does nothing when nothing
 * is selected or no pane has focus.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.components.DiagramScrollPane;

import java.awt.event.ActionEvent;

public class ZoomToFitAction extends BDEAbstractAction {

	public ZoomToFitAction(BDEAppContext theContext) {
		super("Zoom To Fit", theContext);
	}

	public void actionPerformed(ActionEvent e) {
		DiagramScrollPane scrollPane = context.getFocusScrollPane();
		if (scrollPane != null) {
			scrollPane.centerAndFitSelection();
		}
	}

}
