package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellRenderer;
import com.mathworks.toolbox.control.tableclasses.BasicHeader;
import com.mathworks.toolbox.control.tableclasses.DefaultCellAttribute;
import com.mathworks.toolbox.control.tableclasses.MultiSpanCellTable;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The ParameterDistributionsTable class is the UI component that displays
 * the Parameter Distribution table.
 */
public class ParameterDistributionsTable extends MultiSpanCellTable {
  /* Private class data */
  /** Serial number. */
  private static final long serialVersionUID = 24362462;

  private ExplorerUtilities fUtils = ExplorerUtilities.getInstance();

  private DefaultComboBoxModel<String> fDistributions;


  /* Class constructor */
  public ParameterDistributionsTable(String[] columnNames) {
    super(new ParameterDistributionsTableModel(columnNames, 1));
    // The model given to the superclass constructor is replaced here by a second one-row model.
    setModel(new ParameterDistributionsTableModel(columnNames, 1));

    setName("tblParameterDistributions");
    setPreferredScrollableViewportSize(new Dimension(400, 50));
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    setColumnSelectionAllowed(false);
    setRowSelectionAllowed(true);
    // Grid lines are drawn in the background color, so they are not visible.
    setGridColor(getBackground());
    // A row margin of half the row height adds vertical space inside rows without changing the
    // cell borders.
    setRowMargin(getRowHeight() / 2); // way to increase row height
    // without affecting border spacing

    int[] widths = {80, 80, 44, 44, 44, 44, 44, 44, 100};

    for(int i=0; i<widths.length; i++) {
      TableColumn column = getColumnModel().getColumn(i);
      column.setPreferredWidth(widths[i]);
      column.setHeaderRenderer(new BasicHeader());
    }

    // Define column renderers and editors
    // - 2nd column (first of each param pair) are right aligned text entries
    int[] textColumns = {2, 4, 6};
    for (int i=0; i<textColumns.length; i++) {
      getColumnModel().getColumn(textColumns[i]).setCellRenderer(new TextRightAlignedRenderer());
    }
    // - 3rd column (second of each param pair) are boxed text entries
    int[] boxColumns = {3, 5, 7};
    for (int i=0; i<textColumns.length; i++) {
      getColumnModel().getColumn(boxColumns[i]).setCellRenderer(new BoxedTextRenderer());
    }

    // - 2nd column contains the combo box with all the distributions to choose
    fDistributions = new DefaultComboBoxModel<String>();
    // "A" is a single placeholder entry that gives the combo box a content size. setDistributions
    // removes it along with every other entry.
    fDistributions.addElement("A"); // magic to calculate exact width of the column
    TableColumn column = getColumnModel().getColumn(1);
    // The combo box shares fDistributions, so later calls to setDistributions update the editor's
    // choices.
    column.setCellEditor(new DefaultCellEditor(new MJComboBox(fDistributions)));
    column.setCellRenderer(new BoxedComboBoxRenderer());
  } // ParameterDistributionsTable()


