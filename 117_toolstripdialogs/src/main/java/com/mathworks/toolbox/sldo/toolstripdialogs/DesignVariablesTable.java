package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.mathworks.toolbox.control.tableclasses.AttributiveCellRenderer;
import com.mathworks.toolbox.control.tableclasses.BasicHeader;
import com.mathworks.toolbox.control.tableclasses.CheckBoxHeader;
import com.mathworks.toolbox.control.tableclasses.DefaultCellAttribute;
import com.mathworks.toolbox.control.tableclasses.MultiSpanCellTable;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * The DesignVariablesTable class is the UI component that displays
 * the table of Design Variables in the Task Parameters.
 */
public class DesignVariablesTable extends MultiSpanCellTable {
  /* Private class data */
  /** Serial number. */
  private static final long serialVersionUID = 24362462;

  /** Preferred widths of the columns. */
  private int[] HeaderWidths = {45, 77, 31, 31, 31, 31};

  /** Singleton instance of the utility class. */
  private ExplorerUtilities utils = ExplorerUtilities.getInstance();

  /** Check box in instance for the header. */
  private CheckBoxHeader chkHeader = new CheckBoxHeader(false);  


  /* Class constructor */
  /**
   * Constructor of the class.
   */
  public DesignVariablesTable(String[] columnNames) {
    // invoke the super class constructor with a model for a single row
    // (multiple rows will be set later when data is provided by caller)
    super(new DesignVariablesTableModel(columnNames, 1));
    // The model handed to the superclass constructor is replaced here by a second one-row model,
    // so the table ends up using this one.
    setModel(new DesignVariablesTableModel(columnNames, 1));

    // set attributes of the table
    setName("tblVariables");
    // Start with a small viewport of 400 x 50 pixels. The enclosing scroll pane supplies scrolling
    // once setData adds rows.
    setPreferredScrollableViewportSize(new Dimension(400, 50));
    setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    setColumnSelectionAllowed(false);
    setRowSelectionAllowed(true);

    // Define column renderers and editors
    // - Column 1 contains the check boxes
    TableColumn column = getColumnModel().getColumn(0);
    column.setHeaderRenderer(chkHeader);
    // Setting the minimum, maximum and preferred widths to the same value fixes the check box
    // column at 45 pixels.
    column.setMinWidth(HeaderWidths[0]);
    column.setMaxWidth(HeaderWidths[0]);
    column.setPreferredWidth(HeaderWidths[0]);

    // - Columns 3 and above contain centered text
    int[] textColumns = {2, 3, 4, 5};
    // The constructor assumes at least six columns. Column 1 keeps the default renderer; columns 2
    // to 5 are centered.
    for(int i=0; i<textColumns.length; i++) {
      getColumnModel().getColumn(textColumns[i]).setCellRenderer(new TextCenteredRenderer());
    }

    // set the headers
    for(int i=1; i<HeaderWidths.length; i++) {
      column = getColumnModel().getColumn(i);
      column.setPreferredWidth(HeaderWidths[i]);
      column.setHeaderRenderer(new BasicHeader());
    }
  }


  /* Public Methods */
  /**
   * Fill in the table with the given data 
   *
   * @param inData 2D row/col array of the data
   */
  public void setData(final Object[][] inData) {
    // invoke the set method in the java event-dispatch thread
    Runnable task =  new Runnable() {
      public void run() {
        // Runs on the event-dispatch thread. The model is read at run time, not when setData was
        // called.
        DesignVariablesTableModel model = (DesignVariablesTableModel)getModel();
        // if we have a different number of rows, we have to clear all first
        if (inData.length != model.getRowCount()) {
          model.clearRows();
        }
        // The caller's array becomes the model's storage directly. Later changes to inData show up
        // in the table.
        model.data = inData;
        // Cell attributes must match the new dimensions, or span lookups would use the old row
        // count.
        model.cellAtt = new DefaultCellAttribute(inData.length, inData[0].length);
        model.fireTableDataChanged();
      }
    };
    utils.invokeInEventThread(task);
  } // setData()

  /**
   * Update a single value in the table 
   *
   * @param inData 1D row/col array of the data
   * @param row    Row number of the cell to be updated
   * @param col    Column number of the cell to be updated
   */
  public void setData(final Object[] inData, final int row, final int col) {
    // invoke the set method in the java event-dispatch thread
    Runnable task =  new Runnable() {
      public void run() {
        ((DesignVariablesTableModel)getModel()).setValueAt(inData[0], row - 1, col - 1, false);
      }
    };
    utils.invokeInEventThread(task);
  } // setData()

  /**
   * Get all the data from the table 
   *
   * @return 2D row/col array of the data
   */
  public Object[][] getData() {
    DesignVariablesTableModel model = (DesignVariablesTableModel)getModel();
    // Returns the model's own array, the same reference set by setData.
    return model.data;
  } // getData()

  /**
   * Get a single value from the table 
   *
   * @param row    Row number (1-based) of the cell to be read
   * @param column Column number (1-based) of the cell to be read
   * @return       Value of the requested cell
   */
  public Object getData(int row, int column) {
    // Converts the 1-based row and column to JTable's 0-based view indices. For example,
    // getData(1, 2) reads view cell (0, 1).
    return getValueAt(row-1, column-1);
  } // getData()

  /**
   * Get the checkbox component of the column header
   *
   * @return Reference to the CheckBoxHeader object
   */
  public CheckBoxHeader getHeaderCheckbox() {
    return chkHeader;
  }

  /** 
   * Classed used as a renderer for general data fields, centered text.
   */
  public class TextCenteredRenderer extends AttributiveCellRenderer {
    /** Serial number. */
    private static final long serialVersionUID = 24362462;

    /**
     * Method called by the table to display the required component
     * in each cell. 
     *
     * @param table      Parent table
     * @param value      Value of the cell to be displayed
     * @param isSelected true if the cell is selected
     * @param hasFocus   true if the cell has focus
     * @param row        Row number of the cell
     * @param column     Column number of the cell
     *
     * @return Component to render the cell
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
      // Alignment is set before the superclass call, on every render, because the renderer
      // instance is shared by all cells of the column.
      setHorizontalAlignment(SwingConstants.CENTER);
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      return this;
    }

  } // TextCenteredRenderer()

} // DesignVariablesTable()
