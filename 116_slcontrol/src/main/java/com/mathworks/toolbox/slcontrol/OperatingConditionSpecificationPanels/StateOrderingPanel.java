/*
 * Lists model states in a one-column table inside a scroll pane, padded by empty panels on the
 * west, east and north sides. The constructor builds a model with a single "Name" header and no
 * rows, then creates the table, sizes its columns and lays everything out. getOpCondTableModel
 * returns that model, which is the one the table displays.
 */
package com.mathworks.toolbox.slcontrol.OperatingConditionSpecificationPanels;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**************************************************************************************
*
*   FILE: StateOrderingPanel.java
*
***************************************************************************************
*
*   A Panel for ordering model states
*
**************************************************************************************/


public class StateOrderingPanel extends MJPanel
{
   /**
    * Model behind StateOrderTable, handed out by getOpCondTableModel.
    */
   private AttributiveCellTableModel OpCondTableModel;
   public JTable StateOrderTable;
   
   /*****************************************************************************
   *
   * CONSTRUCTOR: set up window panel and components   
   *
   *****************************************************************************/
   public StateOrderingPanel()
   {  
      // Create table model
      Object[][] OpTableData = new Object[][] { };
      String[] OpTableHeaders = new String[] {"Name"};
      OpCondTableModel = new AttributiveCellTableModel(OpTableData,OpTableHeaders);
      // Both entries are false, so no column is marked editable.
      Boolean[] OpTableEditable = new Boolean[] {false,false};
      OpCondTableModel.Editablecolumns = OpTableEditable;
      StateOrderTable = new JTable(OpCondTableModel);
      // Uses the same component name as the table in OperatingConditionSelectionPanel.
      StateOrderTable.setName("OpCondTable");
      StateOrderTable.setPreferredScrollableViewportSize(new Dimension(700, 220));
      
      // Several separate row ranges can be selected at once.
      StateOrderTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      
      // Adjust column widths
      initColumnSizes();

      // Put table in scrollpane in panel 
      JScrollPane scrollpane = new JScrollPane(StateOrderTable);
        
      // Create panels for aesthetic purposes
      JPanel rightpanel = new JPanel(false);
      JPanel leftpanel = new JPanel(false);
      // The empty north panel adds space above the table, on top of the 10-pixel vertical gap set
      // by the layout.
      JPanel towppanel = new JPanel(false);
 
      // Set overall layout and add everything
      setLayout(new BorderLayout(5,10));
      add(scrollpane,BorderLayout.CENTER);
      add(rightpanel,BorderLayout.EAST);
      add(leftpanel,BorderLayout.WEST);
      add(towppanel,BorderLayout.NORTH);
       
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
         int[] dimension = new int[] {20,200};
         
         // Bounds the loop by the real column count. With the single "Name" header, min(2, 1) is
         // 1, so only column 0 is sized, to 20 pixels, and the 200 entry is skipped.
         for (int i = 0; i < Math.min(dimension.length, StateOrderTable.getColumnCount()); i++) 
         {
            column = StateOrderTable.getColumnModel().getColumn(i);
            column.setPreferredWidth(dimension[i]);
         }
      }
   }
   
 	
 	// Utility method to retrieve Operating Condition table
   public AttributiveCellTableModel getOpCondTableModel()
   {
      // Returns the live model, so rows added through it appear in StateOrderTable.
      return OpCondTableModel;
   }

}
