/*
 * Builds a Swing panel for editing a predicate table: a toolbar of icon buttons above a scrollable
 * MJTable backed by a PredicateTableModel. Mouse listeners on the table and its header turn
 * left-clicks into a single selected row or column, recorded in _selectedRow and _selectedCol, and
 * enable only the buttons that make sense for it. Button presses arrive at actionPerformed, which
 * commits any open cell edit, changes the model, then re-selects the moved or inserted row or
 * column so the buttons stay in step. The first four columns and the last row can never be
 * selected.
 */
package com.mathworks.toolbox.dastudio.truthtable;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJToolBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

class PredicateTableEditor implements ActionListener {

    //~ Instance fields ////////////////////////////////////////////////////////////////////////////

    private int                  _selectedRow = -1;
    /**
     * Stored as a model index, converted from the view index that columnSelected receives.
     */
    private int                  _selectedCol = -1;

    private JPanel               editorPanel;
    /**
     * Package-private, unlike the other fields, so classes in the same package can reach the table
     * directly.
     */
    MJTable                predTbl;
    private PredicateTableModel  predTblMdl;
    private PredicateTablePopupMenu     popupMenu;

    private MJButton btnAddRow;
    private MJButton btnAddCol;
    private MJButton btnDel;
    private MJButton btnCompact;
    private MJButton btnLeft;
    private MJButton btnRight;
    private MJButton btnUp;
    private MJButton btnDown;

    //~ Constructors ///////////////////////////////////////////////////////////////////////////////

    /**
     * PredicateTableEditor constructor comment.
     */
    public PredicateTableEditor() {
        // Each constructor only chooses how the model is built; initializeEditor must run
        // afterwards because it builds the table from predTblMdl.
        predTblMdl = new PredicateTableModel();

        initializeEditor();
    }

    /**
     * PredicateTableEditor constructor comment.
     * @param iRow int
     * @param iCol int
     */
    public PredicateTableEditor(int iRow, int iCol) {
        predTblMdl = new PredicateTableModel(iRow, iCol);

        initializeEditor();
    }

    /**
     * PredicateTableEditor constructor comment.
     */
    public PredicateTableEditor(String[][] sStringArray) {
        predTblMdl = new PredicateTableModel(sStringArray);

        initializeEditor();
    }

    //~ Methods ////////////////////////////////////////////////////////////////////////////////////

