package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.gads.PrintfFormat;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Panel listing one row per fit. The model holds ten columns with the fit object itself in the
 * last one, and a SortDecorator sits between model and table, so view row indexes differ from
 * model row indexes once sorted.
 */
public class FitsTable extends MJPanel implements FitsListener, DataSetsListener {
  private CurveFitting cf = CurveFitting.getCurveFitting();

  private Matlab fMatlab;
  private DefaultTableModel model;
  SortDecorator decorator;
  MJTable fTable;
  /**
   * Points at the most recently constructed instance; every constructor call overwrites it.
   */
  static FitsTable fFitsTable = null;
  final int FitNameColNum = 0;
  
  private Vector fFitsTableListeners = new Vector();
  
  private DeleteKeyListener fDeleteKeyListener = new DeleteKeyListener(this);

  /**
   * Selection states passed to FitsTableListener: no row, exactly one row, or several rows
   * selected.
   */
  public static final int NONE = 1;
  public static final int ONE = 2;
  public static final int MULTI = 3;
  int state = NONE;

  public static final int SORT_ASCENDING = 1;
  public static final int SORT_DESCENDING = 2;

  /**
   * Model column of the UDDObject for each row; addFit stores the fit at row index 9, and every
   * lookup by fit depends on that.
   */
  public final static int UDD_FIT_OBJ_COL = 9;

  // Name of the hidden column that holds the UDD fit object
  private String fUDDFitColumnName = cf.getString("label.UDDColumn");
  
  // Keeps track of the last column sorted and its direction
  private int lastColumnSorted = -1;
  private int lastSortDirection = SORT_ASCENDING;

  private TableColumn fNameColumn;
  private TableColumn fDataSetColumn;
  private TableColumn fTypeColumn;
  private TableColumn fSSEColumn;
  private TableColumn fRSquareColumn;
  private TableColumn fFDEColumn;
  private TableColumn fAdjRSquareColumn;
  private TableColumn fRMSEColumn;
  private TableColumn fCoeffColumn;
  private TableColumn fUDDFitColumn;

  public FitsTable(Object[][] rows, Object[] cols) {
    /////// table options menu entry
    tableOptions = new TableOptions(this);
    tableOptionsButton = new CFButton(tableOptions);
    /////// end of table options menu entry

    setLayout(new java.awt.GridLayout());
    fFitsTable = this;
    fMatlab = ControlPanel.MATLAB;

    //cells are not editable
    model = new FitsTableModel(this, rows, cols);
    // All row indexes read from fTable are view indexes and must go through
    // decorator.convertRowIndexToModel before indexing the model.
    decorator = new SortDecorator(model);
    fTable = new MJTable();
    fTable.setModel(decorator);

    fTable.getSelectionModel().addListSelectionListener(new TableListener());

    fTable.setName("FitsTable");
    
    // Set the key adapter that deletes the selected row when the user
    // preses the delete key.
    fTable.addKeyListener(this.fDeleteKeyListener);
       
    fTable.getTableHeader().addMouseListener(new MouseAdapter() {
      @Override
	public void mouseClicked(MouseEvent e) {
        int viewColumn = fTable.getColumnModel().getColumnIndexAtX(e.getX());
        int column = fTable.convertColumnIndexToModel(viewColumn);
        
        // Captured before sorting because sorting moves rows under the selection; the same fits
        // are re-selected afterwards by identity.
        UDDObject[] selectedFits = getSelectedFits();
        decorator.sort(column, getSortDirection(column));
        fTable.clearSelection();
        
        // Select the fits that are currently selected.
        for (int i = 0; i < selectedFits.length; i++) {
          int fitRow = getFitRowInTable(selectedFits[i]);
          fTable.addRowSelectionInterval(fitRow, fitRow);            
        }
        fTable.repaint();
      }
    });
    
    MJScrollPane fScrollPane = new MJScrollPane(fTable);
    add(fScrollPane);
    
    // Columns are looked up while still visible, since getColumn only finds columns in the column
    // model; keeping the references lets viewColumn add hidden ones back.
    fNameColumn = fTable.getColumn(cf.getString("checkbox.name"));
    fDataSetColumn = fTable.getColumn(cf.getString("checkbox.dataSet"));
    fTypeColumn = fTable.getColumn(cf.getString("checkbox.type"));
    fSSEColumn = fTable.getColumn(cf.getString("checkbox.SSE"));
    fRSquareColumn = fTable.getColumn(cf.getString("checkbox.Rsquare"));
    fFDEColumn = fTable.getColumn(cf.getString("checkbox.DFE"));
    fAdjRSquareColumn = fTable.getColumn(cf.getString("checkbox.AdjRq"));
    fRMSEColumn = fTable.getColumn(cf.getString("checkbox.RMSE"));
    fCoeffColumn = fTable.getColumn(cf.getString("checkbox.Coeff"));
    fUDDFitColumn = fTable.getColumn(fUDDFitColumnName);

    // Hide DFE, AdjRq, RMSE, Coeff and UDD fit columns.
    fTable.removeColumn(fFDEColumn);
    fTable.removeColumn(fAdjRSquareColumn);
    fTable.removeColumn(fRMSEColumn);
    fTable.removeColumn(fCoeffColumn);
    // Removal affects only the view; the model still holds the fit object, so
    // model.getValueAt(row, UDD_FIT_OBJ_COL) keeps working.
    fTable.removeColumn(fUDDFitColumn);

    // Size columns to fit.
    fTable.sizeColumnsToFit(MJTable.AUTO_RESIZE_ALL_COLUMNS);
    
    // The renderer is chosen by the class FitsTableModel.getColumnClass reports, so Double, String
    // and Object columns all get a CustomRenderer.
    fTable.setDefaultRenderer(
        class$java$lang$Double != null
        ? class$java$lang$Double
            : (class$java$lang$Double = classForName("java.lang.Double")),
        new CustomRenderer(this));
    fTable.setDefaultRenderer(
        class$java$lang$String != null
        ? class$java$lang$String
            : (class$java$lang$String = classForName("java.lang.String")),
        new CustomRenderer(this));
    fTable.setDefaultRenderer(
        class$java$lang$Object != null
        ? class$java$lang$Object
            : (class$java$lang$Object = classForName("java.lang.Object")),
        new CustomRenderer(this));
    
    initTable();
    
    FitsManager.getFitsManager().addFitsListener(this);
    DataSetsManager.getDataSetsManager().addDataSetsListener(this);

    setVisible(true);
  }
  
