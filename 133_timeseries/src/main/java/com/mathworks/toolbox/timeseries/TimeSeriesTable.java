package com.mathworks.toolbox.timeseries;

import com.jidesoft.grid.CellSpanTable;
import com.mathworks.mlwidgets.array.ArrayCellComponentFactory;
import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.mlwidgets.array.RefreshableVariableLiteral;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellEditor;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellRenderer;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table for the time series array editor; the cell renderer and editor come from a format, and the
 * copy shortcut puts a selection expression on the clipboard.
 */
public class TimeSeriesTable extends CellSpanTable {
   // Default format for table rendering
   private static final FormatIdentifier DEFAULT_FORMAT = FormatIdentifier.SHORT;

   // local cell editor
   protected TableCellEditor fLocalCellEditor = null;

   // local cell renderer
   protected TableCellRenderer fLocalCellRenderer = null;

   // true when running on the Mac
   protected boolean fIsMac = PlatformInfo.isMacintosh();
   
   /**
    * Static twin of fIsMac used to choose the copy shortcut in processKeyBinding; both hold the
    * same platform check.
    */
   private static boolean sIsMac = PlatformInfo.isMacintosh();


   public TimeSeriesTable(TimeSeriesArrayEditorTableModel model) {
      super(model);

      //set the format components (specifies the cell renderer and the
      //cell editor for this table)
      setFormatComponents(DEFAULT_FORMAT);

      //use a gray grid on the Mac
      if (fIsMac)
      {
         setGridColor(Color.gray);
      }
      //Enable column selection mode
      this.setColumnSelectionAllowed(true);
      
      // The model listens for row selection changes on this table.
      this.getSelectionModel().addListSelectionListener(model);

   }


   //Gets the name of the variable from the model
   private String getVariableName() {
      String name = ((TimeSeriesArrayEditorTableModel)this.getModel()).getVariableName();
      return name;
   }


   /**
    * Populates the system clipboard with the string that references the variable identifier for
    * copy and paste.
    */
   protected void populateClipboardFromIdentifier(VariableIdentifier identifier) {
      // A null identifier (empty selection) or one with neither variable nor expression copies
      // nothing and leaves the cursor unchanged.
      if (identifier != null && (identifier.getVariable() != null || identifier.getExpression() != null)) {
         Cursor originalCursor = getCursor();
         //set the cursor to wait because the copy functionality could take a while
         setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

         //Add copy listener to restore cursor after copied
         ChangeListener changeListener = createCopyChangeListener(originalCursor);
         // The wait cursor stays until the change listener is notified.
         RefreshableVariableLiteral.populateClipboardFromIdentifier(identifier, changeListener);
      }
   }


   /**
    *  Creates and returns a new instance of a ChangeListener to be added to the copy functionality triggered
    *  when ctrl-c is pressed.
    */
   protected ChangeListener createCopyChangeListener(Cursor originalCursor) {
      return new CopyChangeListener(originalCursor);
   }

   /**
    * Gets a variable identifier that specifies the selected row and columns.
    */
   public VariableIdentifier getVariableIdentifier() {
      int[] rowsSelected = this.getSelectedRows();
      int[] columnsSelected = this.getSelectedColumns();

      // Both a row and a column must be selected, otherwise null is returned and the copy shortcut
      // copies nothing.
      if (rowsSelected.length > 0 && columnsSelected.length > 0) {
         String variableIdentifier = ArrayUtils.getSelectionString(SpreadsheetUtils.getSelectionIntervals(rowsSelected), -1,
               SpreadsheetUtils.getSelectionIntervals(columnsSelected), -1);

         // An empty selection string gives an expression with the variable name alone and no
         // selection argument.
         if(variableIdentifier.isEmpty()){
            return new VariableIdentifier(getVariableName(), "tsguis.getSelectedDataFromVariableEditor(" + getVariableName() + ")", 0);
         }
         else{
            return new VariableIdentifier(getVariableName(), "tsguis.getSelectedDataFromVariableEditor(" + getVariableName() + "," + variableIdentifier + ")", 0);

         }
      }
      return null;
   }


