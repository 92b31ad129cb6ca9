/*
 * Swing action that calls stopEditing on its TruthTableEditor and then print, in that order, each
 * time it fires.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PrintTableAction extends AbstractAction{
    TruthTableEditor truth;
    PrintTableAction(TruthTableEditor truth, String name){
        super(name);
        this.truth = truth;
    }
    public void actionPerformed(ActionEvent e){
        truth.stopEditing();
        truth.print();
    }
}
