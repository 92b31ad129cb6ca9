/*
 * Lays out a two-column table inside a scroll pane that fills the panel, with an "Active" column
 * and a "Valid Blocks for Controller Design" column. The table is created with its default model,
 * then switched to an empty AttributiveCellTableModel, after which the preferred column widths are
 * set. getValidBlocksTableModel hands that same model out so rows can be filled after
 * construction.
 */
package com.mathworks.toolbox.slcontrol.SISODesignGUI;

import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class DesignPanel extends JPanel {
        private JScrollPane ValidElementsTableScrollPane;
        private JTable ValidElementsTable;
        /**
         * Package-private and also returned by the getter, so both give access to the same
         * instance.
         */
        AttributiveCellTableModel ValidElementsTableModel;
public DesignPanel() {
       
       ValidElementsTableScrollPane = new JScrollPane();
        ValidElementsTable = new JTable();
	ValidElementsTable.setPreferredScrollableViewportSize(new Dimension(700, 250));
       
        ValidElementsTableScrollPane.setViewportView(ValidElementsTable);
        
        this.setLayout(new BorderLayout(5,10));
        this.add(ValidElementsTableScrollPane, BorderLayout.CENTER);
        
        // No rows at first; two columns to match the headers below.
        Object[][] data1 = new Object[0][2];
        String[] Header1 = {"Active", "Valid Blocks for Controller Design"};

        ValidElementsTableModel = new AttributiveCellTableModel(data1,Header1);

        // Replacing the model rebuilds the table's columns from these two headers, which
        // initColumnSizes relies on.
        ValidElementsTable.setModel(ValidElementsTableModel);
       
       // Only the first column, "Active", gets TRUE; the block-name column gets FALSE.
       Boolean[] Editablecolumns ={Boolean.TRUE,Boolean.FALSE};
       
        ValidElementsTableModel.Editablecolumns = Editablecolumns;

        initColumnSizes();
        
    }
    
    /**
     * Must run after setModel; getColumn throws if the model has fewer columns than there are
     * widths. The widths 5 and 400 are preferred sizes, which the table's auto-resize can stretch
     * to fill the viewport.
     */
    private void initColumnSizes(){
        int[] columnWidths = {5, 400};
        for (int i = 0; i < columnWidths.length; i++) { 
            TableColumn column = ValidElementsTable.getColumnModel().getColumn(i); 
            column.setPreferredWidth(columnWidths[i]);
        }
    }
    
    public AttributiveCellTableModel getValidBlocksTableModel(){
        return ValidElementsTableModel;
    }
}