   /**
    * Enter stops a running cell edit. When the platform copy key combination is detected, the
    * selected data is copied to the system clipboard. Other keys are handled by the table.
    */
   public boolean processKeyBinding(KeyStroke stroke, KeyEvent event,
                                    int condition, boolean pressed) {
      if (this.getModel() instanceof TimeSeriesArrayEditorTableModel) {
         TimeSeriesArrayEditorTableModel tableModel = (TimeSeriesArrayEditorTableModel) this.getModel();

         // Enter is taken over only while a row is being edited (edit row number 0 or more);
         // otherwise it goes on to the copy check and then the table.
         if (event.getKeyCode() == KeyEvent.VK_ENTER && tableModel.getEditRowNumber() >= 0 ){
            TableCellEditor cellEditor = this.getCellEditor();
            if ( cellEditor != null) {
               cellEditor.stopCellEditing();
            }
            // Enter is consumed even when no cell editor is active, so the table's own Enter
            // handling never runs during a row edit.
            return true;

         }
         //handle the platform copy shortcut
         else{
            // Command-C on the Mac, Ctrl-C elsewhere; strokes with extra modifiers such as
            // Ctrl-Shift-C do not match and go to the table.
            if ((sIsMac && stroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_MASK)))  || (!sIsMac && stroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK)))) {
               this.populateClipboardFromIdentifier(getVariableIdentifier());
               return true;
            }
         }
      }
      // Models of any other type get only the default table key handling.
      return super.processKeyBinding(stroke, event, condition, pressed);
   }


   /**
    * Adds a new blank row to the table.
    */
   public void addNewBlankRow() {
      if (this.getModel() instanceof TimeSeriesArrayEditorTableModel) {
         TimeSeriesArrayEditorTableModel tableModel;
         tableModel = (TimeSeriesArrayEditorTableModel) this.getModel();
         tableModel.addNewBlankRow();
      }
   }

   /**
    * Sets the format components (cell renderer and the cell editor) for the table.
    */
   public void setFormatComponents(FormatIdentifier format) {
      // The previous editor and renderer are cleaned up before being replaced.
      cleanupLocalCellComponents();
      fLocalCellRenderer = new tsviewRenderer(format);
      fLocalCellEditor = ArrayCellComponentFactory.getEditorInstance(format);
      // Registered for Object so they apply to every column with no more specific class mapping.
      setDefaultEditor(Object.class, fLocalCellEditor);
      setDefaultRenderer(Object.class, fLocalCellRenderer);
      this.repaint();
   }

   public Component prepareEditor(TableCellEditor editor, int row, int column) {
      Component c = super.prepareEditor(editor, row, column);
      if (c instanceof MJTextField) {
         final MJTextField field = (MJTextField) c;
         // Focusing the editor leaves its text unselected.
         field.setSelectAllOnFocus(false);
      }
      return c;
   }

   /**
    * Cleans up any local cell editors and renderers.
    */
   public void cleanupLocalCellComponents() {
      //if a local cell editor is in use, get it cleaned up
      if (fLocalCellEditor != null) {
         if (fLocalCellEditor instanceof SpreadsheetCellEditor) {
            ((SpreadsheetCellEditor) fLocalCellEditor).cleanup();
         }
         // else does not have a cleanup method
      }
      // Both fields end up null whatever their type, even when no cleanup method was called.
      fLocalCellEditor = null; //null the local cell editor

      //if a local cell renderer is in use, get it cleaned up
      if (fLocalCellRenderer != null) {
         if (fLocalCellRenderer instanceof SpreadsheetCellRenderer) {
            ((SpreadsheetCellRenderer) fLocalCellRenderer).cleanup();
         } else if (fLocalCellRenderer instanceof tsviewRenderer) {
            ((tsviewRenderer) fLocalCellRenderer).cleanup();
         }
      }
      fLocalCellRenderer = null; //null the local cell renderer
   }

    /**
    * CopyChangeListener
    * Restores the original cursor of the table once the data has been
    * copied into the system clipboard.
    */
   protected class CopyChangeListener implements ChangeListener {
      /**
       * Cursor captured before the switch to the wait cursor.
       */
      private Cursor iCursor;

      protected CopyChangeListener(Cursor originalCursor) {
         iCursor = originalCursor;
      }

      //restore the original cursor
      public void stateChanged(ChangeEvent changeEvent) {
         setCursor(iCursor);
      }
   }
   
}