    private void initializeEditor() {
        //: Editor panel
        editorPanel = new JPanel(new BorderLayout());

        //: toolbar Panel
        MJToolBar  bar = new MJToolBar();
        bar.setFloatable(false);

        // Icon files are looked up under this directory, built by appending a relative path to the
        // MATLAB root.
        String toolbox_image_path =
          new StringBuffer().append(TruthTableEditor.getMatlabRoot()).append("toolbox/shared/dastudio/resources/").toString();

        Insets     insts = new Insets(3, 3, 3, 3);

        //: Add Row button
        btnAddRow =
          new MJButton(new ImageIcon(new StringBuffer().append(toolbox_image_path).append("TTE_addrow.gif").toString()));
        btnAddRow.setMargin(insts);
        btnAddRow.addActionListener(this);
        btnAddRow.setToolTipText("Add a row.");

        //: Add Column button
        btnAddCol =
          new MJButton(new ImageIcon(new StringBuffer().append(toolbox_image_path).append("TTE_addcolumn.gif").toString()));
        btnAddCol.setMargin(insts);
        btnAddCol.addActionListener(this);
        btnAddCol.setToolTipText("Add a column.");

        //: Delete button
        btnDel =
          new MJButton(new ImageIcon(new StringBuffer().append(toolbox_image_path).append("TTE_delete.gif").toString()));
        btnDel.setMargin(insts);
        btnDel.addActionListener(this);
        btnDel.setToolTipText("Delete selected row or column.");
        // Delete and the four move buttons start disabled because nothing is selected yet; the add
        // and compact buttons stay enabled.
        btnDel.setEnabled(false);

        //: Compact button
        btnCompact =
          new MJButton(new ImageIcon(new StringBuffer().append(toolbox_image_path).append("TTE_compact.gif").toString()));
        btnCompact.setMargin(insts);
        btnCompact.addActionListener(this);
        btnCompact.setToolTipText("Make table compact.");

        //: Left  button
        btnLeft =
          new MJButton(new ImageIcon(new StringBuffer().append(toolbox_image_path).append("TTE_left.gif").toString()));
        btnLeft.setMargin(insts);
        btnLeft.addActionListener(this);
        btnLeft.setToolTipText("Move selected column left.");
        btnLeft.setEnabled(false);

        //: Right button
        btnRight =
          new MJButton(new ImageIcon(new StringBuffer().append(toolbox_image_path).append("TTE_right.gif").toString()));
        btnRight.setMargin(insts);
        btnRight.addActionListener(this);
        btnRight.setToolTipText("Move selected column right.");
        btnRight.setEnabled(false);

        //: Up button
        btnUp =
          new MJButton(new ImageIcon(new StringBuffer().append(toolbox_image_path).append("TTE_up.gif").toString()));
        btnUp.setMargin(insts);
        btnUp.addActionListener(this);
        btnUp.setToolTipText("Move selected row up.");
        btnUp.setEnabled(false);

        //: Down button
        btnDown =
          new MJButton(new ImageIcon(new StringBuffer().append(toolbox_image_path).append("TTE_down.gif").toString()));
        btnDown.setMargin(insts);
        btnDown.addActionListener(this);
        btnDown.setToolTipText("Move selected row down.");
        btnDown.setEnabled(false);

        bar.add(new JLabel(" Predicate Table: "));
        bar.addSeparator();
        bar.add(btnAddRow);
        bar.add(btnAddCol);
        bar.add(btnDel);
        bar.addSeparator();
        bar.add(btnLeft);
        bar.add(btnRight);
        bar.add(btnUp);
        bar.add(btnDown);
        bar.addSeparator();
        bar.add(btnCompact);

        //: Add toolbar to editor panel (northside)
        editorPanel.add(bar, BorderLayout.NORTH);

        //: Predicate table
        predTbl = new MJTable(predTblMdl, predTblMdl.getColumnModel());
        // With auto-create off, the table keeps the column model taken from predTblMdl instead of
        // rebuilding its columns from the data model when the structure changes.
        predTbl.setAutoCreateColumnsFromModel(false);
        predTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        predTbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        predTbl.setRowHeight(40);

        predTbl.setPreferredScrollableViewportSize(new Dimension(600, 200));
        MJScrollPane jscrl = new MJScrollPane(predTbl);

        //: Add predicate table to editor panel (center.)
        editorPanel.add(jscrl, BorderLayout.CENTER);

        //: add listener to editor panel to stop editing
        JTableHeader tHdr = predTbl.getTableHeader();
        // Column dragging is turned off, so user actions never reorder the view's columns against
        // the model.
        tHdr.setReorderingAllowed(false);

        tHdr.addMouseListener(new MouseAdapter()
                {
                    public void mousePressed(MouseEvent e) {
                          // Commits any pending cell edit before the click changes the selection.
                          stopEditing();

                          // Equality with BUTTON1_MASK means the left button with no modifier keys
                          // held; a shift-click or right-click fails the test and leaves the
                          // selection untouched.
                          if (e.getModifiers() == e.BUTTON1_MASK) {
                              clearSelection();

                              //: col is a view index.
                              int col = predTbl.columnAtPoint(e.getPoint());

                              // View columns 0 to 3 are never selectable, so a header click on
                              // them only clears the selection.
                              if (col > 3) { // excluding the first four columns.
                                  columnSelected(col);
                              }
                          }
                      }

                });


        // A press on the panel outside the table still commits an open cell edit.
        editorPanel.addMouseListener(new MouseAdapter()
            {
            public void mousePressed(MouseEvent e) {
                stopEditing();
            }
          });

        //: add mouse listener to predicate table
        predTbl.addMouseListener(new MouseAdapter()
            {
            public void mousePressed(MouseEvent e) {
                //: left-mouse
                if (e.getModifiers() == e.BUTTON1_MASK) {
                    clearSelection();

                    //: row & col are view indexes.
                    int row = predTbl.rowAtPoint(e.getPoint());
                    int col = predTbl.columnAtPoint(e.getPoint());

                    // A left-click in column 0 selects the whole row, except on the last row,
                    // which is the append row. A click anywhere else starts editing that cell. For
                    // example, with 5 rows, a click at row 4, column 0 goes to editCellAt.
                    if ((col == 0) &&
                        (row < (predTbl.getRowCount() - 1))) {
                        rowSelected(row);
                    } else {
                        predTbl.editCellAt(row, col);
                    }
                }
            }

          });

        //: create predicate Table's popup menu
        popupMenu = new PredicateTablePopupMenu(this);

    }

