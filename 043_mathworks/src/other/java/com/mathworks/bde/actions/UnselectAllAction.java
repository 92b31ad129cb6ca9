/*
 * Clears the selection of the focused diagram, bound to the menu shortcut key plus D.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.mwswing.binding.KeyStrokeUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class UnselectAllAction extends BDEAbstractAction {
	public UnselectAllAction(BDEAppContext theContext) {
		super("Clear Selection", theContext);
		this.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK, false));
	}

	public void actionPerformed(ActionEvent e) {
		Diagram	curModel = context.getFocusDiagram();
		if (curModel != null) {
			// Painting is deferred while the selection is cleared and resumed after it; with no
			// focused diagram nothing happens.
			curModel.deferPainting();
			curModel.getSelectionManager().clear();
			curModel.stopDeferringPainting();
		}
	}
}
