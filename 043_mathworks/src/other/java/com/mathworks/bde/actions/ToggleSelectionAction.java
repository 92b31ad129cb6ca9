/*
 * Inverts the selection in the focused diagram, so unselected elements become selected and
 * selected ones are cleared; elements that report themselves unselectable stay unselected.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.mwswing.binding.KeyStrokeUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.KeyStroke;

/**
 * Toggles selection/deselection of all diagram elements.
 * Triggered by the menu shortcut key with I.
 */
public class ToggleSelectionAction extends BDEAbstractAction {

	public ToggleSelectionAction(BDEAppContext theContext) {
		super("Invert Selection", theContext);
		this.setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK, false));
	}

	public void actionPerformed(ActionEvent e) {
		Diagram	curModel = context.getFocusDiagram();
		if (curModel != null) {
			// toggle all elements
			Collection<DiagramElement> selectableItems = new ArrayList<DiagramElement>(curModel.getElements());
			// The element list is copied before the selection is cleared, so removing the current
			// selection leaves only the previously unselected elements.
			selectableItems.removeAll(curModel.getSelectionManager().getSelection());

			// Notification is deferred while the selection is cleared and rebuilt, then resumed
			// once at the end.
			curModel.getSelectionManager().deferNotification();
			curModel.getSelectionManager().clear();
			for(DiagramElement anElement : selectableItems) {
				if (anElement.isSelectable())
					curModel.getSelectionManager().add(anElement);
			}
			curModel.getSelectionManager().stopDeferringNotification();
		}
	}
}