    /**
     * stopEditing, public.
     */
    public void stopEditing() {
        //: stop editing the table (just encase the user was editing)
        if    (predTbl.isEditing()) {
            // stopCellEditing stores the editor's value in the model. Call this before any model
            // change so an open edit is not lost.
            predTbl.getCellEditor().stopCellEditing();
        }
    }

    /**
     * clearSelection, public.
     */
    public void clearSelection() {
        //: clear any previous selection
        predTbl.clearSelection();

        // Both selection modes are turned off so that no highlight remains until rowSelected or
        // columnSelected turns one back on.
        predTbl.setColumnSelectionAllowed(false);
        predTbl.setRowSelectionAllowed(false);

        _selectedRow = _selectedCol = -1;

        //: disable all buttons;
        btnDel.setEnabled(false);
        btnLeft.setEnabled(false);
        btnRight.setEnabled(false);
        btnUp.setEnabled(false);
        btnDown.setEnabled(false);
    }

    /**
     * rowSelected, public.
     * @param iRow int
     */
    public void rowSelected(int iRow) {
        //: do not select the last row (append row)
        if ((iRow >= 0) &&
            (iRow < (predTblMdl.getRowCount() - 1))) {
            predTbl.setColumnSelectionAllowed(false);
            predTbl.setRowSelectionAllowed(true);
            predTbl.setRowSelectionInterval(iRow, iRow);

            //: record selected values
            _selectedRow = iRow;
            _selectedCol = -1;

            //: set editing buttons
            btnDel.setEnabled(true);
            btnLeft.setEnabled(false);
            btnRight.setEnabled(false);

            //: enable/disable UP button
            if (_selectedRow > 0) {
                btnUp.setEnabled(true);
            } else {
                btnUp.setEnabled(false);
            }

            //: enable/disable DOWN button
            if (_selectedRow < (predTblMdl.getRowCount() - 2)) {
                btnDown.setEnabled(true);
            } else {
                btnDown.setEnabled(false);
            }
        }
    }

    /**
     * columnSelected, public.
     * @param iCol int
     */
    public void columnSelected(int iCol) {
        //: do not select the first four columns.
        if ((iCol >= 4) && (iCol < predTblMdl.getColumnCount())) {
            predTbl.setRowSelectionAllowed(false);
            predTbl.setColumnSelectionAllowed(true);
            predTbl.setColumnSelectionInterval(iCol, iCol);

            //: record selected values
            _selectedCol = predTbl.convertColumnIndexToModel(iCol);
            _selectedRow = -1;

            //: set editing buttons
            btnDel.setEnabled(true);
            btnUp.setEnabled(false);
            btnDown.setEnabled(false);

            //: enable/disable LEFT button
            if (_selectedCol > 4) {
                btnLeft.setEnabled(true);
            } else {
                btnLeft.setEnabled(false);
            }

            //: enable/disable RIGHT button
            if (_selectedCol < (predTblMdl.getColumnCount() - 1)) {
                btnRight.setEnabled(true);
            } else {
                btnRight.setEnabled(false);
            }
        }
    }

