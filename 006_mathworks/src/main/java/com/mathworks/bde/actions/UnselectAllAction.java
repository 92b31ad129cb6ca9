/*
 * Clears the focus diagram's selection and does nothing when there is no focus diagram; painting
 * is deferred around the clear so the redraw happens once.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

//
// Action class to de-select (unselect) all elements in the diagram
//

public class UnselectAllAction extends BDEAbstractAction {

    public UnselectAllAction(BDEAppContext context)
    {
        super("Unselect All", null, context);
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, BDEAbstractAction.MENU_SHORTCUT_KEY_MASK, false));
    }

    public void actionPerformed(ActionEvent e)
    {
        Diagram focusDiagram = context.getFocusDiagram();

        if (focusDiagram != null)
        {
            focusDiagram.deferPainting();
            focusDiagram.getSelectionManager().clear();
            focusDiagram.stopDeferringPainting();
        }
    }
}
