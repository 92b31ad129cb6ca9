/*
 * Menu action that ends any cell editing on the truth table editor, then calls its upRow.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class UpRowAction extends AbstractAction
{
    TruthTableEditor truth;
    UpRowAction(TruthTableEditor t, String menuString) {
        super(menuString);
        this.truth = t;
    }
    public void actionPerformed(ActionEvent e) {
        truth.stopEditing();
        truth.upRow();
    }
}