  /**
   * Remove all existing rows and add all the fits to the table.
   */
  private void initTable() {

    // Removes from the last row down so the indexes still to be removed do not shift.
    for (int i = model.getRowCount(); i > 0; i--) {
      decorator.removeRow(i - 1);
    }

    // Add the fits.
    for (int i = 0; i < FitsManager.getFitsManager().sFitsUDD.size(); i++) {
      UDDObject fit = (UDDObject) FitsManager.getFitsManager().sFitsUDD.elementAt(i);
      addFit(fit);
    }
    
    // Make sure the table doesn't have any selections
    fTable.getSelectionModel().clearSelection();
  }
  
  /**
   * Show or hide a column in the table.
   * 
   * @param colName The name of the column.
   * @param view if true, view this column; if false, do not view.
   */
  public void viewColumn(String colName, boolean view) {
    TableColumn col=null;
    
    if (view) {
      // Show the column
      if (colName.equals(cf.getString("checkbox.name"))) col = fNameColumn;
      else if (colName.equals(cf.getString("checkbox.dataSet"))) col = fDataSetColumn;
      else if (colName.equals(cf.getString("checkbox.type"))) col = fTypeColumn;
      else if (colName.equals(cf.getString("checkbox.SSE"))) col = fSSEColumn;
      else if (colName.equals(cf.getString("checkbox.Rsquare"))) col = fRSquareColumn;
      else if (colName.equals(cf.getString("checkbox.DFE"))) col = fFDEColumn;
      else if (colName.equals(cf.getString("checkbox.AdjRq"))) col = fAdjRSquareColumn;
      else if (colName.equals(cf.getString("checkbox.RMSE"))) col = fRMSEColumn; 
      else if (colName.equals(cf.getString("checkbox.Coeff"))) col = fCoeffColumn; 
      
      // JTable.addColumn appends, so a re-shown column appears at the right end, not at its
      // original place.
      fTable.addColumn(col);
    }
    else {
      // Hide the column
      col = fTable.getColumn(colName);
      fTable.removeColumn(col);
    }  

    // Resize the columns to fit the table.
    fTable.sizeColumnsToFit(-1);
  }

