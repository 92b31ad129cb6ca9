/*
 * Menu action that, when fired, calls the editor's stopEditing and then its exitMatlab method, in
 * that order.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExitMatlabTableAction extends AbstractAction {

   TruthTableEditor truth;


   ExitMatlabTableAction(TruthTableEditor t, String str) {
      super(str);
      truth = t;
   }
 
   public void actionPerformed(ActionEvent e) {
      truth.stopEditing();
      truth.exitMatlab();
   }

}
