/*
 * Swing action, labelled by the constructor's name, that calls stopEditing on the shared
 * TruthTableEditor and then has it generate the table.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class GenerateTableAction extends AbstractAction {
    
    TruthTableEditor truth;
    
    GenerateTableAction(final TruthTableEditor truth, final String name) {
        super(name);
        this.truth = truth;
    }
    
    @Override
    public void actionPerformed(final ActionEvent e) {
        truth.stopEditing();
        truth.generateTable();
    }
}