  /**
   * Clicking the same column again toggles the direction; a different column always starts
   * ascending. Example: column 3 gives ascending, then descending, then ascending; column 4 next
   * gives ascending. This updates the sort state, so call it once per click.
   */
  final int getSortDirection(int column) {
    int dir = SORT_ASCENDING;

    if (column == lastColumnSorted) {
      if (lastSortDirection == SORT_ASCENDING) {
        dir = SORT_DESCENDING;
        lastSortDirection = SORT_DESCENDING;
      } else {
        lastSortDirection = SORT_ASCENDING;
      }
    } else {
      lastSortDirection = SORT_ASCENDING;
    }
    lastColumnSorted = column;
    return dir;
  }


  /**
   * @param fits an array of UDDFit objects.
   * @param state the state of these fits (2 = deleted, 3 = modified).
   */
  public void fitsStateChanged(UDDObject[] fits, int state) {
    // Only the first fit of a modified batch is updated.
    if (state == 3) {
      updateFit(fits[0]);
    }

    if (state == 2) {
      // Computed from the view row count before any row is removed.
      int numberFitsLeft = fTable.getRowCount() - fits.length;
      // Must run before removal, while the deleted fits can still be found in the selection.
      boolean deletedSelectedFit = isSelectedFitToBeDeleted(fits);
      
      // Remove the row from the table
      int[] rows = new int[fits.length];
      for (int i = 0; i < fits.length; i++) {
          // Every index is looked up before decorator.removeRow, so all refer to the same row
          // order.
          rows[i] = getFitRowInModel(fits[i]);
      }
      decorator.removeRow(rows);
      
      // If the selected fit was deleted, reset the selection and open
      // the first remaining fit.
      if (deletedSelectedFit) {
        if (numberFitsLeft == 0) {
          // none
          this.state = FitsTable.NONE;
          Fitting.getFitting().createAFit.clear();
        } else {
          // single
          this.state = FitsTable.ONE;
          safeSetRowSelectionInterval(0, 0);
          Fitting.getFitting().createAFit.open((UDDObject)model.getValueAt(decorator.convertRowIndexToModel(0), FitsTable.UDD_FIT_OBJ_COL));
        }
      }
      Fitting.getFitting().updateButtonState();
    }
  }
  
  private void safeSetRowSelectionInterval(final int i, final int j) {
    // Selection changes are moved off the MATLAB thread onto the Swing event thread; other callers
    // change the selection directly.
    if (NativeMatlab.nativeIsMatlabThread()) {
      SwingUtilities.invokeLater(new RunnableSetRowSelectionInterval(i, j));
    } else {
      fTable.setRowSelectionInterval(i, j);
    }
  }

  /**
   * Checks if a selected fit is to be deleted.
   */
  private boolean isSelectedFitToBeDeleted(UDDObject[] fits) {
    UDDObject[] selectedFits = getSelectedFits();
    
    // If no fits are selected then none need be deleted.
    if (selectedFits.length == 0) return false;
    
    for (int i = 0; i < selectedFits.length; i++) {
      for (int j = 0; j < fits.length; j++) {
        if (selectedFits[i] == fits[j]) return true;
      }
    }
    return false;
  }

  /**
   * Runnable that sets the row selection of the table.
   */
  private class RunnableSetRowSelectionInterval implements Runnable {
    int firstRow;
    int lastRow;
    
    public RunnableSetRowSelectionInterval(int i, int j) {
      this.firstRow = i;
      this.lastRow = j;
    }
    
    public void run() {
      fTable.setRowSelectionInterval(firstRow, lastRow);
    }
  };
  
  public void dataSetsStateChangedDeleted(String[] ds) {
  }
  
  public void dataSetsStateChanged(UDDObject ds, int state,String oldName,String newName) {
    // Always deferred to the Swing event thread, whatever thread sends the notification.
    SwingUtilities.invokeLater(new RunnableDataSetsChanged(ds, state,oldName,newName));
  }
  
  /**
   * Runnable that updates the dataset name shown for the fits when the user
   * renames a dataset.
   */
  private class RunnableDataSetsChanged implements Runnable {
    UDDObject dataSet;
    int state;
    String oldName;
    String newName;
    
    public RunnableDataSetsChanged(UDDObject dataSet, int state,String oldName,String newName) {
      this.dataSet = dataSet;
      this.state = state;
      this.oldName=oldName;
      this.newName=newName;
    }
    
