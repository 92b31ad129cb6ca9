/*
 * Menu action that reverts the latest entry on the truth table editor's undo stack.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class UndoTableAction extends AbstractAction
{
    TruthTableEditor truth;
    UndoTableAction(TruthTableEditor t, String menuString) {
        super(menuString);
        this.truth = t;
    }
    public void actionPerformed(ActionEvent e) {
        // Editing is stopped first, so the undo runs only after the editor has left cell editing.
        truth.stopEditing();
        truth.getUndoStack().undo();
    }
}
