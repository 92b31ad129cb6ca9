/*
 * Shows input conditions in a scrollable two-column table: a read-only truncated name column and
 * an editable, centred value column. Callers fill the public InputCondTableModel and
 * InputIndecies, then call UpdateTable. UpdateTable queues a task on the Swing event thread that
 * rebuilds the cell attributes, so that each listed row becomes one shaded, bold cell spanning
 * both columns, and then fires a data-changed event. It follows the same pattern as the constraint
 * table, without column groups or a check-box header.
 */
package com.mathworks.toolbox.slcontrol.GenericSimulinkSettingsObjects;

import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellRenderer;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;
import com.mathworks.toolbox.control.tableclasses.CellFont;
import com.mathworks.toolbox.control.tableclasses.CellSpan;
import com.mathworks.toolbox.control.tableclasses.ColoredCell;
import com.mathworks.toolbox.control.tableclasses.DefaultCellAttribute;
import com.mathworks.toolbox.control.tableclasses.MultiSpanCellTable;
import com.mathworks.toolbox.control.tableclasses.MyTruncateRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

public class InputTablePanel extends JScrollPane{
    public AttributiveCellTableModel InputCondTableModel;
    /**
     * Each element's first entry is a model row index to highlight. This must be set before the
     * queued update runs, because RenderTable iterates over it.
     */
    public Integer [][] InputIndecies;
    public MultiSpanCellTable table;
    private ResourceBundle resources = ResourceBundle.getBundle(
            "com.mathworks.toolbox.slcontrol.resources.OperatingConditionsTask",
            Locale.getDefault());
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();
    private static final String key = "inputtable.";
    /**
     * Update task, created on the first UpdateTable call and reused after that.
     */
    private Runnable runnable;

    public InputTablePanel(){

        String [] strings = utils.tokenize(resources.getString(key + "header"),"|");
        // Only the first two tokens of the shared "inputtable.header" entry are used as column
        // titles here.
        String [] headerNames = {strings[0],strings[1]};

        Object [][] information = new Object[0][2];

        InputCondTableModel = new AttributiveCellTableModel(information,headerNames){
            // Only column 0 is locked, so the value in column 1 of every row can be edited.
            public boolean isCellEditable(int row, int col){
                if (col == 0)
                    return false;
                else
                    return true;
            }
        };

        Object [] tempVector = {"ZZZZZ","100"};
        InputCondTableModel.longValues=tempVector;

        // The table is built directly from the model with the default column model, so there are
        // no header groups.
        table = new MultiSpanCellTable(InputCondTableModel);
        table.setPreferredScrollableViewportSize(new Dimension(500, 90));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setCellSelectionEnabled(true);
        table.setDefaultRenderer(Object.class, new AttributiveCellRenderer());
        TableColumnModel tcm = table.getColumnModel();
        table.getColumnModel().getColumn(0).setCellRenderer(new MyTruncateRenderer());
        // Column 0 truncates long names, and column 1 uses the centring renderer below.
        table.getColumnModel().getColumn(1).setCellRenderer(new MyTCRenderer());

        // Update the table display
        this.setViewportView(table);
        initColumnSizes();

    }

    // Routine to update the tables based on a model change
    public void UpdateTable(){
        // The Runnable is built once; later calls queue the same instance again.
        if (runnable == null){
            runnable = new Runnable(){
                public void run(){

                    // Re-render the cell attributes and refresh the table
                        RenderTable();
                        InputCondTableModel.fireTableDataChanged();

                }
            };
        }
        // Each call queues one more run, so the cell attributes and the repaint are always handled
        // on the event thread.
        SwingUtilities.invokeLater(runnable);
    }

    // Configure the cell spans, colours and fonts of the highlighted rows
    private void RenderTable(){

        Object[][] tempData = InputCondTableModel.data;

        // New attributes sized to the current row count replace the old ones, so highlights from
        // earlier updates are cleared.
        InputCondTableModel.cellAtt = new DefaultCellAttribute( tempData.length , 2 );

        CellSpan cellAtt = (CellSpan)InputCondTableModel.getCellAttribute();
        ColoredCell coloredCellAtt = (ColoredCell)InputCondTableModel.getCellAttribute();
        CellFont cellFont = (CellFont)InputCondTableModel.getCellAttribute();

        int column[] = {0, 1};
        int row[] = {0};
        Color subjectTypeColor = new Color(255,238,204);
        Font font = new Font(null,Font.BOLD,12);

        // Update Table data-structure to reflect current configuration
        for (int j = 0; j < InputIndecies.length; j++){
            row[0] = InputIndecies[j][0];
            cellAtt.combine(row,column);
            coloredCellAtt.setBackground(subjectTypeColor, row, column);
            cellFont.setFont(font, row, column);

        }

    }

    // Set the preferred column widths
    private void initColumnSizes() {

        Object headerValue = null;
        Object longValue = null;
        int headerWidth = 0;
        int cellWidth = 0;

        Object [] longValues = InputCondTableModel.longValues;

        for(int i = 0; i < 2 ; i++) {
            table.getColumnModel().getColumn(i).setPreferredWidth(Math.max(headerWidth, cellWidth));
        }

    }

    // Centres the value column
    public class MyTCRenderer extends AttributiveCellRenderer {
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus,
                int rowIndex, int vColIndex){

            // This renderer is installed only on column 1, so the value column is always centred.
            if (vColIndex == 1)
                setHorizontalAlignment(JLabel.CENTER);

            super.getTableCellRendererComponent(table,value,isSelected,hasFocus,rowIndex,vColIndex);

            return this;
        }
    }

}
