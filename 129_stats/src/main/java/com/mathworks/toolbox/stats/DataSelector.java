/*
 * A modal dialog shows a MATLAB variable in a spreadsheet so the user can pick one whole row or
 * one whole column. The dialog is built and shown inside the constructor, so the constructor
 * returns only after the dialog is disposed by OK, Cancel, Escape or a tool clear. While the
 * dialog is open, each mouse release widens the selection to a full row or column. OK turns the
 * selection into a 1-based MATLAB index expression and writes it into the shared ComboInfo, the
 * combo box, the text field and the DataPanel preview.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.mlwidgets.array.MatlabArrayTableModel;
import com.mathworks.widgets.recordlist.RecordlistComboBox;
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Modal dialog for selecting a single row or column of a variable.
 */
public class DataSelector implements ActionListener, DFToolClearListener   {

   /**
    * These values match JOptionPane's OK_OPTION, CANCEL_OPTION and CLOSED_OPTION.
    */
   public static final int CANCEL_OPTION = 2;
   public static final int OK_OPTION = 0;
   public static final int CLOSED_OPTION = -1;

   private class EscapeKeyHandler extends KeyAdapter {
      public void keyPressed(KeyEvent e) {
         // Escape closes the dialog the way Cancel does, leaving comboInfo unchanged.
         if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            fDialog.dispose();
         }
      }
   }  

   /**
    * Mouse Adapter to allow handling of implicit 
    * selection of headers.
    */
   class ArrayTableMouseEventListener 
      extends MouseAdapter {

      /*
       *@param Event required to get point at which the 
       * mouse was released. 
       */
      public void mouseReleased(MouseEvent event) {		
         int row = fArrayTable.rowAtPoint(event.getPoint());
         int col = fArrayTable.columnAtPoint(event.getPoint());
         int numColsSelected = fArrayTable.getSelectedColumnCount();
         int numRowsSelected = fArrayTable.getSelectedRowCount();

         // A block spanning several rows and several columns cannot become one row or column, so
         // the selection is left as it is and an error is shown.
         if (numColsSelected > 1 && numRowsSelected > 1) {
            JOptionPane.showMessageDialog(fDialog, 
               DistributionFitting.getString("error.bad_selection"),  
               DistributionFitting.getString("title.dataSelector"), 
               JOptionPane.ERROR_MESSAGE);
         } else {
            fArrayTable.getSelectionModel()
               .setAnchorSelectionIndex(row);
            fArrayTable.getColumnModel().getSelectionModel()
               .setAnchorSelectionIndex(col);

            // Several selected columns mean one row, so every column is selected to give the full
            // row; otherwise every row is selected to give the full column. For example, dragging
            // across columns 2–4 of row 5 selects all of row 5, while a single click selects the
            // clicked column.
            if (numColsSelected > 1) {
               int tableCols = fArrayTable.getColumnCount();
               // The guard matters because an empty table would make the interval 0..-1, which
               // JTable rejects.
               if (tableCols > 0) {
                  fArrayTable.setColumnSelectionInterval(
                     0, tableCols-1);
               }
            } else {
               int tableRows = fArrayTable.getRowCount();
               if (tableRows > 0) {
                  fArrayTable.setRowSelectionInterval(
                     0, tableRows-1);
               }
            }
         }
      } 
   }
   

   /**
    * The OK button
    */
   private DFButton fOKButton     = new DFButton("button.OK");
   /**
    * The Cancel button
    */
   private DFButton fCancelButton   = new DFButton("button.cancel");

   /**
    * The modal dialog
    */
   private JDialog fDialog;
   /**
    * The Frame on which the dialog is shown.
    */
   private DFFrame fParentFrame;

   private DistributionFitting df;

   private SpreadsheetTable fArrayTable;
   /**
    * Supplies the variable name and receives the chosen row or column and the resulting
    * expression.
    */
   private ComboInfo comboInfo;
   private DataPanel dataPanel;
   private RecordlistComboBox combo;


   /**
    * The component must be a DataPanel inside a DFFrame, otherwise the casts throw
    * ClassCastException.
    */
   public DataSelector(JComponent component, ComboInfo comboInfo, RecordlistComboBox combo) {
 
      this.comboInfo = comboInfo;
      this.combo = combo;
      dataPanel = (DataPanel) component;
      fParentFrame = (DFFrame) JOptionPane.getFrameForComponent(component);
      // This registration lets a tool clear dispose the dialog through dfToolClearing.
      DFToolClearManager.getDFToolClearManager().addListener(this);

      df = DistributionFitting.getDistributionFitting();
      
      EscapeKeyHandler keyHandler = new EscapeKeyHandler();

      fCancelButton.addActionListener(this);
      fOKButton.addActionListener(this);

      fDialog = new JDialog(fParentFrame, 
         DistributionFitting.getString("title.dataSelector"),
         true);
      fDialog.setName("Data Selector");

      Container dialogContent = fDialog.getContentPane();
      fDialog.addKeyListener(keyHandler);
      dialogContent.setLayout(new BorderLayout());

      MatlabArrayTableModel fArrayTableModel =
         new MatlabArrayTableModel( comboInfo.getVarName(), false);
      fArrayTable = new SpreadsheetTable( fArrayTableModel );
      
      ArrayTableMouseEventListener arrayListener =
             new ArrayTableMouseEventListener();
         fArrayTable.addMouseListener(arrayListener);

      
      // objectClass lazily caches the Object class; the renderer for Object cells is right-aligned
      // and installed again.
      TableCellRenderer r 
         = fArrayTable.getDefaultRenderer(
            (objectClass != null) ? objectClass : (objectClass = classForName("java.lang.Object")));
         
      if (r instanceof DefaultTableCellRenderer) {
         DefaultTableCellRenderer dr = (DefaultTableCellRenderer) r;
         dr.setHorizontalAlignment(SwingConstants.RIGHT);
         
         fArrayTable.setDefaultRenderer( (objectClass != null) ? objectClass : (objectClass = classForName("java.lang.Object")), dr);
      }
      fArrayTable.setScheme( 0 );
      // On a JTable this sets both the row and the column selection models, so any selection is a
      // single contiguous block.
      fArrayTable.setSelectionMode(
         ListSelectionModel.SINGLE_INTERVAL_SELECTION );
      dialogContent.add(new SpreadsheetScrollPane(fArrayTable), BorderLayout.CENTER);

      JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      p.add(fOKButton);
      p.add(fCancelButton);

      dialogContent.add(p, BorderLayout.SOUTH);

      // Packing first fixes the dialog size, so the dialog can be centred on the parent frame.
      fDialog.pack();
      fDialog.setLocationRelativeTo(fParentFrame);

      // This makes Enter trigger OK; the root pane exists because the button is already in the
      // dialog.
      fOKButton.getRootPane().setDefaultButton(fOKButton);
      // Because the dialog is modal, this call blocks until the dialog is disposed.
      fDialog.show();
      fDialog.requestFocus();
   }

   public void dfToolClearing() {
      // Disposing releases the blocked modal show without writing any selection.
      fDialog.dispose();
   }

   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == fOKButton) {
         int col = fArrayTable.getSelectedColumn();
         int numCols = fArrayTable.getSelectedColumnCount();
         int row = fArrayTable.getSelectedRow();
         int numRows = fArrayTable.getSelectedRowCount();
         // With no cell selected there is nothing to convert, and the dialog stays open for
         // another try.
         if (numCols == 0) {
            JOptionPane.showMessageDialog(fDialog, 
               df.getString("error.no_selection"),  
               df.getString("title.dataSelector"),
               JOptionPane.ERROR_MESSAGE); 
         } else if (numCols > 1 && numRows > 1) {
            JOptionPane.showMessageDialog(fDialog, 
               df.getString("error.bad_selection"),  
               df.getString("title.dataSelector"), 
               JOptionPane.ERROR_MESSAGE);
         } else {
            //one row of multiple cols
            if (numCols > 1) {						
               comboInfo.setIsColumnSelected(false);
               // Table indices are 0-based and MATLAB's are 1-based. For example, row 2 of
               // variable x gives row 3 and the name "x(3,:)", while column 0 gives "x(:,1)".
               comboInfo.setRow(row+1);
               comboInfo.setModifiedName(comboInfo.getVarName() + "(" + 
                  Integer.toString(row+1) + ",:)");
            } else {
               comboInfo.setIsColumnSelected(true);
               comboInfo.setColumn(col+1); 
               comboInfo.setModifiedName(comboInfo.getVarName() + "(:," + 
                  Integer.toString(col+1) + ")");
            }
            
            comboInfo.setButtonState(true);
            // Combo listeners are detached so that the programmatic setSelectedItem does not fire
            // them; they are reattached after the preview update.
            dataPanel.removeComboListeners();
            comboInfo.setPrevious(comboInfo.getModifiedName());
            combo.setSelectedItem(comboInfo.getModifiedName());
            comboInfo.getTextField().setText(comboInfo.getModifiedName());
            dataPanel.updatePreview(comboInfo);
            dataPanel.addComboListeners();
            fDialog.dispose();
            
         }
      } else {
         // Any other source here is the Cancel button, which closes the dialog without changes.
         fDialog.dispose();
      }
   }

   static Class objectClass;

    /**
     * The checked ClassNotFoundException is rethrown as a NoClassDefFoundError, so callers need no
     * try block.
     */
    static Class classForName(String className) {
	try { 
	    return Class.forName(className); 
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
