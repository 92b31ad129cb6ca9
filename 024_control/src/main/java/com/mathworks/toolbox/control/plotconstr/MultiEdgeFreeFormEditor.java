package com.mathworks.toolbox.control.plotconstr;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.control.tableclasses.BasicHeader;
import com.mathworks.toolbox.control.tableclasses.DefaultCellAttribute;
import com.mathworks.toolbox.control.tableclasses.MultiSpanCellTable;
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.util.MJNumericalTextField;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * MultiEdgeFreeFormEditor a generic class which creates a panel
 * which can be used to edit row/column data. The panel contains a table with buttons
 * to insert/remove rows. To use this class, follow these steps:
 *
 *  - Create an instance of this object specifying the column names,
 *    labels for buttons & content for table description
 *  - Get the table model using the getTableModel method and set the data
 */
public class MultiEdgeFreeFormEditor extends MJPanel {
    private MultiEdgeTable table;
    private MJLabel lblTableDescription;
    private MJButton btnInsert, btnDelete;
    private String[] localColumnNames;
    private String localTblLabel;
    private String[] localBtnStrings;
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();

    /**
     * Constructor for the editor-panel. The editor panel contains a table and
     * a set of two buttons.
     *
     * @param columnNameStrings String array with the titles of columns
     * @param tblLabel String used to label the table
     * @param btnLabels String array of button labels. First element
     *         is insert string, 2nd is delete string.
     */
    public MultiEdgeFreeFormEditor(String[] columnNameStrings,String tblLabel,
        String[] btnLabels) {
        // Setup panel
        setName("pnlSegmentEditor");
        localColumnNames = columnNameStrings;
        localTblLabel = tblLabel;
        localBtnStrings = btnLabels;
        // createWidgets reads the three local fields, so they must be assigned before this call.
        createWidgets();
    }

    /**
     * Private method to create all the widgets
     */
    private void createWidgets() {
        setLayout(new BorderLayout(5, 5));

        // Create the main table panel
        table = new MultiEdgeTable(localColumnNames);
        table.setName("tblVertex");
        MJScrollPane scTable = new MJScrollPane(table);
        scTable.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        lblTableDescription = new MJLabel(localTblLabel);
        lblTableDescription.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Make the buttons
        btnInsert = new MJButton(localBtnStrings[0]);
        btnInsert.setName("btnInsert");
        // btnLabels needs at least two elements: index 0 labels insert and index 1 labels delete,
        // and a shorter array throws ArrayIndexOutOfBoundsException.
        btnDelete = new MJButton(localBtnStrings[1]);
        btnDelete.setName("btnDelete");

        // Create the button panels
        MJPanel pnlBtns = new MJPanel();
        pnlBtns.setAlignmentX(Component.RIGHT_ALIGNMENT);
        pnlBtns.add(btnInsert);
        pnlBtns.add(btnDelete);

        // Create the main panel
        MJPanel pnlMain = new MJPanel();

        // Create a gridbag layout
        GridBagLayout gridbagLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        pnlMain.setLayout(gridbagLayout);
        c.anchor = GridBagConstraints.NORTHWEST;   // Use left justification
        c.insets = new Insets(0,0,0,0);
        c.weightx = 1.0;                           // Give any extra space to this element
        c.weighty = 0.0;
        c.gridx = 0;
        c.gridy = 0;

        // Add it to the frame
        pnlMain.add(new MJLabel(), c);

        // Goto next element and provide no extra space
        // Also, reset justification to the top
        c.anchor = GridBagConstraints.NORTHEAST;
        // The empty label in column 0 takes all extra width, which pushes the button panel in
        // column 1 to the right edge.
        c.gridx = 1;
        c.weightx = 0.0;
        pnlMain.add(pnlBtns,c);

        // Add the elements to the main panel
        add(lblTableDescription,BorderLayout.NORTH);
        add(scTable,BorderLayout.CENTER);
        add(pnlMain,BorderLayout.SOUTH);
    }

    // Instantiate a table (inner class)
    private class MultiEdgeTable extends MultiSpanCellTable {
        private MJNumericalTextField renderer, editor;

        public MultiEdgeTable(String[] columnNames) {
            super(new MultiEdgeTableModel(columnNames,1));
            // Replaces the model given to super with a fresh one; this second model is what
            // getModel returns and what every cast to MultiEdgeTableModel relies on. It starts
            // with one row of zeros.
            setModel(new MultiEdgeTableModel(columnNames,1));
            setPreferredScrollableViewportSize(new Dimension(400,50));
            setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            setColumnSelectionAllowed(false);
            setRowSelectionAllowed(true);

            // Set attributes to get complex editors
            renderer = new MJNumericalTextField();
            editor = new MJNumericalTextField();
            // Every column reports the same class, so registering for column 0's class covers all
            // columns.
            setDefaultRenderer(getModel().getColumnClass(0),renderer);
            setDefaultEditor(getModel().getColumnClass(0),editor);

            //Set the align of header
            TableColumnModel columnModel = getColumnModel();
            for (int i = 0; i < columnNames.length; i++) {
                TableColumn column = columnModel.getColumn(i);
                column.setHeaderRenderer(new BasicHeader());
            }

            // Set some data
            getModel().setValueAt(ComplexScalarFactory.valueOf(.5),0,1);
            getModel().setValueAt(ComplexScalarFactory.valueOf(1.0),0,2);
        }
    }

