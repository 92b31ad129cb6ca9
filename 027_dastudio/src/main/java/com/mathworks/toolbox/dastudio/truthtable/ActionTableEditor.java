/*
 * Hosts the editable action table for the truth-table editor, with a toolbar above a scrolling
 * MJTable whose data and column layout come from one ActionTableModel. _selectedRow mirrors the
 * table's row selection and drives which toolbar buttons are enabled; rowSelected and
 * clearSelection are the only places that change it. Every toolbar action first commits any open
 * cell edit, then changes the model and restores or drops the selection. The ActionTablePopupMenu
 * is built last and shares this editor's selection state through its public methods.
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
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

class ActionTableEditor implements ActionListener
{
    private MJButton btnAddRow, btnDel, btnCompact, btnUp, btnDown;

    private JPanel editorPanel;
    MJTable actTbl;
    private ActionTableModel actTblMdl;
    private ActionTablePopupMenu popupMenu;

    /**
     * Index of the row selected through the row-number column, or -1 when no row is selected; the
     * Delete, Up and Down buttons depend on it.
     */
    private int _selectedRow = -1;
    
    public ActionTableEditor()
    {
        actTblMdl = new ActionTableModel();
        initializeEditor();
    }
    
    public ActionTableEditor(int numRows)
    {
        actTblMdl = new ActionTableModel(numRows);
        initializeEditor();
    }

    public ActionTableEditor(String stringArray[][])
    {
        actTblMdl = new ActionTableModel(stringArray);
        initializeEditor();
    }

    private void initializeEditor()
    {
        editorPanel = new JPanel(new BorderLayout());
        
        MJToolBar editorTB = new MJToolBar();
        editorTB.setFloatable(false);

        // Icons are loaded from a resources folder under the root returned by
        // TruthTableEditor.getMatlabRoot().
        String imgFolder = new StringBuffer().append(TruthTableEditor.getMatlabRoot())
            .append("toolbox/shared/dastudio/resources/")
            .toString();
        
        Insets defaultInset = new Insets(3,3,3,3);
        
        btnAddRow = new MJButton(new ImageIcon(new StringBuffer()
            .append(imgFolder)
            .append("TTE_addrow.gif") // add row image
            .toString()));
        btnAddRow.setMargin(defaultInset);
        btnAddRow.addActionListener(this);
        btnAddRow.setToolTipText("Add a row.");
        
        btnDel = new MJButton(new ImageIcon(new StringBuffer()
            .append(imgFolder)
            .append("TTE_delete.gif") // delete image
            .toString()));
        btnDel.setMargin(defaultInset);
        btnDel.addActionListener(this);
        btnDel.setToolTipText("Delete selected row.");
        // Delete, Up and Down start disabled because no row is selected until rowSelected runs.
        btnDel.setEnabled(false);
        
        btnCompact = new MJButton(new ImageIcon(new StringBuffer()
            .append(imgFolder)
            .append("TTE_compact.gif") // compact image
            .toString()));
        btnCompact.setMargin(defaultInset);
        btnCompact.addActionListener(this);
        btnCompact.setToolTipText("Make table compact.");
        
        btnUp = new MJButton(new ImageIcon(new StringBuffer()
            .append(imgFolder)
            .append("TTE_up.gif") // up arrow image
            .toString()));
        btnUp.setMargin(defaultInset);
        btnUp.addActionListener(this);
        btnUp.setToolTipText("Move selected row up.");
        btnUp.setEnabled(false);
        
        btnDown = new MJButton(new ImageIcon(new StringBuffer()
            .append(imgFolder)
            .append("TTE_down.gif") // down arrow image
            .toString()));
        btnDown.setMargin(defaultInset);
        btnDown.addActionListener(this);
        btnDown.setToolTipText("Move selected row down.");
        btnDown.setEnabled(false);

        // Layout tool bar 
        editorTB.add(new JLabel(" Action Table: "));
        editorTB.addSeparator();
        editorTB.add(btnAddRow);
        editorTB.add(btnDel); 
        editorTB.addSeparator();
        editorTB.add(btnUp);
        editorTB.add(btnDown);
        editorTB.addSeparator();
        editorTB.add(btnCompact); 
        
        editorPanel.add(editorTB, "North");

        // Setup table
        actTbl = new MJTable(actTblMdl, actTblMdl.getColumnModel());
        // The table's columns come only from the model's column model, so the header column and
        // the renderers and editors set there are kept.
        actTbl.setAutoCreateColumnsFromModel(false); // Done by actTblMdl
        actTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        actTbl.setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
        
        actTbl.setRowHeight(60);
        actTbl.setPreferredScrollableViewportSize(new Dimension(500, 200));
        MJScrollPane scrollPane = new MJScrollPane(actTbl);
        editorPanel.add(scrollPane, "Center");

        JTableHeader tblHeader = actTbl.getTableHeader();
        tblHeader.setReorderingAllowed(false);

        // Pressing the header or the empty panel commits the cell being edited, so its text
        // reaches the model before anything else changes.
        tblHeader.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                stopEditing();
            }
        });
        
        editorPanel.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                stopEditing();
            }
        });

        actTbl.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // Plain left click: select a row via its header or edit the cell
                if (e.getModifiers() == InputEvent.BUTTON1_MASK)
                {
                    // The old selection is dropped first; a click outside the rows gives r = -1,
                    // which rowSelected rejects and editCellAt refuses.
                    clearSelection();
                    int r = actTbl.rowAtPoint(e.getPoint());
                    int c = actTbl.columnAtPoint(e.getPoint());
                    if (c ==0 && r < actTbl.getRowCount())
                        rowSelected(r);
                    else // Force editor
                        actTbl.editCellAt(r, c);
                }
            }
        });
        
        // Must come after actTbl and actTblMdl are set, because the popup's constructor reads them
        // through the getters and adds its own mouse listener to the table.
        popupMenu = new ActionTablePopupMenu(this);
    }

    /**
     * Stopping the cell editor writes its value into the model through setValueAt, so the value is
     * trimmed and a blank value clears the cell.
     */
    public void stopEditing()
    {
        if(actTbl.isEditing() )
            actTbl.getCellEditor().stopCellEditing();
    }

    /**
     * Turning off row and column selection also removes the highlight until rowSelected turns row
     * selection back on.
     */
    public void clearSelection()
    {
        actTbl.clearSelection();
        actTbl.setColumnSelectionAllowed(false);
        actTbl.setRowSelectionAllowed(false);
        _selectedRow = -1;
        btnDel.setEnabled(false);
        btnUp.setEnabled(false);
        btnDown.setEnabled(false);
    }

    /**
     * An out-of-range index leaves the state unchanged. Up is enabled only above row 0 and Down
     * only above the last row; for example, with 3 rows, selecting row 2 enables Up and disables
     * Down.
     */
    public void rowSelected(int rowIndex)
    {
        if (rowIndex >= 0 &&  rowIndex < actTblMdl.getRowCount())
        {
            // Here, selection is a row
            actTbl.setColumnSelectionAllowed(false);
            actTbl.setRowSelectionAllowed(true);
            actTbl.setRowSelectionInterval(rowIndex, rowIndex);
            _selectedRow = rowIndex;
            btnDel.setEnabled(true);
            if (_selectedRow > 0)
                btnUp.setEnabled(true);
            else
                btnUp.setEnabled(false);
            if (_selectedRow < actTblMdl.getRowCount() -1)
                btnDown.setEnabled(true);
            else
                btnDown.setEnabled(false);
        }
    }
    
    public void actionPerformed(ActionEvent e)
    {   
        // Commit the open edit before rows are shifted, so the edited text is stored under its
        // original row.
        stopEditing();
        
        if (e.getSource() == btnDel)
        {
                if (_selectedRow >= 0) 
                    actTblMdl.deleteRow(_selectedRow);
                clearSelection();
        }
        
        if (e.getSource() == btnAddRow)
        {
                if (_selectedRow >= 0) 
                {
                    // The model inserts an empty row at the selected index and pushes the selected
                    // row down, so the selection follows it to _selectedRow + 1; with nothing
                    // selected, a row is appended at the end.
                    actTblMdl.addRow(_selectedRow);
                    rowSelected(_selectedRow + 1);
                }
                else
                {
                    actTblMdl.addRow();
                }
        }
        
        if (e.getSource() == btnUp)
        {
            // Up and Down are enabled only when the neighbouring row exists, and switchRow ignores
            // out-of-range pairs; the selection moves with the swapped row.
            actTblMdl.switchRow(_selectedRow - 1, _selectedRow);
            rowSelected(_selectedRow - 1);
        }

        if (e.getSource() == btnDown)
        {
            actTblMdl.switchRow(_selectedRow, _selectedRow + 1);
            rowSelected(_selectedRow + 1);
        }

        if (e.getSource() == btnCompact) 
        {
            // Compacting removes trailing empty rows, which may include the selected one, so the
            // selection is dropped.
            actTblMdl.makeCompact();
            clearSelection();
        }
    }

    public String[][] getStringArray()
    {
        return actTblMdl.getStringArray();
    }
    
    /**
     * Returns null for a cell that is empty or holds only blanks, because the model does not store
     * those values.
     */
    public String getCellValue(int row, int column)
    {
        return ((String)actTblMdl.getValueAt(row, column));
    }
    
    public JPanel getEditorPanel()
    {
        return editorPanel;
    }

    public MJTable getActionTable()
    {
        return actTbl;
    }
    
    public ActionTableModel getActionTableModel()
    {
        return actTblMdl;
    }
    
    public int getSelectedRow()
    {
        return _selectedRow;
    }
}
