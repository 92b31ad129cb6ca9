/*
 * Swing action, labelled by the constructor's name, that calls stopEditing on the shared
 * TruthTableEditor and then calls newModel.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NewModelTableAction extends AbstractAction {
    
    TruthTableEditor truth;
    
    NewModelTableAction(TruthTableEditor truth, String name) {
        super(name);
        this.truth = truth;
    }
    
    public void actionPerformed(ActionEvent e) {
        truth.stopEditing();
        truth.newModel();
    }
}