    public void run() {
       // state 2: dataset renamed
       if (state==2 && oldName != null && newName != null) {
         //go through the rows and replace the dataset in the fit
         for (int i=0; i < model.getRowCount(); i++){
            // Column 1 holds the data set name; only rows that exactly match the old name are
            // renamed.
            String val = (String) model.getValueAt(i,1);
            if (val!= null && val.equals(oldName))
               model.setValueAt(newName, i,1);
         }
       }
    }
    
  };

  String getSelectedFitName() {
    String[] fitNameList = getSelectedFitNames();
    // Requires at least one selected fit; with none, index 0 throws
    // ArrayIndexOutOfBoundsException.
    return fitNameList[0];
  }

  /**
   * Add a FitsTableListener
   */
  public synchronized void addFitsTableListener(Object listener) {
    // The Vector is itself synchronized; these methods also lock on the table.
    fFitsTableListeners.addElement (listener);
  }
  
  /**
   * Remove a FitsTableListener
   */
  public synchronized void removeFitsTableListener(Object listener) {
    fFitsTableListeners.removeElement (listener);
  }

  /**
   * Add a fit to the table.
   */
  public void addFit(final UDDObject fit) {
    Runnable addIt = new Runnable() {
      public void run() {
        String typeName;     
        // Entry order must match the model's column order, with the fit object last at
        // UDD_FIT_OBJ_COL.
        Object[] row = new Object[10];
        row[0] = ((String) fit.getPropertyValue("name"));
        row[1] = ((String) fit.getPropertyValue("dataset"));
        typeName = ((String) fit.getPropertyValue("type"));
        row[2]   = Fitting.getFitting().createAFit.getInternationalItem(typeName);
        row[3] = ((Double) fit.getPropertyValue("sse"));
        row[4] = ((Double) fit.getPropertyValue("rsquare"));
        row[5] = ((Double) fit.getPropertyValue("dfe"));
        row[6] = ((Double) fit.getPropertyValue("adjsquare"));
        row[7] = ((Double) fit.getPropertyValue("rmse"));
        row[8] = ((Double) fit.getPropertyValue("ncoeff"));
        row[9] = fit;
  
        safeAddTableRow(row);
      }
    };
    if (SwingUtilities.isEventDispatchThread()) {
      // This runnable is being called from the Swing event thread so we
      // can't do actual work, we need to get the Matlab thread to do it.
      // In this case, use whenMatlabReady so that the work will happen on
      // the Matlab thread.
      Matlab.whenMatlabReady(addIt);
      
    } else {    
      // This runnable is not being called on the Swing event thread, so we
      // can literally just call run().
      addIt.run();
    }
  }

  private class RunnableSafeAddTableRow implements Runnable {
    Object[] row;
    
    public RunnableSafeAddTableRow(Object[] newRow) {
      row = newRow;
    }
    
    public void run() {
      safeAddTableRowDoIt(row);
    }
  };

  private void safeAddTableRow(Object[] row) {
    if (NativeMatlab.nativeIsMatlabThread()) {
      // This method was called on the Matlab main thread, so we need to do
      // the actual work on the Swing event thread.
      SwingUtilities.invokeLater(new RunnableSafeAddTableRow(row));
    } else {
      // We're not running on the Matlab thread, so we can do work on this
      // thread.
      safeAddTableRowDoIt(row);
    }
  }

  public void safeAddTableRowDoIt(Object[] row) {
    decorator.addRow(row);
    // Every added row becomes the only selection and is scrolled into view; initTable clears this
    // again after filling.
    selectLastRow();
  }

  /**
   * Runnable to update a row in the table.
   */
  private class RunnableSafeUpdateRow implements Runnable {
    Object[] row;
    int rowToUpdate;
    
    public RunnableSafeUpdateRow(int i, Object[] newRow) {
      row = newRow;
      rowToUpdate = i;
    }
    
    public void run() {
      safeUpdateRowDoIt(rowToUpdate, row);
    }
  };

  private void safeUpdateRow(int updatedRow, Object[] fitRow) {
    if (NativeMatlab.nativeIsMatlabThread()) {
      // This method was called on the Matlab main thread, so we need to do
      // the actual work on the Swing event thread.
      SwingUtilities.invokeLater(new RunnableSafeUpdateRow(updatedRow,fitRow));
    } else {
      // We're not running on the Matlab thread, so we can do work on this
      // thread.
      safeUpdateRowDoIt(updatedRow,fitRow);
    }
  }

