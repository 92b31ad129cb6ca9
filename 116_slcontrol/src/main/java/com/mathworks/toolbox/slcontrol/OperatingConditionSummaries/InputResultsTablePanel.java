/*
 * Builds a scrolling three-column table whose column headers come from the localized resource
 * bundle and whose model starts with no rows. The constructor creates the model, sets its
 * Editablecolumns array, wraps the model in a MultiSpanCellTable, sets row selection and installs
 * a renderer on each column before making the table the scroll pane's view. The public model and
 * table fields are the handles other code uses to fill and read the table.
 */
package com.mathworks.toolbox.slcontrol.OperatingConditionSummaries;

import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellRenderer;
import com.mathworks.toolbox.control.tableclasses.MyTruncateRenderer;

import java.awt.Dimension;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class InputResultsTablePanel extends javax.swing.JScrollPane {

    public com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel InputResultsTableModel;
    public com.mathworks.toolbox.control.tableclasses.MultiSpanCellTable table;
	
    /**
     * Loaded once per panel for the default locale; getBundle throws MissingResourceException if
     * the bundle is absent, and getString below does the same for a missing key.
     */
    private ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.OperatingConditionsTask",Locale.getDefault());
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();
    private static final String key="inputresult.";

    public InputResultsTablePanel(){

	 String token = "|";
	 // The value under "inputresult.header" is passed to tokenize with "|"; only the first three
	 // results become headers, so fewer than three throws ArrayIndexOutOfBoundsException and any
	 // extras are dropped.
	 String[] header = utils.tokenize(resources.getString(key+"header"),token);
         String[] Header = {header[0],header[1],header[2]};
          
	 // Zero rows by three columns, so the table starts empty but already has its column count.
	 Object[][] data = new Object[0][3];
    
	 InputResultsTableModel = new com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel(data,Header); 
    
	 // One entry per header column, all FALSE; keep its length equal to the header count if
	 // columns are added.
	 Boolean[] Editablecolumns = {Boolean.FALSE,Boolean.FALSE,Boolean.FALSE};
	
	 InputResultsTableModel.Editablecolumns = Editablecolumns;

	 table = new com.mathworks.toolbox.control.tableclasses.MultiSpanCellTable(InputResultsTableModel);
	
	 table.setPreferredScrollableViewportSize(new Dimension(500, 90));


        //Turn off column selection
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With cell selection off, a click selects the whole row, and SINGLE_SELECTION limits that
        // to one row at a time.
        table.setCellSelectionEnabled(false);

        //Set the default renderer.
        table.setDefaultRenderer(Object.class, new AttributiveCellRenderer());


        // These columns exist only because the table was built from the model above, so this must
        // follow the table's creation; getColumn throws if the index is past the last column.
        table.getColumnModel().getColumn(0).setCellRenderer(new MyTruncateRenderer());
        table.getColumnModel().getColumn(1).setCellRenderer(new MyTCRenderer());
        table.getColumnModel().getColumn(2).setCellRenderer(new MyTCRenderer());

        setViewportView(table);
        
        
    }

    /**
     * Inner class, so each instance is tied to a panel; it is installed only on columns 1 and 2.
     */
    public class MyTCRenderer extends AttributiveCellRenderer
    {
       public MyTCRenderer()
       {
          
       }

       public java.awt.Component getTableCellRendererComponent(
                                     JTable table, Object value,
                                     boolean isSelected, boolean hasFocus,
                                     int row, int column) {

          // The alignment stays on the label after it is set, so every later cell this instance
          // paints is centered as well.
          if(column >=1){
	    setHorizontalAlignment( SwingConstants.CENTER );
            }
            
          super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
         // Returns the renderer itself, which the superclass call has just configured for this
         // cell.
         return this;
       }
    }

}