    /**
     * actionPerformed, public.
     * @param ae ActionEvent
     */
    public void actionPerformed(ActionEvent ae) {
        //: stop editing the t-table
        stopEditing();

        //: Add Column:
        if (ae.getSource() == btnAddCol) {
            // With a data column selected, the add goes through addColumn(int) and the selection
            // moves one column to the right. Otherwise addColumn() is used and any selected row is
            // re-selected; with no row selected, rowSelected(-1) does nothing.
            if (_selectedCol > 3) { // excluding the first four columns.
                predTblMdl.addColumn(_selectedCol);

                columnSelected(_selectedCol + 1);
            } else {
                predTblMdl.addColumn();

                rowSelected(_selectedRow);
            }
        }

        //: Delete
        if (ae.getSource() == btnDel) {
            // At most one of these two branches runs, since at most one index is non-negative.
            if (_selectedCol >= 0) {
                //: remove column - delete
                predTblMdl.deleteColumn(_selectedCol);
            }

            if (_selectedRow >= 0) {
                //: remove row - delete
                predTblMdl.deleteRow(_selectedRow);
            }

            //: clear selection
            clearSelection();
        }

        //: Add Row:
        if (ae.getSource() == btnAddRow) {
            // Mirrors Add Column: with a row selected, addRow(int) is used and the selection moves
            // down by one. Otherwise addRow() is used and any selected column is re-selected, or
            // nothing is selected when the index is -1.
            if (_selectedRow >= 0) {
                predTblMdl.addRow(_selectedRow);

                rowSelected(_selectedRow + 1);
            } else {
                predTblMdl.addRow();

                columnSelected(_selectedCol);
            }
        }

        //: Left '<<' selected
        if (ae.getSource() == btnLeft) {
            // Swaps the selected column with its left neighbour and then selects the new position
            // so the highlight follows the moved column. Left is only enabled when _selectedCol >
            // 4, so the neighbour is never one of the first four columns.
            predTblMdl.switchColumn(_selectedCol - 1, _selectedCol);

            columnSelected(_selectedCol - 1);
        }

        //: RIGHT '>>' selected
        if (ae.getSource() == btnRight) {
            // Right is only enabled below the last column, so _selectedCol + 1 is still a valid
            // column.
            predTblMdl.switchColumn(_selectedCol, _selectedCol + 1);

            columnSelected(_selectedCol + 1);
        }

        //: UP '/\' selected
        if (ae.getSource() == btnUp) {
            // Up is only enabled for rows above 0, so _selectedRow - 1 is never negative.
            predTblMdl.switchRow(_selectedRow - 1, _selectedRow);

            rowSelected(_selectedRow - 1);
        }

        //: Down '\/' selected
        if (ae.getSource() == btnDown) {
            // Down is only enabled below the last real row, so the swap never touches the append
            // row.
            predTblMdl.switchRow(_selectedRow, _selectedRow + 1);

            rowSelected(_selectedRow + 1);
        }

        //: Compact - table
        if (ae.getSource() == btnCompact) {
            // makeCompact may change row and column positions, so the selection is cleared
            // afterwards instead of restored.
            predTblMdl.makeCompact();

            //: clear selection
            clearSelection();
        }
    }

    /**
     * getStringArray, public.
     * @return String[][]
     */
    public String[][] getStringArray() {
        // Delegates to the model, so the result reflects only edits already committed; call
        // stopEditing first if a cell may still be open.
        return predTblMdl.getStringArray();
    }

    /**
     * getCellValue, public.
     * @return String
     * @param iRow int
     * @param iCol int
     */
    public String getCellValue(int iRow, int iCol) {
        // The cast requires the model to hold a String, or null, at that cell; any other value
        // type throws ClassCastException.
        return (String) predTblMdl.getValueAt(iRow, iCol);
    }

    /**
     * getEditorPanel, public.
     * @return JPanel
     */
    public JPanel getEditorPanel() {
        return editorPanel;
    }

    /**
     * getPredicateTable, public.
     * @return MJTable
     */
    public MJTable getPredicateTable() {
        return predTbl;
    }

    /**
     * getPredicateTableModel, public.
     * @return PredicateTableModel
     */
    public PredicateTableModel getPredicateTableModel() {
        return predTblMdl;
    }

    /**
     * getSelectedRow, public.
     * @return int
     */
    public int getSelectedRow() {
        return _selectedRow;
    }

    /**
     * getSelectedColumn, public.
     * @return int
     */
    public int getSelectedColumn() {
        // Returns a model column index, or -1 when no column is selected.
        return _selectedCol;
    }
}
