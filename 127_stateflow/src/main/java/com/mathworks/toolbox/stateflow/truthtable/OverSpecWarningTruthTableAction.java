/*
 * Swing action, labelled by the constructor's name, that sets the shared TruthTableEditor's
 * over-specification diagnostic mode to OVERSPEC_WARNING, passing true as the second argument of
 * setOverSpecDiagMode.
 */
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
     * Unlike most actions here, it skips stopEditing.
     */
    public void actionPerformed(ActionEvent e) {
        truth.setOverSpecDiagMode(TruthTableEditor.OVERSPEC_WARNING, true);
    }
}
