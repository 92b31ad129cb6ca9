/*
 * Shows operating conditions in a scrollable JTable backed by an AttributiveCellTableModel that
 * starts with no rows and takes its column headers from the "oppointselect.headers" resource
 * entry. The constructor builds the model, then the table, then the column widths, in that order.
 * It then places the scroll pane between two empty side panels. getOpCondTableModel gives access
 * to the model that holds the rows.
 */
package com.mathworks.toolbox.slcontrol.OperatingConditionSpecificationPanels;

import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

public class OperatingConditionSelectionPanel extends JPanel
{
   /**
    * Starts with zero rows; the column count equals the number of header tokens.
    */
   private AttributiveCellTableModel OpCondTableModel;
   public JTable OpCondTable;
   
   private ResourceBundle resources  = ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.OperatingConditionsTask", java.util.Locale.getDefault());
   private ExplorerUtilities utils = ExplorerUtilities.getInstance();
   private static final String key = "oppointselect.";
   
   /*****************************************************************************
   *
   * CONSTRUCTOR: set up window panel and components   
   *
   *****************************************************************************/
   public OperatingConditionSelectionPanel()
   {  
      // Create table model
      Object[][] OpTableData = new Object[][] { };
      String[] OpTableHeaders  = utils.tokenize(resources.getString(key + "headers"), "|");
      OpCondTableModel = new AttributiveCellTableModel(OpTableData,OpTableHeaders);
      // Two entries, one for each column sized below, and both are marked editable.
      Boolean[] OpTableEditable = new Boolean[] {true, true};
      OpCondTableModel.Editablecolumns = OpTableEditable;
      OpCondTable = new JTable(OpCondTableModel);
      OpCondTable.setName("OpCondTable");
      OpCondTable.setPreferredScrollableViewportSize(new Dimension(700, 220));
      // Any mix of rows can be selected with ctrl or shift, and clicks select whole rows rather
      // than single cells.
      OpCondTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION); 
      OpCondTable.setColumnSelectionAllowed(false);
      
      // Adjust column widths
      initColumnSizes();
      
      // Put table in scrollpane in panel 
      JScrollPane scrollpane = new JScrollPane(OpCondTable);
        
      // Create panels for aesthetic purposes
      JPanel rightpanel = new JPanel(false);
      JPanel leftpanel = new JPanel(false);
 
      // Set overall layout and add everything
      setLayout(new BorderLayout(5,10));
      add(scrollpane,BorderLayout.CENTER);
      add(rightpanel,BorderLayout.EAST);
      add(leftpanel,BorderLayout.WEST);
       
   }
   
   /*****************************************************************************
   *
   * METHOD:    initColumnSizes  -  sets column size for table   
   *
   *****************************************************************************/
   private void initColumnSizes()
   {
      TableColumn column = null;
      {
         // Preferred widths in pixels: 20 for the first column and 200 for the second. The table's
         // auto-resize can still stretch them to fill the 700-pixel viewport.
         int[] dimension = new int[] {20,200};
         
         // Runs after the JTable exists because columns come from its column model. The loop is
         // fixed at two, so the headers entry must yield at least two columns or getColumn throws.
         for (int i = 0; i < 2; i++) 
         {
            column = OpCondTable.getColumnModel().getColumn(i);
            column.setPreferredWidth(dimension[i]);
         }
      }
   }
   
 	
 	// Utility method to retrieve Operating Condition table
   public AttributiveCellTableModel getOpCondTableModel()
   {
      // Returns the same model instance the table displays, so rows changed through it show up in
      // the table.
      return OpCondTableModel;
   }
}