  /* Public methods */
  /**
   * Fill in the table with the given data
   *
   * @param inData 2D row/col array of the data
   */
  public void setData(final Object[][] inData) {
    // invoke the set method in the java event-dispatch thread
    Runnable task =  new Runnable() {
      public void run() {
        ParameterDistributionsTableModel model = (ParameterDistributionsTableModel)getModel();
        // if we have a different number of rows, we have to clear all first
        if (inData.length != model.getRowCount()) {
          // Runs on the event-dispatch thread. inData must be non-empty, since inData[0] sets the
          // column count for the cell attributes.
          model.clearRows();
        }
        // The caller's array becomes the model's storage directly. Later changes to inData show up
        // in the table.
        model.data = inData;
        model.cellAtt = new DefaultCellAttribute(inData.length, inData[0].length);
        model.fireTableDataChanged();
      }
    };
    fUtils.invokeInEventThread(task);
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
        ((ParameterDistributionsTableModel)getModel()).setValueAt(inData[0], row - 1, col - 1, false);
      }
    };
    fUtils.invokeInEventThread(task);
  } // setData()


  /**
   * Get all the data from the table
   *
   * @return 2D row/col array of the data
   */
  public Object[][] getData() {
    ParameterDistributionsTableModel model = (ParameterDistributionsTableModel)getModel();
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
    // Converts the 1-based row and column to 0-based view indices.
    return getValueAt(row-1, column-1);
  } // getData()


  /**
   * Fill in the combobox model for the distributions column
   *
   * @param inDistributions 1D array of Strings with the names of the distributions
   */
  public void setDistributions(final String[] inDistributions) {
    // invoke in the java event-dispatch thread
    Runnable task =  new Runnable() {
      public void run() {
        int length = inDistributions.length;
        // The old list, including the placeholder "A", is cleared before the new names are added
        // in the given order.
        fDistributions.removeAllElements();
        for (int i=0; i<length; i++) {
          fDistributions.addElement(inDistributions[i]);
        }
      }
    };
    fUtils.invokeInEventThread(task);
  } // setDistributions()


  /**
   * Renderer class used for the parameter labels, right aligned
   */
  public class TextRightAlignedRenderer extends AttributiveCellRenderer {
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
      // Alignment is set before the superclass call because the renderer instance is reused for
      // every cell.
      setHorizontalAlignment(SwingConstants.RIGHT);
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      return this;
    }

  } // TextRightAlignedRenderer()

  /**
   * Renderer class used for the distribution parameter values (second column of
   * each pair), text centered with a box around it
   */
  public class BoxedTextRenderer extends AttributiveCellRenderer {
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
      setHorizontalAlignment(SwingConstants.CENTER);
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // Cells in these columns must hold Strings or null. Any other type throws
      // ClassCastException.
      String text = (String) value;
      // magic trick: if the text is not empty, use real color, make back same as back of table
      // this effectively hides/shows the box around the cell and text
      if (text == null || text.isEmpty()) {
        // The foreground is set after the superclass call, which sets the colors itself. Matching
        // the background makes an empty cell draw nothing visible.
        setForeground(this.getBackground());
      } else {
        setForeground(Color.BLACK);
        setBorder(BorderFactory.createLineBorder(Color.BLACK));
      }
      return this;
    } // getTableCellRendererComponent()

  } // BoxedTextRenderer()

  /**
   * Renderer class used for the distributions column
   */
  public class BoxedComboBoxRenderer extends MJPanel implements TableCellRenderer {
    private static final long serialVersionUID = 24362462;

    private MJLabel lblValue;
    private MJLabel lblIcon;
    private ImageIcon imgDownArrow;

    public BoxedComboBoxRenderer() {
      lblValue = new MJLabel();
      lblValue.setName("lblValue_BoxedRenderer");
      lblValue.setHorizontalAlignment(SwingConstants.CENTER);
      lblIcon = new MJLabel();
      lblIcon.setName("lblIcon_BoxedRenderer");
      imgDownArrow =  makeImage("medium_down_arrow.gif");
      lblIcon.setIcon(imgDownArrow);
      setLayout(new BorderLayout(0, 0));
      add(lblValue, BorderLayout.CENTER);
      add(lblIcon, BorderLayout.EAST);
      setBorder(BorderFactory.createLineBorder(Color.BLACK));
    } // BoxedComboBoxRenderer()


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
      // A null value gives an empty label. Non-String values throw ClassCastException.
      String text = (String)value;
      lblValue.setText(text);
      // The whole panel follows the table's selection colors, so a selected row looks uniform
      // across the combo cell.
      if (isSelected) {
        setForeground(table.getSelectionForeground());
        setBackground(table.getSelectionBackground());
      } else {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
      }
      return this;
    } // getTableCellRendererComponent()


    /**
     * Get the icon image from the resources
     *
     * @param fileName Name of the bitmap file to be used
     *
     * @return Allocated image (null if not found)
     */
    private ImageIcon makeImage(String fileName) {
      // The relative name is resolved against the package of ConfigRequirementsPanel, under its
      // resources folder.
      URL imageURL = ConfigRequirementsPanel.class.getResource("resources/" + fileName);
      if (imageURL != null) {
        return new ImageIcon(imageURL);
      }
      // When the image is not found, the arrow label has no icon and the cell shows only the text.
      return null;
    } // makeImage()

  } // BoxedComboBoxRenderer()

} // ParameterDistributionsTable()
