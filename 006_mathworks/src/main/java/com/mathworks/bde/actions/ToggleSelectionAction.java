/*
 * Inverts the focus diagram's selection. It collects the elements not currently selected, clears
 * the selection and adds back only those that are selectable, with selection notifications
 * deferred so listeners are told once at the end.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.DiagramElement;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.KeyStroke;

//
// Action class to toggle the selection status of all elements (selected becomes unselected, unselected becomes selected)
//

public class ToggleSelectionAction extends BDEAbstractAction {

    public ToggleSelectionAction(BDEAppContext context)
    {
        super("Inverse Selection", null, context);
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, BDEAbstractAction.MENU_SHORTCUT_KEY_MASK, false));
    }

    public void actionPerformed(ActionEvent e)
    {
        Diagram focusDiagram = context.getFocusDiagram();

        if (focusDiagram != null)
        {
            // Copied into a new list so removeAll acts on the copy and not on the collection the
            // diagram returns.
            Collection allElements = new ArrayList(focusDiagram.getElements().getCollection());
            // This must come before clear(), because the current selection is what gets
            // subtracted.
            allElements.removeAll(focusDiagram.getSelectionManager().getSelection().getCollection());
            focusDiagram.getSelectionManager().deferNotification();
            focusDiagram.getSelectionManager().clear();

            for (Iterator it = allElements.iterator(); it.hasNext(); )
            {
                DiagramElement element = (DiagramElement) it.next();

                // For example, with A selected, B not selectable and C unselected, only C ends up
                // selected.
                if (element.isSelectable())
                    focusDiagram.getSelectionManager().add(element);
            }

            focusDiagram.getSelectionManager().stopDeferringNotification();
        }
    }
}
