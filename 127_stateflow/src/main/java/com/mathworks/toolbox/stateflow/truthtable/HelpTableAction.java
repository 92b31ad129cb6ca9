/*
 * Swing action, labelled by the constructor's name, that calls stopEditing on the shared
 * TruthTableEditor and then calls help.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class HelpTableAction extends AbstractAction {
    
    TruthTableEditor truth;
    
    HelpTableAction(TruthTableEditor truth, String name) {
        super(name);
        this.truth = truth;
    }
    
    public void actionPerformed(ActionEvent e) {
        truth.stopEditing();
        truth.help();
    }
}
