/*
 * Builds the right-click menu shared by the predicate table, its header th and the row-header
 * table table2, and passes each chosen item to the matching do method of the PredicateTableEditor.
 * The constructor reads the tables and tm from the editor and attaches one PopupListener to all
 * three components. On each popup trigger the listener stores the clicked cell in the shared col
 * and row fields and compares them with the editor's selection held in sCol and sRow. It then
 * enables items and relabels copy, cut, delete and paste with a cell, row or column word before
 * showing the menu.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import com.mathworks.mwswing.MJTable;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.JTableHeader;

/**
 * Serves as the ActionListener for its own items, so actionPerformed matches the event source
 * against the stored JMenuItem fields.
 */
class PredicateTablePopupMenu extends JPopupMenu implements ActionListener{
    private PredicateTableEditor editor;
    private PredicateTableModel tm;
    private JTableHeader th;
    private MJTable table;
    private MJTable table2;
    /**
     * Component the last popup trigger came from; maybeShowPopup compares it with th, table and
     * table2 to decide how row and col are read and where the menu appears.
     */
    private Component src = null;
    private MouseAdapter popupListener;
    private JMenuItem mAddCol;
    private JMenuItem mAddRow;
    private JMenuItem mCopy;
    private JMenuItem mCut;
    private JMenuItem mPaste;
    private JMenuItem mDel;
    /**
     * Model column of the last clicked cell, converted through
     * editor.transformColumnNumberToTableModel except for clicks on table2, where the raw column
     * is kept; a click outside every cell leaves the previous value.
     */
    private int col;
    /**
     * Row of the last clicked cell, or -1 after a header click, which addresses a whole column.
     */
    private int row;
    /**
     * Copies of the editor's selected column and row, read once per trigger and set to -1 when the
     * selection is cleared or moved, so later equality tests fall through to the cell context.
     */
    private int sCol;
    private int sRow;
    
    /**
     * Shared by all instances to supply the base item labels and the cell, row and column context
     * words.
     */
    private static ResourceBundle res = ResourceBundle.getBundle("com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable");
    
    PredicateTablePopupMenu(PredicateTableEditor edit){
        editor = edit;
        table = editor.getPredicateTable();
        table2 = editor.getPredicateRowHeaderTable();
        tm = editor.getPredicateTableModel();
        // th comes from table, so table must be fetched from the editor first.
        th = table.getTableHeader();
        mAddCol = new JMenuItem(res.getString("truthTable.InsertColumnMenuItemText"));
        mAddCol.addActionListener(this);
        add(mAddCol);
        mAddRow = new JMenuItem(res.getString("truthTable.InsertRowMenuItemText"));
        mAddRow.addActionListener(this);
        add(mAddRow);
        addSeparator();
        mCopy = new JMenuItem(res.getString("truthTable.CopyMenuItemText"));
        mCopy.addActionListener(this);
        add(mCopy);
        mCut = new JMenuItem(res.getString("truthTable.CutMenuItemText"));
        mCut.addActionListener(this);
        add(mCut);
        mPaste = new JMenuItem(res.getString("truthTable.PasteMenuItemText"));
        mPaste.addActionListener(this);
        // Paste stays disabled until a popup trigger calls setPasteContext with a copy mode that
        // matches.
        mPaste.setEnabled(false);
        add(mPaste);
        addSeparator();
        mDel = new JMenuItem(res.getString("truthTable.DeleteMenuItemText"));
        mDel.addActionListener(this);
        add(mDel);
        // A single listener instance serves all three components and tells them apart by the event
        // source.
        popupListener = new PopupListener();
        table.addMouseListener(popupListener);
        th.addMouseListener(popupListener);
        table2.addMouseListener(popupListener);
    }
    
