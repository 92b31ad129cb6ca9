/*
 * Menu action that, when fired, calls the editor's stopEditing and then its downRow method, in
 * that order.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DownRowAction extends AbstractAction {
  TruthTableEditor truth;
  
  DownRowAction(TruthTableEditor tt, String str) {
    super(str);
    truth = tt;
  }
  
  
  public void actionPerformed(ActionEvent e) {
    truth.stopEditing();
    truth.downRow();
  }
  
}
