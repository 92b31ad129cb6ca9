/*
 * Builds the right-click menu for the action table: insert row, copy, cut, paste and delete, each
 * calling the matching do-method on the ActionTableEditor. One mouse listener serves both the main
 * table and the row header table. On a popup trigger it finds the clicked row and model column,
 * ends any cell edit, may move focus to the clicked row, then relabels the items with a row or
 * cell context before showing the menu. Paste starts disabled and is enabled only when the
 * editor's copy mode equals the mode passed for the context: 1 for row, 0 for cell.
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

class ActionTablePopupMenu extends JPopupMenu {
    private ActionTableEditor editor;
    private ActionTableModel  tm;
    private JTableHeader      th;
    private MJTable table;
    private MJTable table2;
    private Component src = null;
    private MouseAdapter popupListener;
    private JMenuItem mAddRow, mCopy, mCut, mPaste, mDel;
    /**
     * row and col hold the last clicked cell, with col in model terms for the main table; sRow is
     * the editor's selected row at trigger time, set to -1 once focus is moved.
     */
    private int col, row, sRow; 

    private static ResourceBundle res = 
        ResourceBundle.getBundle(
            "com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable");
    
    /**
     * The editor's tables and model must already exist, since they are fetched here and the
     * listener is attached to both tables.
     */
    ActionTablePopupMenu(ActionTableEditor maTe) 
    {
        this.editor = maTe;
        this.table = this.editor.getActionTable();
        this.table2 = this.editor.getActionRowHeaderTable();
        this.tm = this.editor.getActionTableModel();
        this.th = this.table.getTableHeader();

        mAddRow = new JMenuItem(res.getString("truthTable.InsertRowMenuItemText"));
        mAddRow.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                editor.doInsertRow();
            }
        });
        add(mAddRow);
        this.addSeparator();
        mCopy = new JMenuItem(res.getString("truthTable.CopyMenuItemText"));
        mCopy.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                editor.doCopy();
            }
        });
        add(mCopy);
        mCut = new JMenuItem(res.getString("truthTable.CutMenuItemText"));
        mCut.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                editor.doCut();
            }
        });
        add(mCut);
        mPaste = new JMenuItem(res.getString("truthTable.PasteMenuItemText"));
        mPaste.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                editor.doPaste();
            }
        });
        mPaste.setEnabled(false);
        add(mPaste);
        this.addSeparator();
        mDel = new JMenuItem(res.getString("truthTable.DeleteMenuItemText"));
        mDel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                editor.doDelete();
            }
        });
        add(mDel);

        popupListener = new PopupListener();
        table.addMouseListener(popupListener);
        table2.addMouseListener(popupListener);
    }
    
    /**
     * Each label becomes the base resource text plus " " plus context. The items are enabled only
     * when cr1 equals cr2, so cell context (1, 1) always enables them, while row context enables
     * them only when the clicked row is the selected row.
     */
    private void setCopyCutDeleteContext(String context, int cr1, int cr2){
        // set Copy, Cut, & Delete to have context of Row, or Cell as appropriate
        this.mCopy.setText(res.getString("truthTable.CopyMenuItemText")
                           + " " + context);
        this.mCut.setText(res.getString("truthTable.CutMenuItemText")
                          + " " + context);
        this.mDel.setText(res.getString("truthTable.DeleteMenuItemText") 
                          + " " + context);
        
        if(cr1 == cr2){
          this.mCopy.setEnabled(true);
          this.mCut.setEnabled(true);
          this.mDel.setEnabled(true);
        }
        else{
           this.mCopy.setEnabled(false);
           this.mCut.setEnabled(false);
           this.mDel.setEnabled(false);
        }
    }
    
    private void setPasteContext(String context, int copyMode, int sel){
      // context is row or cell
      // paste is enabled only when copyMode matches the current selection mode sel
       this.mPaste.setText(res.getString("truthTable.PasteMenuItemText")
                          + " " + context);

       if((copyMode == sel))
           this.mPaste.setEnabled(true);
       else
           this.mPaste.setEnabled(false);
    }
    
    class PopupListener extends MouseAdapter {
        /**
         * Both press and release are checked because which one is the popup trigger varies by
         * platform.
         */
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
          MJTable temp;
          // A disabled table gets no menu.
          if(!table.isEnabled()){
              return;
          }
          if (e.isPopupTrigger()) {
             temp = table;
             src = e.getComponent();
             sRow = editor.getSelectedRow();
             boolean showTableMenu = false; // show for table  
             boolean showCellMenu = false;  // show for cell
        
             // For a source other than the two tables, the editing cell supplies row and col, and
             // the menu is later placed relative to that cell.
             if (src != table && src != table2) {
                if (table.isEditing()) {
                   col = editor.transformColumnNumberToTableModel(
                          table.getEditingColumn());
                   row = table.getEditingRow();
                   showCellMenu= true;
                }
             }
             if(src == table) {             
                int c = temp.columnAtPoint(e.getPoint());
                int r = temp.rowAtPoint(e.getPoint());
                // A click outside any cell leaves the previous row and col in place.
                if(r >= 0 && c >= 0) {
                  row = r;
                  col = editor.transformColumnNumberToTableModel(c);
                }

                showTableMenu = true;
             }
             if(src == table2) {
                temp = table2;
                showTableMenu = true;
                int c = temp.columnAtPoint(e.getPoint());
                int r = temp.rowAtPoint(e.getPoint());
                if(r >= 0 && c >= 0) {
                    row = r;
                    col = c;
                }
             } 
             
             if (!(showTableMenu || showCellMenu)) return;
             
             // stop any cell editing before showing the menu
             if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
             }

             // A right-click on an unselected row of the main table moves focus there; on the row
             // header table no menu is shown in that case.
             if(row != sRow){
                 // right button click on a row that is not selected
                 if(src == table2) return;
                 editor.setFocus(row, col);
                 // With sRow at -1, a row context (col 0) leaves copy, cut and delete disabled,
                 // because the clicked row no longer matches sRow.
                 sRow = -1;

             }
             // row header column or the selected row gives row context, otherwise cell context
             if((col == 0) || (sRow == row))
             {
                // context is row 
                setCopyCutDeleteContext(res.getString("truthTable.rowText"), row, sRow);
                // context is row
                setPasteContext(res.getString("truthTable.rowText"), editor.getCopyMode(), 1);
             }
             else if(col > 0)
             {
                 setCopyCutDeleteContext(res.getString("truthTable.cellText"),
                                         1, 1);
                 setPasteContext(res.getString("truthTable.cellText"),
                                 editor.getCopyMode(), 0);
             }

             if (showTableMenu) {
                 show(temp, e.getX(), e.getY());
             }
             else {
                 // The cell's origin in view coordinates is added to the event position to place
                 // the menu.
                 Rectangle r = table.getCellRect(row, editor.transformColumnNumberToColumnModel(col), false);
                 show(table, r.getLocation().x + e.getX(), r.getLocation().y + e.getY());
             }
          }
        }
    }
}
