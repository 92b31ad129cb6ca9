/*
 * Selects every element of the focused diagram, bound to the menu shortcut key plus A.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.mwswing.binding.KeyStrokeUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public final class SelectAllAction extends BDEAbstractAction {
	public SelectAllAction(BDEAppContext theContext) {
		super("Select All", theContext);
		this.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK, false));
	}

	public void actionPerformed(ActionEvent e) {
		Diagram curModel = context.getFocusDiagram();
		if (curModel != null) {
			// Painting is deferred around the bulk selection and resumed after it; with no focused
			// diagram the action does nothing.
			curModel.deferPainting();
			curModel.getSelectionManager().selectAll();
			curModel.stopDeferringPainting();
		}
	}
}
