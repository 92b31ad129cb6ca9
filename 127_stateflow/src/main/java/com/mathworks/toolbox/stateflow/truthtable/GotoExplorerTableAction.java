/*
 * Swing action, labelled by the constructor's name, that calls stopEditing on the shared
 * TruthTableEditor and then calls gotoExplorer.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class GotoExplorerTableAction extends AbstractAction {
    
    TruthTableEditor truth;
    
    GotoExplorerTableAction(TruthTableEditor truth, String name) {
        super(name);
        this.truth = truth;
    }
    
    public void actionPerformed(ActionEvent e) {
        truth.stopEditing();
        truth.gotoExplorer();
    }
}
