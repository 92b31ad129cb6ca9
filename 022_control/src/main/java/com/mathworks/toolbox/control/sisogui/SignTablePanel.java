/*
 * Builds a scrollable two-column table whose first column shows identifiers centered and whose
 * second column holds a sign picked from a plus/minus combo box, with headers and sign labels read
 * from the SISOTool resource bundle. The constructor creates an empty BasicTableModel and marks
 * only the sign column editable. It gives the sign column a combo-box renderer for display and a
 * DefaultCellEditor backed by a second combo with the same two items for editing. Callers fill and
 * read the table through the model returned by getSignTableModel.
 */
package com.mathworks.toolbox.control.sisogui;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.control.tableclasses.BasicTableModel;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class SignTablePanel extends MJPanel {
   private ResourceBundle resources = ResourceBundle.getBundle
      ("com.mathworks.toolbox.control.resources.SISOTool", Locale.getDefault());
   private ExplorerUtilities utils = ExplorerUtilities.getInstance();
   private static final String key = "signtable.";
   /**
    * PLUS and MINUS are the localized display strings; the renderer matches cell values against
    * these exact strings, so the model must store them rather than any other form of the sign.
    */
   private String PLUS = resources.getString(key + "plus");
   private String MINUS = resources.getString(key + "minus");
   private MJComboBox comboBox;
   BasicTableModel SignTableModel;
   private MJScrollPane SignTableScrollPane = new MJScrollPane();
   private MJTable SignTable = new MJTable();

   public SignTablePanel() {
      // Set the preferred viewport size of the table
      SignTable.setPreferredScrollableViewportSize(new Dimension(700, 250));
      // Add the table to the scroll Pane
        SignTableScrollPane.setViewportView(SignTable);
        //*******laying out the containers******
        setLayout(new BorderLayout(5, 10));
        add(SignTableScrollPane, BorderLayout.CENTER);

      
        // The table starts with zero rows; rows are supplied later through the model that
        // getSignTableModel hands out.
        Object[][] data = new Object[][]{};
        final String[] columnNames = { resources.getString(key + "IdentifierHeader"), resources.getString(key + "SignHeader")};
        SignTableModel = new BasicTableModel(data, columnNames);
        
        SignTable.setModel(SignTableModel);
        // Set Editiable property of each column
        Boolean[] Editable = {false,true};
        // One flag per column, in column order: identifiers are read-only and only the sign column
        // accepts edits.
        SignTableModel.Editablecolumns = Editable;
        // Column 1 is fetched after setModel so that the column model already holds the two
        // columns created from the new model's headers.
        TableColumn column = SignTable.getColumnModel().getColumn(1);
        
        MyTCRenderer stableColumnRenderer = new MyTCRenderer();
        TableColumn sourceColumn = SignTable.getColumnModel().getColumn(0);
        sourceColumn.setCellRenderer(stableColumnRenderer);

        
        comboBox = new MJComboBox();
        comboBox.addItem(PLUS);
        comboBox.addItem(MINUS);
        // Display and editing use separate combo boxes: the renderer is one shared stamp that only
        // paints values, while the editor's combo is the live component the user picks from.
        column.setCellRenderer(new IORenderer());
        column.setCellEditor(new DefaultCellEditor(comboBox));
        
        initColumnSizes();
        
      SignTableScrollPane.setName("SignTableScrollPane");
      SignTable.setName("SignTable");
    }
   
   private class IORenderer extends MJComboBox 
                            implements TableCellRenderer {
      public IORenderer() {
         super();
         this.addItem(PLUS);
         this.addItem(MINUS);
      }

      public Component getTableCellRendererComponent( JTable table,
         Object value, boolean isSelected, boolean hasFocus, int row, int column) {
         if (isSelected) {
            setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
         } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
         }
         // Index 0 is PLUS and index 1 is MINUS, matching the order the constructor added them; a
         // value equal to neither leaves whatever selection the previously painted cell set,
         // because this one renderer instance is reused for every row.
         String s = (String) value;
         if (s.compareTo(PLUS) == 0) {
            this.setSelectedIndex(0);
         } else if (s.compareTo(MINUS)==0) {
            this.setSelectedIndex(1);
         } 

         return this;
      }
   }

   //Setup the format of the first column table cell
   public class MyTCRenderer extends DefaultTableCellRenderer implements TableCellRenderer {
   public Component getTableCellRendererComponent(JTable table, Object value,
                  boolean isSelected, boolean hasFocus, int row, int column) {
      
          // Alignment is set on every call because one renderer instance paints every cell of the
          // column; the super call then applies the value, colors and focus border.
          setHorizontalAlignment (CENTER); //center the text
          super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);               
          
          return this;        
   }
   }      
   
   //Set width for table columns
   private void initColumnSizes() {
      TableColumn column=null;
      // Both columns request the same small preferred width, so neither gets priority; these are
      // preferences the table may stretch, not fixed sizes.
      final int[] HeaderWidths = {10 , 10};
      
      // The bound of 2 matches the two headers passed to the model in the constructor.
      for (int i = 0; i < 2; i++) {
         column = SignTable.getColumnModel().getColumn(i);
         column.setPreferredWidth(HeaderWidths[i]); 
      }   
   }                        
   
   public BasicTableModel getSignTableModel() { return SignTableModel; }
}