    /**
     * Items are matched by identity and each field holds a different item, so at most one branch
     * runs per event.
     */
    public void actionPerformed(ActionEvent event) {
        JMenuItem source = (JMenuItem)(event.getSource());
        if(source == mAddCol){
            editor.doInsertColumn();
        }
        if(source == mAddRow){
            editor.doInsertRow();
        }
        if(source == mDel){
            editor.doDelete();
        }
        if(source == mCopy){
            editor.doCopy();
        }
        if(source == mPaste){
            editor.doPaste();
        }
        if(source == mCut){
            editor.doCut();
        }
    }
    /**
     *  sets the context string for the copy, cut, and delete menu items, and
     *  sets the state to enabled or disabled
     *
     *    @param stringToUse String to be used for context menu text, fetched
     *                       from a ResourceBundle
     *
     *    @param index the index of the cell, row, or column being selected
     *                 
     *    @param anchor the index of the cell, row, or column being selected
     *                  when the context menu was activated
     */
    private void setCopyCutDeleteContext(String stringToUse, int index, int anchor){
        // Labels are rebuilt from the base bundle string each time, so repeated popups do not keep
        // appending context words: the result is the base label, a space, then the context word.
        mCopy.setText(res.getString("truthTable.CopyMenuItemText")+" "+stringToUse);
        mCut.setText(res.getString("truthTable.CutMenuItemText")+" "+stringToUse);
        mDel.setText(res.getString("truthTable.DeleteMenuItemText")+" "+stringToUse);
        // Example: a row click with row 4 and sRow 4 enables all three items, while sRow -1 after
        // a cleared selection disables them; callers pass 1,1 to force them on for a single cell.
        if(index==anchor){
    	    mCopy.setEnabled(true);
    	    mCut.setEnabled(true);
    	    mDel.setEnabled(true);
        }
        else{
    	    mCopy.setEnabled(false);
    	    mCut.setEnabled(false);
    	    mDel.setEnabled(false);
        }
    }
    
    /**
     *
     *  sets the context string for the paste menu items, and sets the state to
     *  enabled or disabled
     *
     *  @param stringToUse String to be used for context menu text, fetched from a
     *                     ResourceBundle
     *
     *  @param index the current copy mode of the editor
     *  
     *  @param anchor the copy mode for which pasting is enabled
     */
    private void setPasteContext(String stringToUse, int index, int anchor){
        mPaste.setText(res.getString("truthTable.PasteMenuItemText")+" "+stringToUse);
        // Example: in column context the anchor is 2, so paste is enabled only when getCopyMode()
        // returns 2.
        if(index==anchor)
    	    mPaste.setEnabled(true);
        else
    	    mPaste.setEnabled(false);
    }
    
    /**
     *  Mouse adapter that detects popup events, and opens the popup menu
     *
     *
     */
    class PopupListener extends MouseAdapter {
        
        /**
         *  Displays the popup menu for the table header, offering the
         *  column operations.
         */
        public void showTableHeaderPopupMenu(MouseEvent e){
            // The header column under the pointer is mapped to a model column, and row is set to
            // -1 because the menu acts on the whole column.
            col = editor.transformColumnNumberToTableModel(
             th.columnAtPoint(e.getPoint()));
            row = -1;
            // Model columns below 3 get no header menu at all.
            if(col<3){
               return;
            }
            // A header other than the selected column clears the selection and sets sCol to -1,
            // which makes setCopyCutDeleteContext disable copy, cut and delete; the selected
            // column's header keeps them enabled.
            if(col!=sCol) {
                 editor.clearSelection();
                 sCol=-1;
            }
            mAddCol.setEnabled(true);
            mAddRow.setEnabled(false);
	        setCopyCutDeleteContext(res.getString("truthTable.columnText"), 
                            col, sCol);
            setPasteContext(res.getString("truthTable.columnText"), 
                            editor.getCopyMode(), 2);
            // The header menu is placed at the event's own coordinates within th.
            show(th, e.getX(), e.getY());
        }
        
