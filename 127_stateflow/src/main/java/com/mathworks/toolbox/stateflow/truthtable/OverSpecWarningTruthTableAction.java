package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OverSpecWarningTruthTableAction extends AbstractAction {
    
    TruthTableEditor truth;
    
    OverSpecWarningTruthTableAction(TruthTableEditor truth, String name) {
        super(name);
        this.truth = truth;
    }
    
    /**
     * Sets mode 1 with flag true; unlike most actions here, it skips stopEditing.
     */
    public void actionPerformed(ActionEvent e) {
        truth.setOverSpecDiagMode(1, true);
    }
}
