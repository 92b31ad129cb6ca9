/*
 * Swing action that calls stopEditing on its TruthTableEditor and then adjustRowHeight with false,
 * in that order, each time it fires.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShrinkRowHeightAction extends AbstractAction{
   TruthTableEditor truth;
   ShrinkRowHeightAction(TruthTableEditor truth, String name){
       super(name);
       this.truth = truth;
   }
   public void actionPerformed(ActionEvent e){
        truth.stopEditing();
        truth.adjustRowHeight(false); 
   }
   
}