        /**
         * Depending on the platform, the popup trigger arrives on press or on release, so both
         * route to maybeShowPopup.
         */
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }


        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }


        private void maybeShowPopup(MouseEvent e) {
            // While the predicate table is disabled, none of the three components shows a menu.
            if(!table.isEnabled()) return;
            if (e.isPopupTrigger()) {
                src = e.getComponent();
                MJTable t;
                boolean whichTable = false;
                t = table;
                // The selection is sampled once, before focus moves or editing stops; the later
                // tests compare against these copies.
                sCol = editor.getSelectedColumn();
                sRow = editor.getSelectedRow();
                if(src == th){
                    showTableHeaderPopupMenu(e);
                    return;
                }
                // For a source other than the three tables, the cell currently being edited
                // supplies row and col, and whichTable stays false.
                if(src != table && src != table2 && table.isEditing()){
                        col = editor.transformColumnNumberToTableModel(
                             table.getEditingColumn());
                        row = table.getEditingRow();
                }
                // A point outside every cell leaves row and col at their previous values.
                if(src == table){
                     whichTable = true;
                     t = table;
                     int tColAt = t.columnAtPoint(e.getPoint());
                     int tRowAt = t.rowAtPoint(e.getPoint());
                     if((tRowAt >= 0) && (tColAt >=0 )){
                        row = tRowAt;
                        col = editor.transformColumnNumberToTableModel(tColAt);
                     }
                }
                else if(src == table2){
                     t = table2;
                     whichTable = true;
		     int tColAt = t.columnAtPoint(e.getPoint());
                     int tRowAt = t.rowAtPoint(e.getPoint());
		     if((tRowAt >= 0) && (tColAt >=0 )){
                        row = tRowAt;
                        col = tColAt;
                     }
                }
	        // Any edit in progress is committed before the menu can act on the table.
	        if (table.isEditing()) {
                    table.getCellEditor().stopCellEditing();
                }

                // No menu for columns below 3 in the model's last row; for example, with 6 rows, a
                // click on row 5, column 1 returns here.
                if (row==tm.getRowCount()-1 && col<3) {
                    return;
                }
                
                // A click that matches neither the selected row nor the selected column shows
                // nothing on table2; elsewhere focus moves to the clicked cell and both anchors
                // become -1, so the cell context is chosen below.
                if(row != sRow && col != sCol){
                    if(src == table2) {
                        return;
                    }
                    else{
                        editor.setFocus(row,col);
                        sRow = -1;
                        sCol = -1;
                    }
                }
                // Both insertions are allowed from column 3 on; a matching row takes precedence
                // over a matching column, and otherwise the cell context passes 1,1 to force copy,
                // cut and delete on. Paste then needs copy mode 1, 2 or 0 respectively.
                if(col >= 3){
                    mAddCol.setEnabled(true);
                    mAddRow.setEnabled(true);
                    if(sRow==row){
                        setCopyCutDeleteContext(res.getString("truthTable.rowText"), 
                                                row, sRow);
                        setPasteContext(res.getString("truthTable.rowText"), 
                                                editor.getCopyMode(), 1);
                    }
                    else if(sCol == col){
                        setCopyCutDeleteContext(res.getString("truthTable.columnText"), 
                    				col, sCol); 
                        setPasteContext(res.getString("truthTable.columnText"),
                			editor.getCopyMode(), 2);
                    }
                    else{
                        setCopyCutDeleteContext(res.getString("truthTable.cellText"),
                                                1,1);
			setPasteContext(res.getString("truthTable.cellText"), 
                                        editor.getCopyMode(), 0);
		    }
                }
                else if(col > 0){
                    mAddCol.setEnabled(false);
                    mAddRow.setEnabled(true);
                    if(sRow==row){
                        setCopyCutDeleteContext(res.getString("truthTable.rowText"), 
                                                row, sRow);
                        setPasteContext(res.getString("truthTable.rowText"), 
                                            	editor.getCopyMode(), 1);
                    }
                    else{
                        setCopyCutDeleteContext(res.getString("truthTable.cellText"),
                                                1,1);
                        setPasteContext(res.getString("truthTable.cellText"), 
                        			editor.getCopyMode(), 0);
                    }
                }
                else{
                    mAddCol.setEnabled(false);
                    mAddRow.setEnabled(true);
                    setCopyCutDeleteContext(res.getString("truthTable.rowText"),
                                            row, sRow);
                    setPasteContext(res.getString("truthTable.rowText"), 
                                        editor.getCopyMode(), 1);
                }
                // A table source shows the menu at the event point; any other source's coordinates
                // are offset by the edited cell's origin, with col mapped back to a view column
                // for getCellRect.
                if(whichTable == true)
                    show(t, e.getX() ,e.getY());
                else {
                    
                    Rectangle cRect = table.getCellRect(row, 
                                editor.transformColumnNumberToColumnModel(col),
                                        false);
                    show(table, 
                         cRect.getLocation().x+e.getX(), 
                         cRect.getLocation().y+e.getY());
                }
            }
        }
    }
}
