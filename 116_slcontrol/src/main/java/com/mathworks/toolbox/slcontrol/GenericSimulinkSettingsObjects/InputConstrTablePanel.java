/*
 * Shows input constraints in a scrollable five-column table inside a grouped header. Columns 2–4
 * sit under one group title, and column 2's header is a check box. Callers fill the data of the
 * public InputConstrTableModel and set InputIndecies, then call UpdateTable. UpdateTable queues a
 * task on the Swing event thread that rebuilds the cell attributes, so that each listed row
 * becomes one shaded, bold cell spanning all columns, and then tells the table its data changed.
 * The check-box header can be read directly or set through a queued task, and column 2's Boolean
 * value decides both whether columns 3–4 can be edited and whether they are drawn enabled.
 */
package com.mathworks.toolbox.slcontrol.GenericSimulinkSettingsObjects;

import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellRenderer;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;
import com.mathworks.toolbox.control.tableclasses.BasicHeader;
import com.mathworks.toolbox.control.tableclasses.CellFont;
import com.mathworks.toolbox.control.tableclasses.CellSpan;
import com.mathworks.toolbox.control.tableclasses.CheckBoxHeader;
import com.mathworks.toolbox.control.tableclasses.ColoredCell;
import com.mathworks.toolbox.control.tableclasses.ColumnGroup;
import com.mathworks.toolbox.control.tableclasses.DefaultCellAttribute;
import com.mathworks.toolbox.control.tableclasses.GroupableTableColumnModel;
import com.mathworks.toolbox.control.tableclasses.GroupableTableHeader;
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

