package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OverSpecNoneTruthTableAction extends AbstractAction {
    
    TruthTableEditor truth;
    
    OverSpecNoneTruthTableAction(TruthTableEditor truth, String name) {
        super(name);
        this.truth = truth;
    }
    
    /**
     * Sets mode 2 with flag true; unlike most actions here, it skips stopEditing.
     */
    public void actionPerformed(ActionEvent e) {
        truth.setOverSpecDiagMode(2, true);
    }
}
