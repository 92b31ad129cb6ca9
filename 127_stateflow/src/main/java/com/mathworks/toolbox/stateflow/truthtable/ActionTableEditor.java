/*
 * Runs the action half of a truth-table editor: a Swing panel with a title bar and a scrolled
 * table whose first model column is shown as a frozen row header, while the other columns scroll.
 * Mouse, button and menu actions change the shared ActionTableModel and keep three things in step:
 * the action references held by the predicate table editor, the owning TruthTableEditor's model
 * (the updateSf* calls) and its undo stack. Selection state is either one selected row or one
 * focused cell, never both, and it drives which toolbar buttons are enabled. setTruthTable must be
 * called before any user input, because every listener reaches the owner through truthTable.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ActionTableEditor {

    /**
     * Index of the selected row, or -1 when none is selected; kept separate from the cell focus
     * below, and rowSelected clears the focus before setting it.
     */
    private int _selectedRow = -1;
    /**
     * Focused cell in model column numbers, where column 0 is the row header; -1 means no focus,
     * and a column of 0 never counts as a focused cell.
     */
    private int _focusRow = -1;
    private int _focusCol = -1;

    //copy buffer
    public static final int COPY_MODE_CELL = 0;
    public static final int COPY_MODE_ROW = 1;
    /**
     * Last copied content: one string in cell mode, a whole row's data in row mode; null until the
     * first copy.
     */
    private String[] cpBuffer = null;
    /**
     * Copy mode of cpBuffer, one of the COPY_MODE_* constants, or -1 before anything has been
     * copied, which keeps paste disabled.
     */
    private int cpMode = -1;

    private JPanel editorPanel;
    private MJTable actTbl;
    private ActionTableModel actTblMdl;
    private ActionTableModel actTblMdl2; // supplies the column model for the row header table
    private MJTable actTblRowHeader;
    private ActionTablePopupMenu popupMenu;
    private TruthTableEditor truthTable;

    private JPanel titlePanel;
    private boolean isActive = false;
    private JLabel titleLabel;

    private TruthTableCellKeyHandler keyHandler = null;

    /**
     * Column model of the main table, taken in setLockTable after column 0 has been removed for
     * the row header.
     */
    private TableColumnModel tcm;
    private MJScrollPane scrollPane;

    /**
     * Guards setKeyHandler and unsetKeyHandler so the key listener is never added twice or removed
     * when absent.
     */
    private boolean keyListening = false;

    private TableAdjustmentListener scrollBarListener = null;
    /**
     * Keeps the adjustment listener from being added to the scroll bars more than once.
     */
    private boolean scrollBarListening = false;

    // i18n
    private static ResourceBundle res =
            ResourceBundle.getBundle("com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable");

    /**
     * Each constructor builds two models from the same input: actTblMdl holds the data shown by
     * both tables, and actTblMdl2 only supplies the row header's column model.
     */
    public ActionTableEditor() {
        actTblMdl = new ActionTableModel();
        actTblMdl2 = new ActionTableModel();
        initializeEditor();
    }

    public ActionTableEditor(int numCols) {
        actTblMdl = new ActionTableModel(numCols);
        actTblMdl2 = new ActionTableModel(numCols);
        initializeEditor();
    }

    public ActionTableEditor(String[][] data) {
        actTblMdl = new ActionTableModel(data);
        actTblMdl2 = new ActionTableModel(data);
        initializeEditor();
    }

    private void setTableProperties() {
        // Automatic column creation is off, so a structure change in the model cannot rebuild the
        // column models and bring back column 0, which setLockTable removed from this table.
        actTbl.setAutoCreateColumnsFromModel(false);
        actTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        actTbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Both tables start with the same row height, 55 pixels, so the frozen header rows line up
        // with the data rows; later changes go through safeSetRowHeight, which sets both.
        actTbl.setRowHeight(55); 

        actTblRowHeader.setAutoCreateColumnsFromModel(false);
        actTblRowHeader.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        actTblRowHeader.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        actTblRowHeader.getTableHeader().setReorderingAllowed(false);
        actTblRowHeader.setRowHeight(55);

        actTbl.setPreferredScrollableViewportSize(new Dimension(500, 200));
        actTbl.setSize(new Dimension(500, 200));

        JTableHeader tableHeader = actTbl.getTableHeader();
        // The grid is drawn in the header's background colour, so cell borders match the header.
        actTbl.setGridColor(tableHeader.getBackground());
        tableHeader.setReorderingAllowed(false);
    }

    private void setTableListeners() {
        // The scroll-bar listener is attached here, during construction, before truthTable is
        // known; setTruthTable passes the owner to it later.
        setScrollBarListeners();
        actTbl.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // A disabled (locked) table ignores header clicks; otherwise the click makes this
                // the active table and commits any cell edit in progress.
                if (!actTbl.isEnabled()) {
                    return;
                }
                truthTable.setActiveTable(TruthTableEditor.EDIT_TABLE_ACTION);
                stopEditing();
            }
        });

        editorPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (!actTbl.isEnabled()) {
                    return;
                }
                truthTable.setActiveTable(TruthTableEditor.EDIT_TABLE_ACTION);
                stopEditing();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click on the panel outside the table collapses the split divider to the
                // top when it is above its minimum, and restores the last divider position when it
                // is already collapsed.
                if (e.getClickCount() > 1) {
                    if (!actTbl.isEnabled()) {
                        return;
                    }
                    if (truthTable.getDividerLocation() > truthTable.getMinimumDividerLocation()) {
                        truthTable.setDividerLocationRelative(0.0);
                    } else {
                        truthTable.resumeLastDividerLocation();
                    }
                }
            }
        });

        actTbl.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {

                if (!actTbl.isEnabled()) {
                    return;
                }
                truthTable.setActiveTable(TruthTableEditor.EDIT_TABLE_ACTION);
                // The modifiers must equal BUTTON1_MASK exactly, so only a plain left click with
                // no other button or modifier key focuses and edits a cell.
                if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
                    int row = actTbl.rowAtPoint(e.getPoint());
                    int col = actTbl.columnAtPoint(e.getPoint());
                    if (col >= 0 && row >= 0 && actTbl.isEnabled()) {
                        // rowAtPoint and columnAtPoint give view coordinates; the focus is stored
                        // in model columns, so col is shifted by one, while editCellAt takes the
                        // view column unchanged.
                        setFocus(row, transformColumnNumberToTableModel(col));
                        actTbl.editCellAt(row, col);
                    }

                }
            }
        });

        actTblRowHeader.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (!actTbl.isEnabled()) {
                    return;
                }
                // Both a left and a right press on the row header select the whole row. rowAtPoint
                // returns -1 below the last row, which passes this check, but rowSelected ignores
                // negative rows.
                if (e.getModifiers() == InputEvent.BUTTON1_MASK
                        || e.getModifiers() == InputEvent.BUTTON3_MASK) {
                    truthTable.setActiveTable(TruthTableEditor.EDIT_TABLE_ACTION);
                    clearSelection();
                    int row = actTblRowHeader.rowAtPoint(e.getPoint());
                    if (row < actTblRowHeader.getRowCount()) {
                        rowSelected(row);
                        scrollRowToVisible(row);
                    }
                }
            }
        });
    }

    /**
     * Moves the main table's first column (the model's row-header column) into the scroll pane's
     * row header, so it stays in place during horizontal scrolling, and puts its header in the
     * upper-left corner. Each call removes whatever is then the first column, so a second call
     * would hide an action column as well.
     */
    public void setLockTable() {
        tcm = actTbl.getColumnModel();
        TableColumn tc = tcm.getColumn(0);
        actTblRowHeader.setPreferredScrollableViewportSize(new Dimension(tc.getPreferredWidth(), 0));
        tcm.removeColumn(tc);
        scrollPane.setRowHeaderView(actTblRowHeader);
        scrollPane.setCorner(MJScrollPane.UPPER_LEFT_CORNER, actTblRowHeader.getTableHeader());
        actTbl.revalidate();
    }

    /**
     * Builds the components in a fixed order: the tables and their column models first, then the
     * scroll pane, which setTableListeners and setLockTable both need, and last the popup menu,
     * which is given this editor.
     */
    private void initializeEditor() {
        editorPanel = new JPanel(new BorderLayout());
        titlePanel = new JPanel(new BorderLayout());
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(TruthTableEditor.getMatlabRoot())
                .append("toolbox/shared/dastudio/resources/");
        String path = strBuf.toString();

        // The title label claims to manage focus, so focus traversal keys pressed on it are not
        // used to move focus away.
        titleLabel = new JLabel(res.getString("truthTable.ActionTableTitle")) {
            @Override
            public boolean isManagingFocus() {
                return true;
            }
        };
        titleLabel.setVerticalAlignment(SwingConstants.CENTER);
        titleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        titleLabel.setFont(new Font("Helvetica", Font.BOLD, 13));
        titlePanel.add(titleLabel, BorderLayout.WEST);

        editorPanel.add(titlePanel, BorderLayout.NORTH);
        // Mouse motion with the left button held is consumed and not passed to super, so no
        // mouse-motion listener, including the table's own drag handling, sees a left-button drag.
        // The row-header table below is built the same way.
        actTbl = new MJTable(actTblMdl) {
            @Override
            public void processMouseMotionEvent(MouseEvent e) {
                if (((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0)) {
                    e.consume();
                } else {
                    super.processMouseMotionEvent(e);
                }
            }

            @Override
            public boolean isFocusTraversable() {
                return false;
            }
        };
        // The row header shares the data model actTblMdl with the main table, so both always show
        // the same rows; only its column model comes from actTblMdl2.
        actTblRowHeader = new MJTable(actTblMdl) {
            @Override
            public void processMouseMotionEvent(MouseEvent e) {
                if (((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0)) {
                    e.consume();
                } else {
                    super.processMouseMotionEvent(e);
                }
            }

            @Override
            public boolean isFocusTraversable() {
                return false;
            }
        };


        // set up the column models for two action tables
        actTbl.setColumnModel(actTblMdl.getColumnModel());
        actTblRowHeader.setColumnModel(actTblMdl2.getColumnModel());
        actTbl.setName("ActionTable");

        scrollPane = new MJScrollPane(actTbl);
        scrollPane.setPreferredSize(new Dimension(600, 200));

        editorPanel.add(scrollPane, BorderLayout.CENTER);
        scrollPane.getViewport().setBackground(actTbl.getBackground());

        setTableProperties();
        setTableListeners();
        setLockTable();
        popupMenu = new ActionTablePopupMenu(this);
    }

    /* action table button listeners */
    public void upRowListener() {
        // Moving up needs a selected row other than the first; the move is registered for undo.
        if (_selectedRow > 0) {
            moveRow(_selectedRow, _selectedRow - 1, true);
        }
    }

    public void downRowListener() {
        if (_selectedRow < actTblMdl.getRowCount() - 1) {
            moveRow(_selectedRow, _selectedRow + 1, true);
        }
    }

    public void compactionListener() {
        makeCompact(true);
    }

    public void addRowListener() {
        // Appending at the row count adds the new row after the last one, a case in which addRow
        // leaves existing action references unchanged.
        addRow(actTblMdl.getRowCount(), TruthTableEditorUndoStack.MODE_MANUAL, null);
    }

    public void deleteRowColumnListener() {
        // Deletes only a selected row; a focused cell is ignored here, unlike doDelete, which
        // clears it.
        if (_selectedRow >= 0) {
            deleteRow(_selectedRow, TruthTableEditorUndoStack.MODE_MANUAL, null);
        }
    }

    public MJTable getActionRowHeaderTable() {
        return actTblRowHeader;
    }


    /**
     * Column 0 of the model is the row header, which the main table does not show, so a view
     * column maps to a model column by adding one: view column 0 is model column 1.
     */
    public int transformColumnNumberToTableModel(int col) {
        return col + 1;
    }

    public int transformColumnNumberToColumnModel(int col) {
        return col - 1;
    }

    /**
     * col is a model column; it is converted back to the main table's view column before the
     * cell's rectangle is looked up.
     */
    public void scrollCellToVisible(int row, int col) {
        actTbl.scrollRectToVisible(
                actTbl.getCellRect(
                        row,
                        transformColumnNumberToColumnModel(col),
                        false
                )
        );
    }


    /**
     * The target rectangle keeps the current horizontal position and visible width and takes only
     * the row's vertical span, so this scrolls vertically and never sideways.
     */
    public void scrollRowToVisible(int row) {
        Rectangle rectCell = actTbl.getCellRect(row, 0, false);
        Rectangle rectView = actTbl.getVisibleRect();
        Rectangle r = new Rectangle(rectView.x, rectCell.y, rectView.width, rectCell.height);
        actTbl.scrollRectToVisible(r);
    }

    /**
     * Rectangle.grow widens the target by extra above and below: a 55-pixel row at y=165 grown by
     * 26 becomes y=139 with height 107, so part of the neighbouring rows also comes into view.
     */
    public void scrollRowToVisible(int row, int extra) {
        Rectangle rectCell = actTbl.getCellRect(row, 0, false);
        Rectangle rectView = actTbl.getVisibleRect();
        Rectangle r = new Rectangle(rectView.x, rectCell.y, rectView.width, rectCell.height);
        r.grow(0, extra);
        actTbl.scrollRectToVisible(r);
    }

    /**
     * All three highlight methods defer their work with SwingUtilities.invokeLater, so it runs on
     * the event dispatch thread after pending events.
     */
    public void highlightCell(final int row, final int col) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                scrollCellToVisible(row, col);
            }
        });
    }

    /**
     * i is one-based, so row i-1 of the table is scrolled to and selected: highlightRow(1) selects
     * the first row.
     */
    public void highlightRow(final int i) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                scrollRowToVisible(i - 1);
                rowSelected(i - 1);
            }
        });
    }

    public void clearHighlight() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                clearSelection();
            }
        });
    }

    public void repaint() {
        actTbl.repaint();
    }


    /* action table editing interface */

    // mode 0 - GUI edit (registered for undo), 1 - reference data is restored from refData
    // we need to save the data for undo and redo

    public void addRow(int row, int mode, String[][] refData) {

        // In manual mode the predicate table's action references are saved before the change, so
        // the undo entry can restore them later.
        String[][] refBackup = null;
        // Extra vertical margin for scrolling: zero when appending, 26 pixels when a row is
        // inserted before existing ones.
        int grow = 0;   // row has added to table so it should scroll down
        if (mode == TruthTableEditorUndoStack.MODE_MANUAL) {
            refBackup = new String[1][];
            refBackup[0] = truthTable.getPredicateTableEditor().getActionReferData();
        }

        truthTable.removeModelDirtyListener();
        // Appending needs no reference update, because no existing row changes index. An insertion
        // renumbers later rows, so their references are either shifted (any mode but undo) or
        // restored from refData[0] when undoing, which requires refData to be non-null in that
        // case.
        if (row == actTblMdl.getRowCount()) {
            actTblMdl.addRow();
        } else {
            if (mode != TruthTableEditorUndoStack.MODE_UNDO) {
                truthTable.updateActionReference("insert", row, actTblMdl.getRowCount());
            } else {
                truthTable.getPredicateTableEditor().setActionReferData(refData[0]);
            }
            actTblMdl.addRow(row);
            grow = 26;
        }

        // The model change is made between removeModelDirtyListener and addModelDirtyListener, so
        // it happens while that listener is detached; each editing method here keeps the same
        // bracketing.
        truthTable.addModelDirtyListener();

        clearSelection();
        clearFocus();
        scrollRowToVisible(row, grow);
        // The owner takes one-based row numbers, hence row + 1.
        truthTable.updateSfAdd(TruthTableEditor.EDIT_TABLE_ACTION, TruthTableEditor.EDIT_TYPE_ROW, row + 1, null);
        if (mode == TruthTableEditorUndoStack.MODE_MANUAL) {
            truthTable.getUndoStack().register(TruthTableEditor.EDIT_MODE_ADD, TruthTableEditor.EDIT_TABLE_ACTION, TruthTableEditor.EDIT_TYPE_ROW, row, null, refBackup);
        }
    }

    public void deleteRow(int row, int mode, String[][] refData) {
        // The row is scrolled into view before it is deleted.
        scrollRowToVisible(row);

        String[] rowData = null;
        String[][] refBackup = null;
        if (mode == TruthTableEditorUndoStack.MODE_MANUAL) {
            // In manual mode the row's contents are read before deletion, so undo can put them
            // back.
            rowData = actTblMdl.getRowData(row);
            refBackup = new String[1][];
            refBackup[0] = truthTable.getPredicateTableEditor().getActionReferData();
        }

        truthTable.removeModelDirtyListener();
        if (mode != TruthTableEditorUndoStack.MODE_UNDO) {
            // Deleting renumbers the rows below, so references are shifted, except when undoing,
            // where the saved references from refData[0] are restored instead.
            truthTable.updateActionReference("delete", row, actTblMdl.getRowCount());
        } else {
            truthTable.getPredicateTableEditor().setActionReferData(refData[0]);
        }
        actTblMdl.deleteRow(row);

        truthTable.addModelDirtyListener();
        clearSelection();
        clearFocus();
        truthTable.updateSfDelete(TruthTableEditor.EDIT_TABLE_ACTION, TruthTableEditor.EDIT_TYPE_ROW, row + 1);
        if (mode == TruthTableEditorUndoStack.MODE_MANUAL) {
            truthTable.getUndoStack().register(TruthTableEditor.EDIT_MODE_DELETE, TruthTableEditor.EDIT_TABLE_ACTION, TruthTableEditor.EDIT_TYPE_ROW, row, rowData, refBackup);
        }
    }

    public void pasteRow(String[] rowData, int row, int mode, String[][] refData) {

        String[][] refBackup = null;
        if (mode == TruthTableEditorUndoStack.MODE_MANUAL) {
            refBackup = new String[1][];
            refBackup[0] = truthTable.getPredicateTableEditor().getActionReferData();
        }

        truthTable.removeModelDirtyListener();
        if (mode != TruthTableEditorUndoStack.MODE_UNDO) {
            truthTable.updateActionReference("insert", row, actTblMdl.getRowCount());
        } else {
            truthTable.getPredicateTableEditor().setActionReferData(refData[0]);
        }

        // Pasting inserts an empty row at row, pushing the current row down, and then fills it
        // with rowData, so the pasted copy lands above the target row.
        actTblMdl.addRow(row);
        actTblMdl.setRow(rowData, row);

        truthTable.addModelDirtyListener();
        clearSelection();
        clearFocus();
        scrollRowToVisible(row, 26);
        truthTable.updateSfAdd(TruthTableEditor.EDIT_TABLE_ACTION, TruthTableEditor.EDIT_TYPE_ROW, row + 1, rowData);
        if (mode == TruthTableEditorUndoStack.MODE_MANUAL) {
            truthTable.getUndoStack().register(TruthTableEditor.EDIT_MODE_ADD, TruthTableEditor.EDIT_TABLE_ACTION, TruthTableEditor.EDIT_TYPE_ROW, row, rowData, refBackup);
        }
    }

    public void moveRow(int src, int dst, boolean toUndo) {
        // Only adjacent rows can be swapped; any other pair returns with nothing changed.
        if (src - dst != 1 && src - dst != -1) return;

        // Heights are read before the swap and applied the other way round afterwards, so each row
        // keeps its height when its data moves.
        int srcHeight = actTbl.getRowHeight(src);
        int dstHeight = actTbl.getRowHeight(dst);

        truthTable.removeModelDirtyListener();
        if (src > dst) {
            truthTable.updateActionReference("up", src, actTblMdl.getRowCount());
        } else {
            truthTable.updateActionReference("down", src, actTblMdl.getRowCount());
        }
        // The references are moved before the data is swapped, with the direction taken from src
        // compared with dst.
        actTblMdl.switchRow(src, dst); // switch data before updating table

        truthTable.addModelDirtyListener();
        safeSetRowHeight(src, dstHeight);
        safeSetRowHeight(dst, srcHeight);
        // Selecting dst also refreshes the up and down buttons for the row's new position.
        rowSelected(dst); // updates the button states
        scrollRowToVisible(_selectedRow);
        truthTable.updateSfSwap(TruthTableEditor.EDIT_TABLE_ACTION, TruthTableEditor.EDIT_TYPE_ROW, src + 1, dst + 1);
        if (toUndo) {
            truthTable.getUndoStack().register(TruthTableEditor.EDIT_MODE_SWAP, TruthTableEditor.EDIT_TABLE_ACTION, TruthTableEditor.EDIT_TYPE_ROW, src, dst);
        }
    }

    /**
     * Undoes makeCompact. rows holds the indices recorded at each deletion, so they are inserted
     * in reverse order: for recorded ["1","1"], row 1 is added, then row 1 again, restoring the
     * two blank rows at indices 1 and 2. The full array is then sent to the owner in one update.
     */
    public void unCompact(String[] rows, String[] refData) {

        truthTable.removeModelDirtyListener();

        if (rows != null) {
            for (int i = rows.length - 1; i >= 0; --i) {
                actTblMdl.addRow(Integer.parseInt(rows[i]));
            }
        }
        if (refData != null) {
            truthTable.getPredicateTableEditor().setActionReferData(refData);
        }
        truthTable.addModelDirtyListener();
        clearSelection();
        clearFocus();
        truthTable.updateSfArray(TruthTableEditor.EDIT_TABLE_ACTION, getStringArray());
    }

    public void makeCompact(boolean toUndo) {
        boolean change = false;
        Vector usedRows = new Vector();
        String[] refData = null;

        if (toUndo) {
            refData = truthTable.getPredicateTableEditor().getActionReferData();
        }
        truthTable.removeModelDirtyListener();
        // A row counts as empty when every cell except the row-header column is null, so header
        // text alone does not keep a row.
        for (int row = 0; row < actTblMdl.getRowCount(); ++row) {
            boolean rowIsEmpty = true;
            for (int col = 1; col < actTblMdl.getColumnCount(); col++) { // skip the row header column
                if (actTblMdl.getValueAt(row, col) != null) {
                    rowIsEmpty = false;
                    break;
                }
            }
            if (rowIsEmpty) {
                change = true;
                // The index is recorded as it stands after earlier deletions, which is the order
                // unCompact replays in reverse.
                truthTable.updateActionReference("delete", row, actTblMdl.getRowCount());
                actTblMdl.deleteRow(row);
                if (toUndo) {
                    usedRows.addElement(String.valueOf(row));
                }
                // The row count shrank, so the same index is checked again; it now holds the row
                // that followed. Without this, the second of two adjacent empty rows would be
                // skipped.
                --row;
            }
        }
        truthTable.addModelDirtyListener();
        // The owner and the undo stack hear about it only when at least one row was removed, and
        // then as one array update and one undo entry.
        if (change) {
            truthTable.updateSfArray(TruthTableEditor.EDIT_TABLE_ACTION, getStringArray());
            if (toUndo) {
                String[][] usedRowsArr2 = new String[1][];
                usedRowsArr2[0] = new String[usedRows.size()];
                for (int i = 0; i < usedRowsArr2[0].length; ++i) {
                    usedRowsArr2[0][i] = (String) usedRows.elementAt(i);
                }
                truthTable.getUndoStack().register(TruthTableEditor.EDIT_MODE_COMPACT, TruthTableEditor.EDIT_TABLE_ACTION, refData, usedRowsArr2);
            }
        }
        clearSelection();
        clearFocus();
    }

    /* actions for menuItems*/
    public void doDelete() {
        // A selected row takes priority over a focused cell. Clearing a cell goes straight to the
        // model with null, not through setCellValue, so no undo entry is registered here.
        if (_selectedRow >= 0) {
            deleteRow(_selectedRow, TruthTableEditorUndoStack.MODE_MANUAL, null);
        } else if (_focusRow >= 0 && _focusCol > 0) {
            actTblMdl.setValueAt(null, _focusRow, _focusCol);
        }
    }

    public void doCopy() {

        // A row copy stays inside this editor. A cell copy is also passed to the predicate table
        // editor, so a copied cell can be pasted in either table.
        if (_selectedRow >= 0) {
            cpMode = ActionTableEditor.COPY_MODE_ROW;
            cpBuffer = actTblMdl.getRowData(_selectedRow);
        } else if (_focusRow >= 0 && _focusCol > 0) {
            cpMode = ActionTableEditor.COPY_MODE_CELL;
            cpBuffer = new String[1];
            cpBuffer[0] = (String) actTblMdl.getValueAt(_focusRow, _focusCol);
            PredicateTableEditor predicateTableEditor = truthTable.getPredicateTableEditor();
            predicateTableEditor.setCopyModeBuffer(cpMode, cpBuffer);
        }
        setCopyCutPasteButtonStatus();
    }

    public void doCut() {
        // Cut is a copy followed by a delete of the same row or cell, so it follows the same
        // row-before-cell priority.
        doCopy();
        doDelete();
    }

    public void doPaste() {
        // first for row, second for cell
        if ((cpMode == ActionTableEditor.COPY_MODE_ROW) && _selectedRow >= 0) {
            int row = _selectedRow;
            pasteRow(cpBuffer, row, TruthTableEditorUndoStack.MODE_MANUAL, null);
            // pasteRow put the copy at row and moved the original down one, so row + 1 selects the
            // original row again.
            rowSelected(row + 1);
        } else if ((cpMode == ActionTableEditor.COPY_MODE_CELL) && _focusRow >= 0 && _focusCol > 0) {
            actTblMdl.setValueAt(cpBuffer[0], _focusRow, _focusCol);
        }
    }

    public void doInsertRow() {
        // A new empty row goes above the selected row, or above the focused cell's row, and the
        // selection or focus then follows the original row to row + 1.
        if (_selectedRow >= 0) {
            int row = _selectedRow;
            addRow(row, TruthTableEditorUndoStack.MODE_MANUAL, null);
            rowSelected(row + 1);
        } else {
            int row = _focusRow;
            int column = _focusCol;
            if (row >= 0) {
                addRow(row, TruthTableEditorUndoStack.MODE_MANUAL, null);
                setFocus(row + 1, column);
            }
        }
    }

    public void lock(boolean toLock) {
        // Locking commits any cell edit first and then disables the table, which every mouse
        // handler here checks; repeated calls with the same state do nothing.
        if (actTbl.isEnabled() && toLock) {
            stopEditing();
            actTbl.setEnabled(false);
        } else if (!actTbl.isEnabled() && !toLock) {
            actTbl.setEnabled(true);
        }
    }

    /* interface to control row height adjustment*/
    public int[] getRowHeights() {
        // Heights are read from the main table; the row header is kept at the same heights by
        // safeSetRowHeight.
        int rows = actTbl.getRowCount();
        int[] rowHeights = new int[rows];
        for (int i = 0; i < rows; ++i) {
            rowHeights[i] = actTbl.getRowHeight(i);
        }
        return rowHeights;
    }

    // this ensures no row height is less than 30
    private void safeSetRowHeight(int row, int height) {
        // Out-of-range rows are ignored. Heights below 30 are raised to 30, and both tables are
        // set so the frozen header rows stay aligned with the data rows.
        if (row >= actTbl.getRowCount() || row < 0) {
            return;
        }
        if (height < 30) {
            height = 30;
        }
        actTblRowHeader.setRowHeight(row, height);
        actTbl.setRowHeight(row, height);
    }

    public void setRowHeights(int[] rowHeights) {
        int rows = actTbl.getRowCount();
        // An array whose length differs from the current row count is ignored as a whole.
        if (rowHeights.length != rows) return;
        for (int i = 0; i < rows; ++i) {
            safeSetRowHeight(i, rowHeights[i]);
        }
    }

    // the row height adjusting steps is 15 pixels
    private void adjustRowHeight(boolean increase, int row) {
        // Steps of 15 pixels, clamped by safeSetRowHeight: a 55-pixel row shrinks to 40, then to
        // 30 rather than 25.
        int rowHeight = actTbl.getRowHeight(row);

        if (increase) {
            rowHeight += 15;
        } else {
            rowHeight -= 15;
        }
        safeSetRowHeight(row, rowHeight);
    }


    public void adjustRowHeight(boolean increase) {
        // With no row selected every row is resized; otherwise only the selected one.
        if (_selectedRow < 0) {
            // adjust the height of all rows
            for (int i = 0; i < actTbl.getRowCount(); ++i) {
                adjustRowHeight(increase, i);
            }
        } else {
            adjustRowHeight(increase, _selectedRow);
        }

    }

    public void setColumnWidths(int[] lengths) {
        TableColumnModel cm = actTbl.getColumnModel();
        // lengths must match the main table's column count, which excludes the row-header column;
        // otherwise nothing changes.
        if (actTbl.getColumnCount() != lengths.length) return;
        for (int i = 0; i < lengths.length; ++i) {
            cm.getColumn(i).setPreferredWidth(lengths[i]);
        }
    }

    public int[] getColumnWidths() {
        // Reads the current widths of exactly the first two columns of the main table.
        int[] widths = new int[2];
        TableColumnModel cm = this.actTbl.getColumnModel();
        for (int i = 0; i < 2; ++i) {
            widths[i] = cm.getColumn(i).getWidth();
        }
        return widths;
    }

    /* miscellous utilities   */
    public JLabel getTitleLabel() {
        return titleLabel;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
        // Becoming active highlights the title in the table's selection colours, disables the
        // owner's add-column button, refreshes the copy buttons, takes focus and attaches the key
        // handler; becoming inactive reverses this and also drops the selection and commits any
        // edit.
        if (isActive) {
            titlePanel.setBackground(actTbl.getSelectionBackground());
            titleLabel.setForeground(actTbl.getSelectionForeground());
            truthTable.setAddColButtonEnable(false);
            setCopyCutPasteButtonStatus();
            actTbl.requestFocus();
            setKeyHandler();
        } else {
            clearSelection();
            stopEditing();
            titlePanel.setBackground(Color.lightGray);
            titleLabel.setForeground(Color.black);
            unsetKeyHandler();
        }
    }

    public void stopEditing() {
        // stopCellEditing commits the edited value to the model rather than discarding it.
        if (actTbl.isEditing()) {
            actTbl.getCellEditor().stopCellEditing();
        }
    }

    /**
     * Lets another editor share a copied cell with this one; the buttons are not refreshed here.
     */
    public void setCopyModeBuffer(int copyMode, String[] copyBuffer) {
        this.cpMode = copyMode;
        this.cpBuffer = copyBuffer;
    }

    public void setCopyCutPasteButtonStatus() {
        // Column 0 is the row header, so only a column above 0 counts as a focused cell. Cut, copy
        // and delete need either a focused cell or a selected row.
        boolean isCellFocused = ((_focusRow >= 0) && (_focusCol > 0));
        boolean isRowSelected = (_selectedRow >= 0);
        if (!isCellFocused && !isRowSelected) {
            truthTable.setCutButtonEnable(false);
            truthTable.setCopyButtonEnable(false);
            truthTable.setDeleteButtonEnable(false);
        } else {
            truthTable.setCutButtonEnable(true);
            truthTable.setCopyButtonEnable(true);
            truthTable.setDeleteButtonEnable(true);
        }
        // Paste is enabled only when the buffer's mode matches the current target, the same
        // condition doPaste checks.
        if (!((cpMode == ActionTableEditor.COPY_MODE_CELL && isCellFocused)
                || (cpMode == ActionTableEditor.COPY_MODE_ROW && isRowSelected))) {
            truthTable.setPasteButtonEnable(false);
        } else {
            truthTable.setPasteButtonEnable(true);
        }
    }

    /**
     * column is a model column and is shifted by one for the view selection. The selection is
     * cleared first, so the focus and a selected row never hold at the same time.
     */
    public void setFocus(int row, int column) {
        _focusRow = row;
        _focusCol = column;
        clearSelection();
        actTbl.setRowSelectionInterval(_focusRow, _focusRow);
        actTbl.setColumnSelectionInterval(transformColumnNumberToColumnModel(column),
                transformColumnNumberToColumnModel(column));
        setCopyCutPasteButtonStatus();
        actTbl.requestFocus();
    }

    /**
     * Commits any pending edit and tells the owner, through cellLoseFocus, that no cell has focus
     * any more.
     */
    public void clearFocus() {
        _focusRow = -1;
        _focusCol = -1;
        stopEditing();
        setCopyCutPasteButtonStatus();
        // similar to cell loses focus function
        truthTable.cellLoseFocus();
    }

    public int getFocusRow() {
        return _focusRow;
    }

    public int getFocusColumn() {
        return _focusCol;
    }

    public int getCopyMode() {
        return cpMode;
    }


    public void clearSelection() {
        // Turning off both row and column selection stops the table from showing a selection until
        // rowSelected or setFocus sets one again; the up and down buttons are disabled because no
        // row is selected.
        actTbl.clearSelection();
        actTbl.setColumnSelectionAllowed(false);
        actTbl.setRowSelectionAllowed(false);
        _selectedRow = -1;
        truthTable.setUpButtonEnable(false);
        truthTable.setDownButtonEnable(false);
    }

    public void rowSelected(int row) {
        // Out-of-range rows are ignored. Up is enabled unless the row is the first, and down
        // unless it is the last: in a three-row table, selecting row 2 enables up and disables
        // down.
        if (row < 0 || row >= actTblMdl.getRowCount()) return;
        clearFocus();
        actTbl.setColumnSelectionAllowed(false);
        actTbl.setRowSelectionAllowed(true);
        actTbl.setRowSelectionInterval(row, row);
        _selectedRow = row;
        if (_selectedRow > 0) {
            truthTable.setUpButtonEnable(true);
        } else {
            truthTable.setUpButtonEnable(false);
        }
        if (_selectedRow < actTblMdl.getRowCount() - 1) {
            truthTable.setDownButtonEnable(true);
        } else {
            truthTable.setDownButtonEnable(false);
        }
        setCopyCutPasteButtonStatus();
    }

    public void setKeyHandler() {
        // One key handler is created lazily and reused. When it is attached it is given the table,
        // scroll pane, owner and scroll-bar listener, and registered with the model.
        if (keyHandler == null) {
            keyHandler = new TruthTableCellKeyHandler();
        }
        if (!keyListening) {
            actTbl.addKeyListener(keyHandler);
            ActionTableModel stm = (ActionTableModel) actTbl.getModel();
            stm.setKeyHandler(keyHandler);
            keyHandler.setTable(actTbl);
            keyHandler.setScrollBar(scrollPane);
            keyHandler.setTruthTable(truthTable);
            keyHandler.setScrollBarListener(scrollBarListener);
            keyListening = true;
        }
    }

    public void setScrollBarListeners() {
        // The listener is created once and added to both scroll bars only the first time.
        if (scrollBarListener == null) {
            scrollBarListener = new TableAdjustmentListener();
        }
        if (!scrollBarListening) {
            scrollPane.getHorizontalScrollBar().addAdjustmentListener(scrollBarListener);
            scrollPane.getVerticalScrollBar().addAdjustmentListener(scrollBarListener);
            scrollBarListening = true;
        }
    }

    public void unsetKeyHandler() {
        // Detaches the key handler from the table and the model; the handler and its settings
        // stay, so setKeyHandler can attach it again.
        if (keyHandler != null && keyListening) {
            actTbl.removeKeyListener(keyHandler);
            ActionTableModel stm = (ActionTableModel) actTbl.getModel();
            stm.unsetKeyHandler(keyHandler);
            keyListening = false;
        }
    }

    /* Misc interface functions */

    public String[][] getStringArray() {
        return actTblMdl.getStringArray();
    }

    public void setStringArray(String[][] strArray) {
        actTblMdl.setStringArray(strArray);
    }

    public String getCellValue(int row, int col) {

        // A null cell is returned as an empty string, so callers never receive null.
        String valu = (String) actTblMdl.getValueAt(row, col);
        if (valu == null) {
            valu = "";
        }
        return valu;
    }

    /**
     * row and col are model coordinates. The new value is trimmed, and null counts as empty; if it
     * equals the old value (null also counting as empty) nothing happens, so setting "  " on an
     * empty cell registers no undo entry.
     */
    public void setCellValue(String value, int row, int col, boolean toUndo, boolean toUpdateSF) {
        String oldVal = (String) actTblMdl.getValueAt(row, col);
        if (oldVal == null) oldVal = "";
        String newVal = null;

        if (value == null) {
            newVal = "";
        } else {
            newVal = value.trim();
        }

        if (newVal.equals(oldVal)) return;
        truthTable.setActiveTable(TruthTableEditor.EDIT_TABLE_ACTION);
        scrollCellToVisible(row, col);
        // The cell is scrolled into view and focused before the model changes.
        setFocus(row, col);
        truthTable.removeModelDirtyListener();
        actTblMdl.setValueAt(newVal, row, col);
        truthTable.addModelDirtyListener();
        if (toUpdateSF) {
            // The owner takes a one-based row, while col is passed in model numbering.
            truthTable.updateSfCell(TruthTableEditor.EDIT_TABLE_ACTION, row + 1, col, newVal);
        }
        if (toUndo) {
            // The undo entry stores the old and new values in that order.
            String[] oldNewVal = new String[2];
            oldNewVal[0] = oldVal;
            oldNewVal[1] = newVal;
            truthTable.getUndoStack().register(0, TruthTableEditor.EDIT_TABLE_ACTION, row, col, oldNewVal);
        }
    }

    public JPanel getEditorPanel() {
        return editorPanel;
    }

    public MJTable getActionTable() {
        return actTbl;
    }

    public ActionTableModel getActionTableModel() {
        return actTblMdl;
    }

    public int getSelectedRow() {
        return _selectedRow;
    }

    public void setTruthTable(TruthTableEditor truthTable) {
        this.truthTable = truthTable;
        // Passes the owner to the scroll-bar listener, which was created during construction, so
        // it must be called after the constructor and before the scroll bars are used.
        scrollBarListener.setTable(this.truthTable);
    }

    public TruthTableEditor getTruthTable() {
        return truthTable;
    }

}
