/*
 * Builds a scrolling five-column table for state results, with localized headers and an empty
 * model. The constructor creates the model, gives it a DefaultCellAttribute sized to match and a
 * five-entry Editablecolumns array, then wraps it in a MultiSpanCellTable. After the selection
 * settings it installs one renderer per column and makes the table the scroll pane's view. Other
 * code reaches the table only through the public model and table fields, and the inner
 * MyTCRenderer centers every column after the first.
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

public class StateResultsTablePanel extends javax.swing.JScrollPane {

    public com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel StateResultsTableModel;
    public com.mathworks.toolbox.control.tableclasses.MultiSpanCellTable table;
    
    /**
     * Looked up for the default locale when the panel is built; a missing bundle or key throws
     * MissingResourceException and the panel is not created.
     */
    private ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.OperatingConditionsTask",Locale.getDefault());
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();
    private static final String key="stateresult.";

   public StateResultsTablePanel(){

	 String token = "|";
	 // The "stateresult.header" value is tokenized on "|"; five pieces are needed, since header[4]
	 // is read next and throws ArrayIndexOutOfBoundsException if it is absent.
	 String[] header = utils.tokenize(resources.getString(key+"header"),token);
        String[] Header = {header[0],header[1],header[2],header[3],header[4]};
     
           
	 // Zero rows and five columns, matching the five headers.
	 Object[][] data = new Object[0][5];
    
	 StateResultsTableModel = new com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel(data,Header);
        
        // Sized 0 rows by 5 columns to agree with the empty five-column data; the sizes should
        // change together with the data shape.
        com.mathworks.toolbox.control.tableclasses.DefaultCellAttribute dsCell = new com.mathworks.toolbox.control.tableclasses.DefaultCellAttribute(0,5);
        // Stored on the model after construction, replacing whatever cell attribute the model held
        // before.
        StateResultsTableModel.cellAtt = dsCell;
    
	 // Five FALSE values, one per column; the length must stay equal to the column count.
	 Boolean[] Editablecolumns = {Boolean.FALSE,Boolean.FALSE,Boolean.FALSE,Boolean.FALSE,Boolean.FALSE};
	
	 StateResultsTableModel.Editablecolumns = Editablecolumns;

	 table = new com.mathworks.toolbox.control.tableclasses.MultiSpanCellTable(StateResultsTableModel);
	
	 table.setPreferredScrollableViewportSize(new Dimension(500, 90));

        //Turn off column selection
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Disabling cell selection means clicks select rows, and SINGLE_SELECTION allows only one.
        table.setCellSelectionEnabled(false);

        //Set the default renderer.
         table.setDefaultRenderer(Object.class, new AttributiveCellRenderer());
       
      


         // Columns 0 to 4 come from the model's five headers, so these calls depend on the table
         // already being built from it.
         table.getColumnModel().getColumn(0).setCellRenderer(new MyTruncateRenderer());
         table.getColumnModel().getColumn(1).setCellRenderer(new MyTCRenderer());
         table.getColumnModel().getColumn(2).setCellRenderer(new MyTCRenderer());
         table.getColumnModel().getColumn(3).setCellRenderer(new MyTCRenderer());
         table.getColumnModel().getColumn(4).setCellRenderer(new MyTCRenderer());

         setViewportView(table);
        
        

    }
    /**
     * Inner class installed on columns 1 through 4 of this table.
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

          // Every column it is installed on has an index above 0, so all of its cells are
          // centered; the setting persists on the label across calls.
          if(column >0){
	    setHorizontalAlignment( SwingConstants.CENTER );
            }
            
          super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
          // Returns this renderer after the superclass has set it up for the cell.
          return this;
       }
    }


}
