package com.mathworks.toolbox.stateflow.truthtable;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

// Detects single-cell change events in the condition and action table models.

class TruthTableModelListener implements TableModelListener
{
    private TruthTableEditor truth;
    
    TruthTableModelListener (TruthTableEditor t){
        truth = t;
    }

    public void tableChanged(TableModelEvent e) {
        String prevStr, currStr;
        int prop;
        
        // Only an UPDATE of exactly one row and one column is handled; ALL_COLUMNS and the header
        // row are negative, so whole-row and structural events are dropped.
        if (e.getType() != TableModelEvent.UPDATE || e.getColumn() < 0 || e.getFirstRow() < 0 || e.getFirstRow() != e.getLastRow()) {
            // This message is not for us
            System.out.println("Warning: unidentified request for data syncronization.");
            return;
        }
        // We should now update the database.
        int row = e.getFirstRow();
        int col = e.getColumn();
        Object source = e.getSource();
        // prop names the table; the same value goes to both the update and the undo entry.
        if (source == truth.getPredicateTableEditor().getPredicateTableModel()) {
            // condition table
            prop = TruthTableEditor.EDIT_TABLE_PREDICATE;
            currStr = (String)((PredicateTableModel)source).getValueAt(row, col);
            // The old text pairs with the new one, so undo can restore it.
            prevStr = ((PredicateTableModel)source).getLastCellValue();
        } else if (source == truth.getActionTableEditor().getActionTableModel()) {
            // action table
            prop = TruthTableEditor.EDIT_TABLE_ACTION;
            currStr = (String)((ActionTableModel)source).getValueAt(row, col);
            prevStr = ((ActionTableModel)source).getLastCellValue();
        } else {
            // This should not happen!
            System.out.println("Warning: table changed event screwed up!");
            return;
        }
            
        // Horizontal position, condition or action
        // vertical position, duplicate row number, etc.
        truth.updateSfCell(prop, row+1, col, currStr);
        // register undo request
        truth.getUndoStack().register(0, prop, row, col,
             new String[]{prevStr, currStr});

    }
}
