/*
 * Provides the table's context menu: add, copy, cut, paste and delete, acting on either a whole
 * row or a single cell. When the popup trigger fires, PopupListener records the cell under the
 * pointer and the editor's selected row, picks row or cell mode, and enables the matching items.
 * Menu actions then work directly on the model and refresh the editor's selection. cpBuffer and
 * cpMode keep the last copy between popups, so Paste is enabled only when the copied kind matches
 * the target kind. Cut is a copy followed by a delete.
 */
package com.mathworks.toolbox.dastudio.truthtable;

import com.mathworks.mwswing.MJTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.JTableHeader;

class ActionTablePopupMenu extends JPopupMenu implements ActionListener
{
    private ActionTableEditor editor;
    private ActionTableModel tm;
    private JTableHeader th;
    private MJTable table;
    private Component src = null;
    private MouseAdapter popupListener;
    private JMenuItem mAddRow, mCopy, mCut, mPaste, mDel;
    /**
     * col and row give the cell under the pointer at the last popup; sRow is the selected row at
     * that time, or -1 when the popup works on a cell.
     */
    private int col, row, sRow;
    private Vector cpBuffer;
    /**
     * -1 means nothing has been copied; 0 means the buffer holds a row and 1 means it holds one
     * cell. Neither setPasteContext call matches -1, so Paste stays disabled until the first copy.
     */
    private int cpMode;

    ActionTablePopupMenu(ActionTableEditor editor)
    {
        this.editor = editor;
        table = this.editor.getActionTable();
        tm = this.editor.getActionTableModel();
        th = table.getTableHeader();
        cpBuffer = new Vector();
        cpMode = -1;
        mAddRow = new JMenuItem("Add Row");
        mAddRow.addActionListener(this);
        add(mAddRow);
        addSeparator();
        mCopy = new JMenuItem("Copy");
        mCopy.addActionListener(this);
        add(mCopy);
        mCut = new JMenuItem("Cut");
        mCut.addActionListener(this);
        add(mCut);
        mPaste = new JMenuItem("Paste");
        mPaste.addActionListener(this);
        mPaste.setEnabled(false);
        add(mPaste);
        addSeparator();
        mDel = new JMenuItem("Delete");
        mDel.addActionListener(this);
        add(mDel);

        popupListener = new PopupListener(this);
        // The listener is added only to the table, and maybeShowPopup also checks that the source
        // is the table.
        table.addMouseListener(popupListener);
    }

    public void actionPerformed(ActionEvent e)
    {
        JMenuItem source = (JMenuItem)(e.getSource());
        if (source == mAddRow)
            doAddRow();
        if (source == mDel)
            doDelete();
        if (source == mCopy)
            doCopy();
        if (source == mPaste)
            doPaste();
        if (source == mCut)
        {
            doCopy();
            doDelete();
        }
    }

    private void doDelete()
    {
        // Cell mode clears only the cell under the pointer; row mode removes the selected row and
        // shifts later rows up.
        if (sRow < 0) // Cell-based
        {
            tm.setValueAt(null, row, col);
            tm.fireTableCellUpdated(row, col);
        }
        else
            tm.deleteRow(sRow);
        editor.clearSelection();
    }

    private void doCopy()
    {
        cpBuffer.removeAllElements();
        if (sRow >= 0) // Row-based copy
        {
            cpMode = 0; 
            // The buffer is replaced by the Vector that getRowData builds, holding the three
            // content values.
            cpBuffer = tm.getRowData(sRow);
        }
        else
        {
            cpMode = 1;
            // In cell mode the buffer holds a single element, which is null if the copied cell was
            // empty.
            cpBuffer.addElement(tm.getValueAt(row, col));
        }
    }

    private void doPaste()
    {
        if (cpMode == 0) // Row based
        {
            // Row mode is reached from the number column or the selected row; pasting on an
            // unselected row number first inserts an empty row there, while pasting on the
            // selected row overwrites it.
            if (row != sRow)
                tm.addRow(row);
            tm.setRow(cpBuffer, row);
            editor.clearSelection();
        }
        else // cell based 
        {
            // A null buffered value clears the target cell through setValueAt.
            tm.setValueAt(cpBuffer.elementAt(0), row, col);
            tm.fireTableCellUpdated(row, col);
        }
    }

    private void doAddRow()
    {
        // An empty row is inserted at the pointer row; a selected row at or below it has moved
        // down one, so the selection is moved with it, which also updates the Up and Down buttons.
        tm.addRow(row);
        if (sRow >= row)
            editor.rowSelected(sRow + 1); // refresh-Selection
        else if (sRow >= 0) // locked to previous selection
            editor.rowSelected(sRow);
    }

    static class PopupListener extends MouseAdapter
    {
        private final ActionTablePopupMenu menu;
        PopupListener(ActionTablePopupMenu menu)
        {
            this.menu = menu;
        }

        /**
         * Both press and release are checked because isPopupTrigger reports the trigger on either
         * event, depending on the platform.
         */
        public void mousePressed(MouseEvent e)
        {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                // Bring up menu under either popup or selected mode
                menu.editor.stopEditing();
                menu.src = e.getComponent();
                menu.sRow = menu.editor.getSelectedRow();
                
                if (menu.src == menu.table)
                {
                    // Get column and row under the pointer
                    menu.col = menu.table.columnAtPoint(e.getPoint());
                    menu.row = menu.table.rowAtPoint(e.getPoint());

                    // Row change, clear selection
                    if (menu.row != menu.sRow)
                    {
                        menu.editor.clearSelection();
                        menu.sRow = -1;
                    }
                    
                    // Set content
                    if (menu.col == 0 || menu.sRow == menu.row)
                    {
                        // Copy, Cut and Delete are enabled only when the clicked row is the
                        // selected row; Paste is enabled only if a row was copied.
                        menu.setCopyCutDeleteContext("row", menu.row, menu.sRow);
                        menu.setPasteContext("row", menu.cpMode, 0);
                    }
                    else if (menu.col > 0) // Cell level
                    {
                        // Passing equal values always enables Copy, Cut and Delete on a cell;
                        // Paste needs a copied cell.
                        menu.setCopyCutDeleteContext("cell", 1, 1);
                        menu.setPasteContext("cell", menu.cpMode, 1);
                    }
                    menu.show(menu.src, e.getX(), e.getY());
                }
            }
        }
    }

    private void setCopyCutDeleteContext(String contentTxt, int str, int tgt)
    {
        mCopy.setText((new StringBuffer("Copy ").append(contentTxt)).toString());
        mCut.setText((new StringBuffer("Cut ").append(contentTxt)).toString());
        mDel.setText((new StringBuffer("Delete ").append(contentTxt)).toString());
        
        // Copy, Cut and Delete are enabled only when both values are equal, so callers choose the
        // enabled state through the values they pass.
        if (str == tgt) // Only enabled within the same selection mode
        {
            mCopy.setEnabled(true);
            mCut.setEnabled(true);
            mDel.setEnabled(true);
        }
        else
        {
            mCopy.setEnabled(false);
            mCut.setEnabled(false);
            mDel.setEnabled(false);
        }
    }
    
    private void setPasteContext(String contentTxt, int str, int tgt)
    {
        mPaste.setText((new StringBuffer("Paste ").append(contentTxt)).toString());
        if (str == tgt) // Only enabled within the same selection mode
            mPaste.setEnabled(true);
        else
            mPaste.setEnabled(false);
    }
}
