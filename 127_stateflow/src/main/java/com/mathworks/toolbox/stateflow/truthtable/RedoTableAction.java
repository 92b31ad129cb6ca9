/*
 * Swing action that calls stopEditing on its TruthTableEditor and then redo on that editor's undo
 * stack, in that order, each time it fires.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RedoTableAction extends AbstractAction{
   TruthTableEditor truth;
   RedoTableAction(TruthTableEditor truth, String name){
       super(name);
       this.truth = truth;
   }
   public void actionPerformed(ActionEvent e){
        truth.stopEditing();      
        truth.getUndoStack().redo();
   }
   
}
