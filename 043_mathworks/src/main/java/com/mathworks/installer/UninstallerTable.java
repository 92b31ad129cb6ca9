/*
 * Shows a two-column table of products to uninstall, a checkbox column and a product-name column,
 * backed by a static Object[][] that setupData fills from a list of checkboxes and resetData
 * clears. Because data is static, every UninstallerTable shares it, and setupData must have filled
 * it before the model is queried, since row count and cell values read it directly. A mouse
 * listener lets a click on a product-name cell toggle that row's checkbox. A selection listener
 * keeps the accessible name in step with the selected row, and focus handling selects cell (0,0)
 * when focus arrives with nothing selected.
 */
package com.mathworks.installer;

import com.mathworks.instutil.FontHandler;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.mwswing.MJTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

final class UninstallerTable extends MJTable {

    private String[] columnNames;
    /**
     * Row-major cells: element 0 holds the Boolean checked state and element 1 the product name
     * String; null until setupData runs.
     */
    private static Object[][] data = null;
   
    public static void resetData()
    {
        data = null;    
    }

    /**
     * Toggles a row's checkbox when the left button is pressed and released on the same cell
     * outside the checkbox column, so clicking a product name acts like clicking its box.
     */
    private final class ProductMouseListener extends MouseAdapter {
        /**
         * Cell recorded at press and compared at release; a drag that ends on another cell does
         * not toggle.
         */
        private int pressedRow = 0;
        private int pressedColumn = 0;

