/*
 * Adjustment listener that calls clearFocus on its TruthTableEditor on every value change; until
 * setTable supplies an editor, events have no effect.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class TableAdjustmentListener implements AdjustmentListener{
    TruthTableEditor table;
    public void setTable(TruthTableEditor table){
        this.table = table;
    }
    public void adjustmentValueChanged(AdjustmentEvent ae){
       ae.getAdjustable();

       if(table!=null){
           table.clearFocus();
       }
   }

}