  /**
   * Writes model columns 0 to fitRow.length - 1 only, so a shorter row leaves the later columns
   * untouched.
   */
  public void safeUpdateRowDoIt(int updatedRow, Object[] fitRow) {
      for (int j = 0; j < fitRow.length; j++) {
        model.setValueAt(fitRow[j], updatedRow, j);
    }
  }
  
  public void scrollToSelectedRow() {
    fTable.scrollRectToVisible(
      fTable.getCellRect(fTable.getSelectedRow(), 0, true));
  }

  public void updateFit(final UDDObject fit) {
    Runnable updateIt = new Runnable() {
      public void run() {
        String typeName;
        int nCols = model.getRowCount();
    
        for (int i = 0; i < nCols; i++) {
          if (fit == (UDDObject) model.getValueAt(i, UDD_FIT_OBJ_COL)) {
            // Nine entries on purpose: the fit object in column 9 is left as it is.
            Object[] row = new Object[9];
            row[0] = ((String) fit.getPropertyValue("name"));
            row[1] = ((String) fit.getPropertyValue("dataset"));
            typeName = ((String) fit.getPropertyValue("type"));
            row[2] = Fitting.getFitting().createAFit.getInternationalItem(typeName);
            row[3] = ((Double) fit.getPropertyValue("sse"));
            row[4] = ((Double) fit.getPropertyValue("rsquare"));
            row[5] = ((Double) fit.getPropertyValue("dfe"));
            row[6] = ((Double) fit.getPropertyValue("adjsquare"));
            row[7] = ((Double) fit.getPropertyValue("rmse"));
            row[8] = ((Double) fit.getPropertyValue("ncoeff"));
            safeUpdateRow(i, row);
            return;
          }
        }
      }
    };
    // Do the same as in addFit. Either invoke run now if possible or use
    // whenMatlabReady.
    if(SwingUtilities.isEventDispatchThread()) {
      // The runnable is being run on the Swing event thread, so we need
      // to do the real work on the Matlab thread. Use whenMatlabReady to
      // put it on the Matlab thread even if Matlab isn't ready.
      Matlab.whenMatlabReady(updateIt);
    } else {
      // Not on the Swing event thread, so just run it.
      updateIt.run();
    }
  }
  
  public void selectLastRow() {
    int lastRow = fTable.getRowCount() - 1 ;
    fTable.getSelectionModel().setSelectionInterval(lastRow, lastRow);
    scrollToSelectedRow();
  }

  public UDDObject[] getSelectedFits() {
    int[] rows = fTable.getSelectedRows();
    
    UDDObject[] fits = new UDDObject[rows.length];
    for (int i = 0; i < rows.length; i++) {
      // View row converted to model row before reading the fit object.
      fits[i] = (UDDObject) model.getValueAt(decorator.convertRowIndexToModel(rows[i]), UDD_FIT_OBJ_COL);
    }
    return fits;
  }

  /**
   * Gets the first selected fit.
   */
  public UDDObject getSelectedFit() {
    // Same precondition as getSelectedFitName: at least one row must be selected.
    return getSelectedFits()[0];
  }

  public String[] getSelectedFitNames() {
    UDDObject[] fits = getSelectedFits();

    String[] names = new String[fits.length];
    for (int i = 0; i < fits.length; i++) {
      int modelRow = getFitRowInModel(fits[i]);
      // Column 0 holds the fit name.
      names[i] = (String)model.getValueAt(modelRow, 0);
    }
    return names;
  }

  /**
   * Removes the selected fits.
   *
   */
  public void deleteSelectedFits() {
    UDDObject[] fits = getSelectedFits();
    
    // With nothing selected, FitsManager is not called at all.
    if (fits.length == 0) return;
    
    // Now delete the selected fits
    FitsManager.getFitsManager().deleteFits(fits);
  }

  /**
   * Gets the row within the model (which does not change when sorted) for the
   * given fit, or -1 if it is not in the model.
   */
  private int getFitRowInModel(UDDObject fit)
  {
    int row = -1;
    int maxRows = model.getRowCount();
    for (int i = 0; i < maxRows; i++) {
      // Matches by object identity, not equals.
      if (fit == (UDDObject)model.getValueAt(i, UDD_FIT_OBJ_COL)) {
        row = i;
        break;
      }
    }
    return row;
  }
  
