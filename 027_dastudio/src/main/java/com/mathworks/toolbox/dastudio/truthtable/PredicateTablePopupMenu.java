/*
 * A context menu for the predicate table and its header, opened by PopupListener on the platform's
 * popup trigger. Before the menu shows, the listener records the clicked position (row, col) and
 * the editor's selected row and column (sRow, sCol). It clears a selection that the click does not
 * touch, then relabels and enables items for row, column or cell use. The actions then work on the
 * model through those fields. Copy fills a Vector buffer tagged by cpMode (0 row, 1 cell, 2
 * column), and Paste is enabled only when that mode matches the clicked context. No menu appears
 * over the first four header columns or the fixed cells of the action row.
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

class PredicateTablePopupMenu extends JPopupMenu
    implements ActionListener
{
    private PredicateTableEditor editor;
    private PredicateTableModel tm;
    private JTableHeader th;
    private MJTable table;
    private Component src = null;
    private MouseAdapter popupListener;

    private JMenuItem mAddCol;
    private JMenuItem mAddRow;
    private JMenuItem mCopy;
    private JMenuItem mCut;
    private JMenuItem mPaste;
    private JMenuItem mDel;

    /**
     * Position under the mouse when the menu opened; row is -1 when it opened from the header.
     */
    private int col, row;
    /**
     * Selected row and column read from the editor, set to -1 when the click falls outside the
     * selection.
     */
    private int sCol, sRow;
    private Vector cpBuffer;
    /**
     * -1 until the first copy, which keeps Paste disabled.
     */
    private int cpMode;

    /**
     * One listener serves both the table body and the header, so the listener decides the context
     * by comparing the event source.
     */
    PredicateTablePopupMenu(PredicateTableEditor truthTableEditor)
    {
        super();
        this.editor = truthTableEditor;
        this.table = this.editor.getPredicateTable();
        this.tm = this.editor.getPredicateTableModel();
        this.th = table.getTableHeader();
        this.cpBuffer = new Vector();
        this.cpMode = -1; // no valid clipboard data

        mAddCol = new JMenuItem("Add Column");
        mAddCol.addActionListener(this);
        this.add(mAddCol);

        mAddRow = new JMenuItem("Add Row");
        mAddRow.addActionListener(this);
        this.add(mAddRow);
        this.addSeparator();

        mCopy = new JMenuItem("Copy");
        mCopy.addActionListener(this);
        this.add(mCopy);

        mCut = new JMenuItem("Cut");
        mCut.addActionListener(this);
        this.add(mCut);

        mPaste = new JMenuItem("Paste");
        mPaste.addActionListener(this);
        mPaste.setEnabled(false);
        this.add(mPaste);
        this.addSeparator();

        mDel = new JMenuItem("Delete");
        mDel.addActionListener(this);
        this.add(mDel);

        this.popupListener = new PopupListener(this);
        table.addMouseListener(this.popupListener);
        th.addMouseListener(this.popupListener);
    }


    public void actionPerformed(ActionEvent e)
    {
        // Cut is a copy followed by a delete, so the buffer is filled before the cells are
        // cleared.
        JMenuItem source = (JMenuItem)(e.getSource());
        if (source == mAddCol)
        {
            doAddColumn();
        }
        if (source == mAddRow)
        {
            doAddRow();
        }
        if (source == mDel)
        {
            doDelete();
        }
        if (source == mCopy)
        {
            doCopy();
        }
        if (source == mPaste)
        {
            doPaste();
        }
        if (source == mCut)
        {
            doCopy();
            doDelete();
        }
    }

    private void doDelete()
    {
        // With no selection, only the clicked cell is cleared. Otherwise both deletes are called,
        // and the one whose index is -1 is ignored because the model's range checks reject it.
        if ((sRow < 0) && (sCol < 0))
        {
            tm.setValueAt(null, row, col);
            tm.fireTableCellUpdated(row, col);
        }
        else
        {
            tm.deleteRow(sRow);
            tm.deleteColumn(sCol);
        }
        editor.clearSelection();
    }

    private void doCopy()
    {
        cpBuffer.removeAllElements();
        // A selected row takes priority over a selected column. For a row or column the buffer is
        // replaced by the model's new vector; the row buffer holds columns 1 onward, and the
        // column buffer ends with the action label.
        if (sRow >= 0)
        {
            cpMode = 0; // for copy row
            cpBuffer = tm.getRowData(sRow);
        }
        else if (sCol >= 0)
        {
            cpMode = 2; // for copy column
            cpBuffer = tm.getColumnData(sCol);
        }
        else
        {
            cpMode = 1; // for copy cell
            cpBuffer.addElement(tm.getValueAt(row, col));
        }
    }

    private void doPaste()
    {
        if (cpMode == 0)
        {
            // When the clicked row is not the selected row, an empty row is inserted at the
            // clicked position and receives the data, pushing the clicked row down; otherwise the
            // selected row is overwritten in place.
            if (row != sRow)
                tm.addRow(row);
            tm.setRow(cpBuffer, row);
            editor.clearSelection();
        }
        else if (cpMode == 2)
        {
            // Same rule for columns; the model accepts an insertion only at a T-column index.
            if (col != sCol)
                tm.addColumn(col);
            tm.setColumn(cpBuffer, col);
            editor.clearSelection();
        }
        else
        {
            // The cell branch pastes the single buffered value.
            tm.setValueAt(cpBuffer.elementAt(0), row, col);
            tm.fireTableCellUpdated(row, col);
        }
    }

    private void doAddColumn()
    {
        // After the insert, a selected column at or right of the click has moved one place, so it
        // is reselected at sCol + 1; for example sCol 6 with col 5 reselects 7. A column left of
        // the click keeps its index; with no T column selected, the row selection is restored
        // instead.
        this.tm.addColumn(this.col);
        if (this.sCol >= this.col)
            this.editor.columnSelected(this.sCol + 1);
        else if (this.sCol > 3)
            this.editor.columnSelected(this.sCol);
        else
            this.editor.rowSelected(this.sRow);
    }

    private void doAddRow()
    {
        // Same shift rule for rows: a selected row at or below the clicked row is reselected one
        // lower.
        this.tm.addRow(this.row);
        if (this.sRow >= this.row)
            this.editor.rowSelected(this.sRow + 1);
        else if (this.sRow >= 0)
            this.editor.rowSelected(this.sRow);
        else
            this.editor.columnSelected(this.sCol);
    }

    private void setCopyCutDeleteContext(String type, int currentIndex, int selectedIndex)
    {
        mCopy.setText("Copy " + type);
        mCut.setText("Cut " + type);
        mDel.setText("Delete " + type);
        // Copy, Cut and Delete are enabled only when the click lies on the selection; the cell
        // context passes 1 and 1 so they are always enabled there.
        if (currentIndex == selectedIndex)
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

    private void setPasteContext(String type, int cpMode, int beginMode)
    {
        mPaste.setText("Paste " + type);
        // Paste is enabled only when the buffered mode matches the context, so -1 never matches.
        if (cpMode == beginMode)
            mPaste.setEnabled(true);
        else
            mPaste.setEnabled(false);
    }


    /**
     * Checks both press and release because Swing reports the popup trigger on different events on
     * different platforms.
     */
    static class PopupListener extends MouseAdapter
    {
        private final PredicateTablePopupMenu menu;

        PopupListener(PredicateTablePopupMenu menu)
        {
            this.menu = menu;
        }

        public void mousePressed(MouseEvent e)
        {
            this.maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            this.maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                this.menu.editor.stopEditing();
                this.menu.src = e.getComponent();
                this.menu.sCol = this.menu.editor.getSelectedColumn();
                this.menu.sRow = this.menu.editor.getSelectedRow();

                if (this.menu.src == this.menu.th) // triggered from table column header
                {
                    this.menu.col = this.menu.th.columnAtPoint(e.getPoint());
                    this.menu.row = -1;
                    if (this.menu.col < 4)  // for predefined columns, do nothing.
                        return;
                    // Clicking a header other than the selected one drops the selection; sCol then
                    // becomes -1, which never equals a T index, so Copy, Cut and Delete are
                    // disabled.
                    if (this.menu.col != this.menu.sCol)
                    {
                        this.menu.editor.clearSelection();
                        this.menu.sCol = -1;
                    }
                    this.menu.mAddCol.setEnabled(true);
                    this.menu.mAddRow.setEnabled(false);
                    this.menu.setCopyCutDeleteContext("column",
                        this.menu.col, this.menu.sCol);
                    this.menu.setPasteContext("column",
                        this.menu.cpMode, 2);  // 2 means column
                }
                else if (this.menu.src == this.menu.table)
                {
                    this.menu.col = this.menu.table.columnAtPoint(e.getPoint());
                    this.menu.row = this.menu.table.rowAtPoint(e.getPoint());
                    // The action row's fixed cells get no menu, matching the model's
                    // isCellEditable.
                    if ((this.menu.row == this.menu.tm.getRowCount() - 1) && (this.menu.col < 4))
                        return;
                    // The selection is kept when the click shares its row or its column.
                    if ((this.menu.row != this.menu.sRow) &&
                        (this.menu.col != this.menu.sCol))
                    {
                        this.menu.editor.clearSelection();
                        this.menu.sRow = -1;
                        this.menu.sCol = -1;
                    }
                    if (this.menu.col > 3)  // triggered from a truth table column
                    {
                        this.menu.mAddCol.setEnabled(true);
                        this.menu.mAddRow.setEnabled(true);
                        if (this.menu.sRow == this.menu.row)  // row selected
                        {
                            this.menu.setCopyCutDeleteContext("row",
                                this.menu.row, this.menu.sRow);
                            this.menu.setPasteContext("row", this.menu.cpMode, 0);
                                // 0 means row
                        }
                        else if (this.menu.sCol == this.menu.col)  // column selected
                        {
                            this.menu.setCopyCutDeleteContext("column",
                                this.menu.col, this.menu.sCol);
                            this.menu.setPasteContext("column", this.menu.cpMode, 2);
                                // 2 means column
                        }
                        else // cell selected
                        {
                            this.menu.setCopyCutDeleteContext("cell", 1, 1);
                            this.menu.setPasteContext("cell", this.menu.cpMode, 1);
                                // 1 means single cell
                        }
                    }
                    else if (this.menu.col > 0) // triggered from 'Predicate Description', 'Label' or 'Predicate Code' column
                    {
                        this.menu.mAddCol.setEnabled(false);
                        this.menu.mAddRow.setEnabled(true);
                        if (this.menu.sRow == this.menu.row)  // row selected
                        {
                            this.menu.setCopyCutDeleteContext("row", this.menu.row, this.menu.sRow);
                            this.menu.setPasteContext("row", this.menu.cpMode, 0);
                                // 0 means row
                        }
                        else // cell selected
                        {
                            this.menu.setCopyCutDeleteContext("cell", 1, 1);
                            this.menu.setPasteContext("cell", this.menu.cpMode, 1);
                                // 1 means single cell
                        }
                    }
                    else // triggered from row number column (first column)
                    {
                        // Row items are enabled only when the clicked row is the selected row.
                        this.menu.mAddCol.setEnabled(false);
                        this.menu.mAddRow.setEnabled(true);
                        this.menu.setCopyCutDeleteContext("row", this.menu.row, this.menu.sRow);
                        this.menu.setPasteContext("row", this.menu.cpMode, 0);
                    }
                }
                else
                    return;
                // Shown at the click point, relative to whichever component fired the event.
                this.menu.show(this.menu.src, e.getX(), e.getY());
            } // if trigger event
        } // maybeShowPopup()
    } // class PopupListener
}
