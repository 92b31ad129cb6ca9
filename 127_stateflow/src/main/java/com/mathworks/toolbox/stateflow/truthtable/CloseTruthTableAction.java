/*
 * Menu action that, when fired, calls the editor's stopEditing and then its requestCloseEditor
 * method, strictly in that order.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CloseTruthTableAction extends AbstractAction {

    TruthTableEditor truth;

    CloseTruthTableAction(TruthTableEditor t, String str) {
        super(str);
        truth = t;
    }


    public void actionPerformed(ActionEvent e) {
        truth.stopEditing();
        truth.requestCloseEditor();
    }

}
