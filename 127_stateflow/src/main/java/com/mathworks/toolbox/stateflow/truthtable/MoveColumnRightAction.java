/*
 * Swing action, labelled by the constructor's name, that calls stopEditing on the shared
 * TruthTableEditor and then moves a column right.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MoveColumnRightAction extends AbstractAction {
    
    TruthTableEditor truth;
    
    MoveColumnRightAction(TruthTableEditor truth, String name) {
        super(name);
        this.truth = truth;
    }
    
    public void actionPerformed(ActionEvent e) {
        truth.stopEditing();
        truth.moveColumnRight();
    }
}
