/*
 * Menu action that, when fired, calls the editor's stopEditing and then adjustRowHeight with true,
 * in that order.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExpandRowHeightAction extends AbstractAction {

    TruthTableEditor truth;

    ExpandRowHeightAction(TruthTableEditor t, String str) {
        super(str);
        truth = t;
    }

    public void actionPerformed(ActionEvent e) {
        truth.stopEditing();
        truth.adjustRowHeight(true);
    }

}