        public void mousePressed(MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                final UninstallerTable sourceTable = (UninstallerTable) e.getSource();
                final Point mouseLocAtDown = new Point(e.getX(), e.getY());

                pressedRow = sourceTable.rowAtPoint(mouseLocAtDown);
                pressedColumn = sourceTable.columnAtPoint(mouseLocAtDown);
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                final UninstallerTable sourceTable = (UninstallerTable) e.getSource();
                final Point mouseLocAtUp = new Point(e.getX(), e.getY());
                
                int row = sourceTable.rowAtPoint(mouseLocAtUp);
                int col = sourceTable.columnAtPoint(mouseLocAtUp);
                
                //if mousePressed and mouseReleased occurred on the same cell
                if ((row == pressedRow) && (col == pressedColumn)) {
                	
                    //get the column of the checkboxes in the current table
                	int checkBoxCol = 0;
                    // Uses the enclosing table's columns and keeps the last column whose value is
                    // a Boolean, which is column 0 with setupData's layout. Clicks inside that
                    // column are left to the table's own Boolean editor, since the model makes
                    // only column 0 editable.
                    for (int i=0; i<getColumnCount(); i++) {
                        if (getValueAt(row, i).getClass() == Boolean.class) {
                             checkBoxCol = i;
                        }
                    }
                    
                    //if the column pressed / released is the one with checkboxes, then ignore
                    if (col != checkBoxCol) {
                        //toggle the checkbox from the current product (row) in the checkbox column (checkBoxCol)
                   	 	sourceTable.setValueAt(!((Boolean)sourceTable.getValueAt(row, checkBoxCol)).booleanValue(), row, checkBoxCol);	
                    }
                }
            }
        }
    }

    /**
     * Updates the accessible name of the selected cell's renderer component once a selection
     * settles, so assistive tools announce the row's checked state and product name.
     */
    private static final class AccessibleTableSelectionListener
            implements ListSelectionListener {

        private JTable table;
        
        AccessibleTableSelectionListener(JTable aTable) {
            table = aTable;
        }
        
        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Intermediate events fired while the selection is still adjusting are skipped; only
            // the final selection is announced.
            if (e.getValueIsAdjusting()) {
                return;
            }
            
            final ListSelectionModel lsm = (ListSelectionModel)e.getSource();    
            // Nothing is announced on an empty table or a cleared selection.
            if (table.getRowCount() > 0 && !lsm.isSelectionEmpty()) {
                setAccessibleNameForSelectedCell(table);
            }   
        }
        
        /**
         * Takes the lead selection row and the selected column, asks the cell renderer for its
         * component and sets that component's accessible name from a resource pattern.
         */
        private static void setAccessibleNameForSelectedCell(JTable table) {
            final int row = table.getSelectionModel().getLeadSelectionIndex();
            final int col = table.getSelectedColumn();
            if (row > -1 && col > -1) {
                Object value = table.getValueAt(row, col);
                AccessibleContext context = table.getCellRenderer(row, col)
                        .getTableCellRendererComponent(table, value, true, true, row, col)
                        .getAccessibleContext();

                // Reads data directly by row, so the checked state and product name come from
                // elements 0 and 1 whichever column is selected.
                Boolean checked = (Boolean)data[row][0];
                InstUtilResourceBundle bundle;
                Installer app = Installer.getInstance();
                bundle = app.getResources(); 
                MessageFormat formatter;
                
                // The pattern is chosen by the checked state: uninstall.checked for true,
                // uninstall.notchecked for false.
                if (checked)
                {
                	formatter = new MessageFormat(bundle.getString("uninstall.checked"));
                }
                else
                {
                	formatter = new MessageFormat(bundle.getString("uninstall.notchecked"));
                }
                
                // Argument {0} is the checked column data
                // Argument {1} is the product column data
                Object[] args = new Object[] {data[row][0], data[row][1]};

                context.setAccessibleName (formatter.format(args));
            }
        }
    }

    /**
     * Copies each checkbox's selection state and label into data, one row per list entry in list
     * order; a selected box "A" followed by an unselected "B" gives {{true, "A"}, {false, "B"}},
     * and an empty list gives zero rows. Later changes to the checkboxes are not seen by the
     * table.
     */
    static void setupData(final List<JCheckBox> list) {
        data = new Object[list.size()][2];
        
        final int size = list.size();
        for (int row = 0; row < size; row++) {
            final JCheckBox tempCheckBox = list.get(row);
            data[row][0] = tempCheckBox.isSelected();
            data[row][1] = tempCheckBox.getText();
        }
    }   

    /**
     * columnNames must be assigned before the model is built, because the model's constructor
     * copies the columnNames reference at that moment.
     */
    UninstallerTable(final InstUtilResourceBundle resources,
    		final FontHandler fontHandler) {
        super();

        columnNames = new String[] { "", //$NON-NLS-1$
                resources.getString("product.header")}; //$NON-NLS-1$

        final UninstallerTableModel model = new UninstallerTableModel();
        setModel(model);

        setShowVerticalLines(false);
        setShowHorizontalLines(true);
        
        final TableColumnModel colModel = getColumnModel();
        final TableColumn checkBoxColumn = colModel.getColumn(0);
        // Keeps the checkbox column narrow so the product column takes the remaining width.
        checkBoxColumn.setMaxWidth(fontHandler.getSize(25));

        setPreferredScrollableViewportSize(new Dimension(100,140));

        tableHeader.setVisible(true);
        colModel.getColumn(1).setHeaderRenderer(new LeftAlignRenderer());
        
        // Row height follows the font size plus 4 pixels of padding.
        setRowHeight(getFont().getSize() + 4);
        addMouseListener(new ProductMouseListener());
        
        final AccessibleTableSelectionListener ctsl =
                new AccessibleTableSelectionListener(this);
        
        // Starting the lead index at 0 gives the accessibility listener and keyboard navigation a
        // row to begin from.
        selectionModel.addListSelectionListener(ctsl);
        selectionModel.setLeadSelectionIndex(0);
    }
    
    /**
     * Adapts the static data array to the Swing table model; only column 0 is editable, so
     * checkboxes toggle there through the table's editor.
     */
    private final class UninstallerTableModel extends AbstractTableModel {

        private final String[] myColumnNames;

        UninstallerTableModel() {
            super();
            myColumnNames = columnNames;
        }

        @Override
        public String getColumnName(int col) {
            // A negative index returns null instead of indexing the array.
            if (col > -1) {
                return myColumnNames[col];
            }
            return null;
        }

        @Override
        public int getRowCount() {
            return data.length;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Object getValueAt(int row, int col) {
            if (row > -1 && col > -1) {
                return data[row][col];
            }
            return null;
        }

        @Override
        public Class<?> getColumnClass(int c) {
            // Column classes come from row 0's values, Boolean and String with setupData's layout,
            // which makes JTable draw column 0 as checkboxes.
            final Object value = getValueAt(0,c);
            if (value != null) {
                return value.getClass();
            }
            else { 
            	return super.getColumnClass(c);
            }
        }
        
        @Override
        public boolean isCellEditable(final int row, final int col) {
            return (col == 0);
        }

        @Override
        public void setValueAt(final Object value, final int row, final int col) {
        	if ((row > -1) && (col > -1)) {
                // Writes straight into the shared data array and fires a cell update so the view
                // repaints that cell.
                data[row][col] = value;
                this.fireTableCellUpdated(row, col);
        	}
        }

    }

    /**
     * When focus enters from outside the table rather than from one of its own child components,
     * and nothing is selected, selects cell (0,0) so keyboard users start on the first row and the
     * selection listener sets an accessible name.
     */
    @Override
    protected void processFocusEvent(final FocusEvent e) {
        super.processFocusEvent(e);

        final Component oppositeComponent = e.getOppositeComponent();
        if (e.getID() == FocusEvent.FOCUS_GAINED) {
            if (oppositeComponent == null ||
                    !(this.equals(oppositeComponent.getParent()))) {
                final int rowCount = getRowCount();
                final int colCount = getColumnCount();
                if (rowCount > 0 && colCount > 0) {
                    final int rows[] = getSelectedRows();
                    final int cols[] = getSelectedColumns();
                    if (rows.length == 0 && cols.length == 0) {
                        setColumnSelectionInterval(0, 0);
                        setRowSelectionInterval(0, 0); 
                    }
                }
            }
        }
    }
    
    /**
     * Returns the last Boolean found in the row's cells, or false if none; getProductNameAtRow
     * works the same way for String values and returns "" when none is found.
     */
    boolean isCheckBoxSelectedAtRow(final int row) {
        Boolean value = false;
        for (int col=0; col<getColumnCount(); col++) {
            Object obj = getValueAt(row, col);
            if (obj.getClass() == Boolean.class) {
                value = (Boolean)obj;
            }
        }     
        return value;
    }
    
    String getProductNameAtRow(final int row){
        String value = "";
        for (int col=0; col<getColumnCount(); col++) {
            Object obj = getValueAt(row, col);
            if (obj.getClass() == String.class) {
                value = (String)obj;
            }
        }     
        return value;        
    }
    
    /**
     * Each setValueAt goes through the table to the model, which fires one cell update per row.
     */
    void selectAllCheckboxes() {
        for (int row=0; row<getRowCount(); row++) {
            //checkboxes are in the first column
        	setValueAt(Boolean.TRUE, row, 0);
        }        
    }

    /**
     * Draws the product header with the header's default look but left-aligned, relying on that
     * default renderer returning a JLabel.
     */
    private static class LeftAlignRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int col) {
            
            TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
            JLabel label = 
                (JLabel)renderer.getTableCellRendererComponent(table, value, 
                        isSelected, hasFocus, row, col);
            label.setHorizontalAlignment(SwingConstants.LEFT);
            
            return label;
        }
    }
}
