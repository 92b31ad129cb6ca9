/*
 * Swing action that calls stopEditing on its TruthTableEditor and then stateflow_help, in that
 * order, each time it fires.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class StateFlowHelpTableAction extends AbstractAction{
     TruthTableEditor truth;
     StateFlowHelpTableAction(TruthTableEditor truth, String name){
         super(name);
         this.truth = truth;
     }
     
     public void actionPerformed(ActionEvent e){
         truth.stopEditing();
         truth.stateflow_help();
     }
 }