  /**
   * Gets the row for the given fit as it appears in the table, or the row
   * count if it is not in the table.
   */
  final int getFitRowInTable(UDDObject fit)
  {
    int maxRows = fTable.getRowCount();
    // Returns the row count rather than -1 when the fit is missing, unlike getFitRowInModel.
    int row = maxRows;
    for (int i = 0; i < maxRows; i++) {
      int modelRow = decorator.convertRowIndexToModel(i);
      if (fit == (UDDObject)model.getValueAt(modelRow, UDD_FIT_OBJ_COL)) {
        row = i;
        break;
      }
    }
    return row;
  }

  private class TableListener implements ListSelectionListener {
    public void valueChanged(ListSelectionEvent lse) {
      // Skips intermediate events while a selection is being dragged, so listeners hear once per
      // settled change.
      if (lse.getValueIsAdjusting())
        return;
      int count = fTable.getSelectedRowCount();
      if (count == 0)
        state = NONE;
      else if (count == 1) {
        state = ONE;
      } else {
        state = MULTI;
      }
      // Every registered listener must implement FitsTableListener; the cast throws
      // ClassCastException otherwise, although registration accepts any Object.
      for (int i=0; i < fFitsTableListeners.size(); i++)
         ((FitsTableListener)fFitsTableListeners.elementAt(i)).fitsTableItemSelected(state);
    }
  }
  
//Begin table options button
TableOptions tableOptions;
CFButton tableOptionsButton;

  private static class TableOptions extends AbstractAction {
    private final FitsTable fitsTable;

    TableOptions(FitsTable fitsTable) {
      this.fitsTable = fitsTable;
      putValue(Action.NAME,
        "action.tableOptions"); //$NON-NLS-1$

    }

    public void actionPerformed(ActionEvent evt) {
      FitsTableOptions.showFitsTableOptions();
    }
  }

//End table options button
  static Class class$java$lang$Double;
  static Class class$java$lang$String;
  static Class class$java$lang$Object;

  /**
   * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError so static
   * initialisation of the cached Class fields needs no try block.
   */
  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }

  private static class CustomRenderer extends DefaultTableCellRenderer {
    PrintfFormat fmt;
    private final FitsTable fitsTable;

    private CustomRenderer(FitsTable fitsTable) {
      this.fitsTable = fitsTable;
      fmt = new PrintfFormat("%g");
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      if (table instanceof MJTable) {
        return getTableCellRendererComponent((MJTable) table, value, isSelected, hasFocus, row, column);
      }
      return super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
    }

    public Component getTableCellRendererComponent(MJTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // Focus is passed as false so no focus border is drawn on the cell.
      Component comp = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

      if (value instanceof Double) {
        Double num = (Double)value;
        JLabel lab = ((JLabel)comp);
        // NaN statistics are shown as an empty cell; other numbers use %g.
        if (num.isNaN()) {
          lab.setText("");
        } else {
          lab.setText(fmt.sprintf((Double)value));
        }
      }
      // Same object as comp, since DefaultTableCellRenderer returns itself.
      return this;
    }
  }

private static class DeleteKeyListener extends KeyAdapter
{
  private final FitsTable fitsTable;

  private DeleteKeyListener(FitsTable fitsTable) {
    this.fitsTable = fitsTable;
  }
      
  public void keyPressed(KeyEvent ke)
  {
    if(ke.getKeyCode() == KeyEvent.VK_DELETE)
    {
      fitsTable.deleteSelectedFits();
    }
  }
}

private static class FitsTableModel extends DefaultTableModel {
  private final FitsTable fitsTable;

  public FitsTableModel(FitsTable fitsTable, Object[][] rows, Object[] cols) {
    super(rows, cols);
    this.fitsTable = fitsTable;
  }
  
  public boolean isCellEditable(int row, int column) {
      return false;
  }

  /**
   * Reports the class of the first non-null value in the column, or Object when the column is
   * empty or all null; a column holding Doubles therefore reports Double.class.
   */
  public Class getColumnClass(int column) {
    Class val = (FitsTable.class$java$lang$Object == null
        ? (FitsTable.class$java$lang$Object =
            FitsTable.classForName("java.lang.Object"))
            : FitsTable.class$java$lang$Object);

    int count = getRowCount();
    for (int i=0; i < count; i++) {
      Object obj = getValueAt(i,column);
      if (obj != null) {
        val = obj.getClass();
        break;
      }
    }
    return val;
  }
}

}
