/*
 * Shows a grid in which column 0 holds labels and every other cell maps to one entry of the two
 * flat exclusion arrays held by PreprocessTableModel. The renderer colours manually excluded cells
 * red and rule-excluded cells light gray. The right-click menu sets the manual flags of the
 * selected cells and hands the array back to the model, which refreshes the view. A single click
 * on a data column header calls the MATLAB function setcolumn with the held UDD object and the
 * column index.
 */
package com.mathworks.toolbox.control.preprocess;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

class PreprocessTable extends MJTable {

    private JPopupMenu rmenu = new JPopupMenu();
    private JMenuItem dataExcludeMenu = new JMenuItem("Exclude");
    private JMenuItem dataIncludeMenu = new JMenuItem("Include");
    public Matlab fMatlab;
    /**
     * Passed as the first argument of every setcolumn call made from the header listener.
     */
    private UDDObject uddobj;

    public PreprocessTable(PreprocessTableModel dataTableModel,
            Matlab matlab, UDDObject uddfeval) {
        super(dataTableModel);
        fMatlab = matlab;
        uddobj = uddfeval;
        rmenu.add(dataExcludeMenu);
        dataExcludeMenu.addActionListener(new MenuListener());
        rmenu.add(dataIncludeMenu);
        dataIncludeMenu.addActionListener(new MenuListener());
        // Uses a heavyweight popup window rather than drawing the menu inside the table's layered
        // pane.
        rmenu.setLightWeightPopupEnabled(false);
        add(rmenu);
        addMouseListener(new PopupListener());

        // The same renderer is registered for the three value types; the model reports the class
        // of the first non-null cell, so a column whose values are all null falls back to the
        // Object renderer.
        setDefaultRenderer(String.class, new CustomRenderer());
        setDefaultRenderer(Double.class, new CustomRenderer());
        setDefaultRenderer(Integer.class, new CustomRenderer());

        addMouseListenerToHeaderInTable();
        // Reordering is disabled so view column indexes stay equal to model indexes, which both
        // the flat status index and the setcolumn argument rely on.
        getTableHeader().setReorderingAllowed(false);
    }

    private class CustomRenderer extends PreprocessRenderer {

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);
            boolean[] manExcludedStatus = ((PreprocessTableModel) getModel()).getManStatus();
            boolean[] ruleExcludedStatus = ((PreprocessTableModel) getModel()).getRuleStatus();
            // The status arrays are column-major over data columns only: cell (row, column) maps
            // to (column-1)*rowCount+row, so with 10 rows, cell (3, 2) reads entry 13; column 0
            // and indexes past the array end are never flagged.
            if ( (manExcludedStatus!=null) && (column > 0) && 
                (((column-1) * (getModel().getRowCount()) + row) < 
                        manExcludedStatus.length) &&
                        manExcludedStatus[(column-1)*(getModel().getRowCount()) + row] ) {
                this.setForeground(Color.red);
            } else {
                this.setForeground(Color.black);
            }

            // Rule-excluded shading is skipped for selected cells so the selection colour stays
            // visible.
            if( (ruleExcludedStatus != null) && (column > 0 ) && (isSelected==false)
                    && (((column-1) * (getModel().getRowCount()) + row) < ruleExcludedStatus.length) 
                    && (ruleExcludedStatus[ (column-1) * (getModel().getRowCount())+row] )) {
                setBackground(Color.lightGray);
            } else if(column > 0 && !isSelected) {
                setBackground(Color.white);
            } else if (column == 0 ){
                // The label column takes the header background whether or not its row is selected.
                setBackground(getTableHeader().getBackground());
            } else if(column > 0 && isSelected) {
                setBackground(Color.blue);
            }
            return this;
        }
    }

    class PopupListener extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        /**
         * Called on both press and release because platforms differ in which of the two events is
         * the popup trigger.
         */
        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                rmenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    class MenuListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            PreprocessTableModel model = (PreprocessTableModel) getModel();
            boolean[] manExcludeStatus = model.getManStatus();
            int[] selectedRows = getSelectedRows();
            int[] selectedColumns = getSelectedColumns();
            // The action is chosen from the menu item's text, so one listener class serves both
            // items.
            boolean excludeData = (((JMenuItem) e.getSource()).getText().equals("Exclude")); 
            
            for(int n = 0; n < selectedRows.length; n++) {
                for(int m = 0; m < selectedColumns.length; m++) {
                    // Same column-major index as the renderer; selected cells in column 0 fail the
                    // check below and are left alone.
                    int dataPt = selectedRows[n] + (selectedColumns[m] - 1) * getRowCount();
                    if(manExcludeStatus != null && selectedColumns[m] > 0 && dataPt < manExcludeStatus.length) 
                        manExcludeStatus[dataPt] = excludeData;
                }
            }
            // The array is edited in place; passing it back through setStatus makes the model fire
            // a data change, so the new colours are repainted.
            model.setStatus(manExcludeStatus, model.getRuleStatus());
        }
    }

    public void addMouseListenerToHeaderInTable() {
        JTableHeader header = this.getTableHeader();
        MouseAdapter listMouseListener = new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                TableColumnModel columnModel = PreprocessTable.this.getColumnModel();
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                // Clicks on column 0 or beside every column (index -1) send nothing, and the later
                // clicks of a double click are ignored.
                if (e.getClickCount() == 1 && viewColumn > 0) {
                    // Requests zero outputs and registers no listener for the call's completion.
                    fMatlab.feval("setcolumn", new Object[]{uddobj, new Integer(viewColumn)}, 0, (MatlabListener) null);
                }
            }
        };
        header.addMouseListener(listMouseListener);
    }
}
