/*
 * Moves the table's cell editor in response to Tab, Shift+Tab, Enter, arrow and Escape keys.
 * keyPressed refreshes the cached edit position and table size through updateTableData. A move
 * method then shifts that position through the bounds checks, which wrap at the table edges, skips
 * cells the table reports as not editable, and opens the new cell through edit. The setters must
 * supply the table, the truth table editor, the scroll pane and the scroll listener before keys
 * arrive, because keyPressed and the attach and detach methods use them without checking.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import com.mathworks.mwswing.MJScrollPane;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.text.Document;

//Handles keyboard navigation for the table and its cell editors.
//The scroll bar listeners are detached while a navigation key
//is being handled.
class TruthTableCellKeyHandler extends KeyAdapter {
    private JTable table;
    private MJScrollPane scrollPane;
    private TableAdjustmentListener scrollBarListener;
    private TruthTableEditor truthTable;
    /**
     * Row and column counts cached by updateTableData and used as the wrap limits by the bounds
     * checks.
     */
    private int no_cols;
    private int no_rows;
    /**
     * Cell the navigation starts from and moves to; the bounds checks change these fields as a
     * side effect while they wrap.
     */
    private int cell_edit_row;
    private int cell_edit_col;
    /**
     * True while the scroll bar listener is removed, so keyPressed adds it back once and never
     * removes it twice.
     */
    private boolean isListenerunAttached = false;
	
    public void setTable(JTable table) {
        this.table = table;
    }
	
    public void setScrollBar(MJScrollPane scroller) {
        scrollPane = scroller;
    }
	
    public void setScrollBarListener(TableAdjustmentListener scrollListener) {
        this.scrollBarListener = scrollListener;
    }
	
    public void setTruthTable(TruthTableEditor truthTable) {
        this.truthTable = truthTable;
    }
	
    public void attachScrollBarListener() {
        scrollPane.getHorizontalScrollBar().addAdjustmentListener(scrollBarListener);
        scrollPane.getVerticalScrollBar().addAdjustmentListener(scrollBarListener);
    }
	
    public void unattachScrollBarListener() {
        scrollPane.getHorizontalScrollBar().removeAdjustmentListener(scrollBarListener);
        scrollPane.getVerticalScrollBar().removeAdjustmentListener(scrollBarListener);
    }
	
    //Ignore the key while a text cell, or a true/false cell editor without
    //a true/false document, is being edited
    public boolean checkForIgnoreEvent()
    {
        // Returning true leaves the key to the editor itself, for example to move the caret in a
        // text area. It reads cell_edit_row and cell_edit_col, so updateTableData must run first.
        boolean ignore_event = false;
        if(table.isEditing()) {
            TableCellEditor original_cell_editor =  table.getCellEditor(cell_edit_row,cell_edit_col);
            if(original_cell_editor instanceof TruthTableCellEditor) {
                ignore_event  = true;
            } else if(original_cell_editor instanceof TrueFalseCellEditor) {
                Document document = ((TrueFalseCellEditor) original_cell_editor).getTextField()
				    .getDocument();
                if (!(document instanceof TrueFalseDocument)) {
                    ignore_event=true;
                }
            }
        }
        return ignore_event;
    }
	
    /**
     * Wraps a column index past either end into the previous or next row and updates
     * cell_edit_row. With 4 columns on row 2, col 4 gives column 0 on row 3; col -1 on row 0 stays
     * at column 0; going past the last column of the last row wraps to row 0.
     */
    public int boundsCheckColumn(int col) {
        int new_col = col;
        if(col < 0) {
            if(cell_edit_row > 0) {
                new_col = no_cols-1;
                cell_edit_row = cell_edit_row-1;
            } else {
                new_col =0;
            }
        }
        if(col > no_cols-1) {
            new_col = 0;
            if(cell_edit_row == no_rows-1){
                cell_edit_row =0;
            }
            else {
                cell_edit_row =cell_edit_row+1;
            }
        }
        return new_col;
    }
	
    /**
     * Same wrapping for rows, moving cell_edit_col instead: with 5 rows, row 5 gives row 0 of the
     * next column, and past the last column it wraps to column 0. Row -1 moves to the last row of
     * the previous column only when the column is above 1; otherwise it stays at row 0.
     */
    public int boundsCheckRow(int row) {
        int new_row = row;
        if(row < 0) {
            if(cell_edit_col > 1) {
                new_row = no_rows-1;
                cell_edit_col = cell_edit_col-1;
            } else {
                new_row = 0;
            }
        }
        if(row > no_rows-1) {
            new_row = 0;
            if(cell_edit_col == no_cols-1){
                cell_edit_col = 0;
            } else {
                cell_edit_col = cell_edit_col +1;
            }
        }
        return new_row;
    }

    //Edit the cell
    public void edit() {
        // Stops any open edit first so its value is committed before another cell opens.
        if(table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        // Negative indices come from getSelectedRow or getSelectedColumn when nothing is selected;
        // nothing is edited then.
        if(cell_edit_row < 0 || cell_edit_col < 0) {
            return;
        }
        //The column that has focus in a row is always one column over
        truthTable.setFocus(cell_edit_row,cell_edit_col+1);
	
        table.editCellAt(cell_edit_row,cell_edit_col);
        if(cell_edit_col < 0 || cell_edit_row < 0)
            return;
        // Scrolls the new cell into view; keyPressed has detached the scroll bar listener, so this
        // scroll does not reach it.
        table.scrollRectToVisible((table.getCellRect(cell_edit_row,cell_edit_col,false)));
    }
	
    //Update the information of the cell to edit
    public void updateTableData() {
        // Counts are re-read on each key so wrapping follows rows or columns added since the last
        // key.
        if(table.isEditing()) {
            cell_edit_col = table.getEditingColumn();
            cell_edit_row = table.getEditingRow();
        } else {
            cell_edit_row = table.getSelectedRow();
            cell_edit_col = table.getSelectedColumn();
        }
        no_rows = table.getRowCount();
        no_cols = table.getColumnCount();
    }
	
    /**
     * Recurses past cells that are not editable, so tabbing forward skips them.
     */
    public void moveForward() {
        cell_edit_col = boundsCheckColumn(cell_edit_col + 1);
        if(!table.isCellEditable(cell_edit_row,cell_edit_col)) {
            moveForward();
        }
        edit();
    }
	
    /**
     * Moves up the column and, above row 0, to the bottom of the previous column when one is
     * allowed.
     */
    public void moveUp() {
        cell_edit_row = boundsCheckRow(cell_edit_row - 1);
        if(!table.isCellEditable(cell_edit_row,cell_edit_col)) {
            moveUp();
        }
        edit();
    }
	
    public void moveDown() {
        cell_edit_row = boundsCheckRow(cell_edit_row + 1);
        if(!table.isCellEditable(cell_edit_row,cell_edit_col))
            moveDown();
        edit();
    }
	
    /**
     * Moves left and, before column 0, to the last column of the previous row.
     */
    public void moveBack() {
        cell_edit_col = boundsCheckColumn(cell_edit_col - 1);
        if(!table.isCellEditable(cell_edit_row,cell_edit_col))
            moveBack();
        edit();
    }

    //Handles the navigation keys. If a row or column of the truth table
    //is selected the key is only consumed. Otherwise the scroll bar
    //listeners are turned off, the cell editing position is updated
    //and the new cell is edited.
    public void keyPressed(KeyEvent event) {
        if(table == null)
            return;
        event.getModifiers();
        int KeyCode = event.getKeyCode();
        boolean TAB = KeyCode == KeyEvent.VK_TAB;
        boolean SHIFT_TAB = KeyCode == KeyEvent.VK_TAB && event.isShiftDown();
        boolean DOWN = KeyCode == KeyEvent.VK_DOWN;
        boolean UP = KeyCode == KeyEvent.VK_UP;
        boolean RIGHT = KeyCode == KeyEvent.VK_RIGHT;
        boolean LEFT = KeyCode == KeyEvent.VK_LEFT;
        boolean ESC = KeyCode == KeyEvent.VK_ESCAPE;
        boolean ENTER = KeyCode == KeyEvent.VK_ENTER;
        if(ENTER || RIGHT || LEFT || TAB || SHIFT_TAB || DOWN || UP || ESC) {
            if(truthTable.getSelectedRow() >= 0 || truthTable.getSelectedColumn() >= 0) {
                event.consume();
                return;
            }
            updateTableData();
            //turn off listener while editing
            if(!isListenerunAttached){
                // Removes the listener before any move, so the scrolling done by edit is not seen
                // by it.
                unattachScrollBarListener();
                isListenerunAttached = true;
            }
        }
        // Shift+Tab is tested before Tab because the TAB flag is also true when Shift is held.
        if(SHIFT_TAB) {
            moveBack();
            event.consume();
        } else if(ENTER) {
            // Enter moves down from any TrueFalseCellEditor cell, even one whose document is not a
            // TrueFalseDocument; in a text-area cell it is not consumed and stays with the editor.
            if((cell_edit_row >= 0 && cell_edit_col >= 0
                    && table.getCellEditor(cell_edit_row,cell_edit_col) instanceof TrueFalseCellEditor)
                    || !checkForIgnoreEvent()) {
                moveDown();
                event.consume();
            }
        } else if(RIGHT) {
            if(!checkForIgnoreEvent()) {
                moveForward();
                event.consume();
            }
        } else if(TAB) {
            // Tab moves even out of a text-area editor, unlike the arrow keys.
            moveForward();
            event.consume();
        } else if(DOWN) {
            if(!checkForIgnoreEvent()) {
                moveDown();
                event.consume();
            }
        } else if(LEFT) {
            if(!checkForIgnoreEvent()) {
                moveBack();
                event.consume();
            }
        } else if(UP) {
            if(!checkForIgnoreEvent()) {
                moveUp();
                event.consume();
            }
        } else if(ESC) {
            // Escape selects the edited cell and stops editing, which keeps the typed value rather
            // than cancelling it.
            if(table.isEditing()) {
                int col = table.getEditingColumn();
                int row = table.getEditingRow();
                table.setColumnSelectionInterval(col,col);
                table.setRowSelectionInterval(row,row);
                table.getCellEditor().stopCellEditing();
            }
            event.consume();
        }
	
        //reattach listener
        if(isListenerunAttached) {
            // Runs after every handled key once the listener was removed, including keys that were
            // left to the editor above.
            attachScrollBarListener();
            isListenerunAttached = false;
        }
    }
}