    /**
     * Method to set the table description
     *
     * @param inInstruct String to place into the table description area
     */
    public void setTblDescription(final String inInstruct) {
        // Make it go to the event thread
        Runnable code = new Runnable() {
            public void run() {
                lblTableDescription.setText(inInstruct);
            }
        };
        utils.invokeInEventThread(code);
    }

    /**
     * Get the table description string
     *
     * @return String containing the table description
     */
    public String getTblDescription() {
        // Reads the label on the calling thread; if invokeInEventThread defers the update, a text
        // just set by setTblDescription may not be returned yet.
        return lblTableDescription.getText();
    }

    /**
     * Set data of the editor table based on a double.
     *
     * @param inData Double to place in the table
     * @param row Integer specifying the row to place data in
     * @param col Integer specifying the col to place data in
     *
     */
    public void setData(final double inData, final int row, final int col) {
        Runnable code = new Runnable() {
            public void run() {
                MultiEdgeTableModel model = (MultiEdgeTableModel)table.getModel();
                // row and col are 1-based, e.g. setData(2.5, 1, 1) writes cell [0][0]. doUpdate is
                // false, so no cell-updated event is fired for this write.
                model.setValueAt(ComplexScalarFactory.valueOf(inData),row-1,col-1,false);
             }
        };
        utils.invokeInEventThread(code);
    }

    /**
     * Set data of the editor table based on a double array.
     *
     * @param inData Double array to place in the table
     * @param row Integer specifying the row to place data in
     *
     */
    public void setData(final double[] inData, final int row) {
        Runnable code = new Runnable() {
            public void run() {
                // Fills columns 0 to inData.length-1 of the 1-based row; an array longer than the
                // column count throws ArrayIndexOutOfBoundsException inside the Runnable.
                for(int i=0;i<inData.length;i++)
                        ((MultiEdgeTableModel)table.getModel()).setValueAt(ComplexScalarFactory.valueOf(inData[i]),row-1,i,false);
            }
        };
        utils.invokeInEventThread(code);
    }

    /**
     * Set all the data of the editor table at once.
     *
     * @param inData Double array to place in the table
     */
    public void setData(final double[][] inData) {
        Runnable code = new Runnable() {
            public void run() {
                MultiEdgeTableModel model = (MultiEdgeTableModel)table.getModel();
                // If the number of rows does not match, clear the model and start over
                if(inData.length!=model.getRowCount())
                    model.clearRows();
                // The column count is taken from inData[0]: an empty outer array throws here, and
                // a row shorter than the first throws in the copy loop.
                Object[][] objects = new Object[inData.length][inData[0].length];
                for(int i=0;i<inData.length;i++)
                    for(int j=0;j<inData[0].length;j++)
                        objects[i][j] = ComplexScalarFactory.valueOf(inData[i][j]);
                // Replaces the data array directly rather than through setValueAt, so a single
                // data-changed event is fired once the swap is complete. The column model is left
                // as is, so inData[0].length has to match the existing column count.
                model.data = objects;
                // Rebuilt to the new dimensions so cell attributes cover exactly the new data.
                model.cellAtt = new DefaultCellAttribute(inData.length,inData[0].length);
                model.fireTableDataChanged();
            }
        };
        utils.invokeInEventThread(code);
    }

    /**
     * Get specific data point from the editor table.
     *
     * @param row Integer specifying the row to get data from
     * @param col Integer specifying the column to get data from
     *
     * @return Object containing data element
     */
    public Object getData(int row, int col) {
        // Indices are 1-based, matching setData, e.g. getData(1, 1) reads cell [0][0].
        return table.getValueAt(row-1,col-1);
    }

    /**
     * Get handle to the insert button
     *
     * @return MJButton handle to the insert button
     */
    public MJButton getInsertBtn() {
        return btnInsert;
    }

    /**
     * Get handle to the delete button
     *
     * @return MJButton handle to the delete button
     */
    public MJButton getDeleteBtn() {
        return btnDelete;
    }

    /**
     * Get a handle to the editor-table model
     *
     * @return Handle to the editor-table model
     */
    public MultiEdgeTableModel getTableModel() {
        // The cast holds only while the model is the MultiEdgeTableModel set in MultiEdgeTable's
        // constructor; setting another model on the table would break it.
        return (MultiEdgeTableModel)table.getModel();
    }

    /**
     * Get a handle to the table
     *
     * @return Handle to the editor table
     */
    public MultiEdgeTable getTable() {
        return table;
    }
}