public class InputConstrTablePanel extends JScrollPane{
    public AttributiveCellTableModel InputConstrTableModel;
    /**
     * Each element's first entry is a model row index to highlight. This must be set before
     * UpdateTable's task runs, because RenderTable iterates over it.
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

    public InputConstrTablePanel(){

        String [] strings = utils.tokenize(resources.getString(key + "header"),"|");
        // The header entry must have at least six '|' tokens: indices 0–4 are the column titles
        // and index 5 is the group title used below.
        String [] headerNames = {strings[0],strings[1],strings[2],strings[3],strings[4]};

        Object [][] information = new Object[0][5];

        InputConstrTableModel = new AttributiveCellTableModel(information,headerNames){
            // Column 0 is never editable, and columns 1 and 2 always are. Columns 3 and 4 can be
            // edited only while the row's column-2 Boolean is false: with data[r][2] = TRUE, cells
            // (r,3) and (r,4) are locked. Every row's column 2 must therefore hold a non-null
            // Boolean.
            public boolean isCellEditable(int row, int col){
                if (col == 0)
                    return false;
                else{
                    if (col > 2)
                        return !( (Boolean) InputConstrTableModel.data[row][2] ).booleanValue();
                    else
                        return true;
                }
            }
        };

        // Sample widest values per column, stored on the model as longValues.
        Object [] tempVector = {"ZZZZZ","100",Boolean.TRUE,"100000","100000"};
        InputConstrTableModel.longValues=tempVector;

        // The table is built on a GroupableTableColumnModel before setModel, so the columns that
        // setModel creates are added to that grouping model. The casts below depend on this.
        table = new MultiSpanCellTable(new GroupableTableColumnModel());
        table.setPreferredScrollableViewportSize(new Dimension(500, 90));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setCellSelectionEnabled(true);
        table.setDefaultRenderer(Object.class, new AttributiveCellRenderer());
        table.setTableHeader(new GroupableTableHeader((GroupableTableColumnModel)table.getColumnModel()));
        table.setModel(InputConstrTableModel);


        // Column groups
        GroupableTableColumnModel cm = (GroupableTableColumnModel) table.getColumnModel();

        // Groups columns 2, 3 and 4 under a single header titled strings[5].
        ColumnGroup g_operatingCondition = new ColumnGroup(strings[5]);
        g_operatingCondition.add(cm.getColumn(2));
        g_operatingCondition.add(cm.getColumn(3));
        g_operatingCondition.add(cm.getColumn(4));

        GroupableTableHeader header = (GroupableTableHeader)table.getTableHeader();
        cm.addColumnGroup(g_operatingCondition);


        table.getColumnModel().getColumn(0).setHeaderRenderer(new BasicHeader());
        table.getColumnModel().getColumn(1).setHeaderRenderer(new BasicHeader());
        table.getColumnModel().getColumn(3).setHeaderRenderer(new BasicHeader());
        table.getColumnModel().getColumn(4).setHeaderRenderer(new BasicHeader());
        // Column 2's header is drawn as a check box, initially unselected; the two methods at the
        // end of the class read and set it.
        table.getColumnModel().getColumn(2).setHeaderRenderer(new CheckBoxHeader(false));
        table.getColumnModel().getColumn(0).setCellRenderer(new MyTruncateRenderer());
        // A separate MyTCRenderer instance is used for each of columns 1, 3 and 4, while column 0
        // truncates its text.
        table.getColumnModel().getColumn(1).setCellRenderer(new MyTCRenderer());
        table.getColumnModel().getColumn(3).setCellRenderer(new MyTCRenderer());
        table.getColumnModel().getColumn(4).setCellRenderer(new MyTCRenderer());

        // Update the table display
        this.setViewportView(table);
        initColumnSizes();

    }

    // Routine to update the tables based on a model change
    public void UpdateTable(){
        // The task is built only once, so repeated calls queue the same Runnable instance again.
        if (runnable == null){
            runnable = new Runnable(){
                public void run(){
                    // Re-render the cell attributes and refresh the table
                        RenderTable();
                        InputConstrTableModel.fireTableDataChanged();
                }
            };
        }
        // Each call queues one more run on the event thread, so calls made from any thread touch
        // the table only on that thread.
        SwingUtilities.invokeLater(runnable);
    }

    // Configure the cell spans, colours and fonts of the highlighted rows
    private void RenderTable(){

        Object[][] tempData = InputConstrTableModel.data;

        // Creating a new attribute object sized to the current row count throws away earlier
        // spans, colours and fonts, so rows that are no longer listed lose their highlight.
        InputConstrTableModel.cellAtt = new DefaultCellAttribute( tempData.length , 6 );

        CellSpan cellAtt = (CellSpan)InputConstrTableModel.getCellAttribute();
        ColoredCell coloredCellAtt = (ColoredCell)InputConstrTableModel.getCellAttribute();
        CellFont cellFont = (CellFont)InputConstrTableModel.getCellAttribute();

        int column[] = {0, 1, 2, 3, 4};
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

        Object [] longValues = InputConstrTableModel.longValues;

        for(int i = 0; i < 5 ; i++) {
            table.getColumnModel().getColumn(i).setPreferredWidth(Math.max(headerWidth, cellWidth));
        }

    }

    // Centres the value columns and disables the bound columns of fixed inputs
    public class MyTCRenderer extends AttributiveCellRenderer {
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus,
                int rowIndex, int vColIndex){

            // Columns 3 and 4 are greyed out exactly when isCellEditable locks them, which is when
            // the row's column-2 Boolean is true.
            if ( vColIndex > 2  && ( (Boolean) InputConstrTableModel.data[rowIndex][2] ).booleanValue() )
                setEnabled(false);
            else
                setEnabled(true);

            // The alignment is only ever set, never reset. Because each instance is installed only
            // on columns 1, 3 or 4, the condition always holds for it.
            if ((vColIndex == 1) || (vColIndex > 2))
                setHorizontalAlignment(JLabel.CENTER);

            // The superclass is called after the enabled state and alignment are set; returning
            // this then hands that configured label back to the table.
            super.getTableCellRendererComponent(table,value,isSelected,hasFocus,rowIndex,vColIndex);

            return this;
        }
    }

    public void setFixedColumnCheckBoxSelected(final boolean trueorfalse) {
        Runnable checkBoxUpdate = new Runnable(){
            public void run(){

                // The header component is fetched by asking column 2's header renderer to render.
                // The arguments only satisfy the call, and the cast requires that renderer to
                // return a CheckBoxHeader.
                CheckBoxHeader header = ((CheckBoxHeader)table.getColumnModel().getColumn(2).getHeaderRenderer().getTableCellRendererComponent(table, new Boolean(true), false, false, 0, 2));
			    header.setSelected(trueorfalse);

                GroupableTableHeader hdr = (GroupableTableHeader)table.getTableHeader();
			    // The header and the table are revalidated and repainted so that the check box
			    // shows its new state right away.
			    hdr.revalidate();
        	    hdr.repaint();
        	    table.revalidate();
        	    table.repaint();
            }
        };
        SwingUtilities.invokeLater(checkBoxUpdate);
    }

    /**
     * Returns the same check-box component as the setter, fetched at once rather than queued on
     * the event thread.
     */
    public CheckBoxHeader getFixedColumnCheckBox() {
        return ((CheckBoxHeader)table.getColumnModel().getColumn(2).getHeaderRenderer().getTableCellRendererComponent(table, new Boolean(true), false, false, 0, 2));
    }

}
