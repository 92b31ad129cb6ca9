package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

//
// This class implements the plotting window of the GUI.
// It is a singleton and instantiated only once. The factory method
// getPlotting() is used together with the static method initPlotting()
// to gain access to this single instance.
//
// Plotting is a singleton and a subclass of CFFrame.
//
class Plotting extends CFFrame implements FitsListener, DataSetsListener {
    private CurveFitting cf = CurveFitting.getCurveFitting();

    //
    // !!! Install a better solution for copying this handle
    //
    ControlPanel controlPanel;

    private Matlab fMatlab; 
    //
    // Used in the plot data table and the associated TableModel
    //
    private CustomModel fDataSetModel;
    //
    // Used in the plot fit table and the associated TableModel
    //
    private CustomFitModel fFitModel;
    //
    // Display the Data Set List in the plot data table
    //
    private MJTable dataSetTable;
    //
    // Display the Fit List in the plot fit table
    //
    private MJTable fitTable;
    //
    // This UDD column is never displayed
    //
    private TableColumn fUDDDSColumn;
    //
    // This UDD column is never displayed
    //
    private TableColumn fUDDFitColumn;
    //
    // This (non-checkbox) column is required to keep a handle to
    // UDD data sets around. It will be visually removed from the
    // table. It contains UDD data set object handles.
    //
    private String fUDDDSColumnName	= new String("UDDDataSetObj");
    //
    // This (non-checkbox) column is required to keep a handle to
    // UDD fits around. It will be visually removed from the table.
    // It contains UDD fit object handles.
    //
    private String fUDDFitColumnName	= new String("UDDFitObj");
    //
    // "Help" button to launch help
    //
    private CFButton fHelp		= new CFButton("button.help");
    //
    // "Close" button to dismiss the window
    //
    private CFButton fClose		= new CFButton("button.close");

    //
    // "Associate Fits with Data Sets" check box
    //
    private CFCheckBox fAssociateFits	= new CFCheckBox("associateFits");
    //
    // Listener for the plot data tab status table
    //
    private DSTableListener fDSTableListener = new DSTableListener();
    //
    // Listener for the plot fit status table
    //
    private FitTableListener fFitTableListener = new FitTableListener();
    //
    // These should be attributes from DataSetsManager
    //
    private static int	UDD_DATA_SET_NAME_COL	= 1;
    /**
     * These are model column indices. The handle columns are removed from the view only, so in the
     * model they stay at 2 and 3, matching the order of columnNames and fitColumnNames in the
     * constructor.
     */
    private static int	UDD_DATA_SET_OBJ_COL	= 2;
    private static int	UDD_FIT_OBJ_COL		= 3;

    // Blank-titled column that holds the checkboxes
    //
    public  final String CB_COL_NAME = " ";

    //
    // singleton
    //
    static Plotting plotting = null;

    // 
    // factory method
    //
    public static void showPlotting() {
        // The first call creates the window; later calls reuse it and only show it and bring it to
        // the front.
        if (plotting == null) {
            plotting = new Plotting(ControlPanel.controlPanel);
        }
        plotting.show();
        plotting.toFront();
    }

    // 
    // factory method
    //
    public static void initPlotting() {
        // Creates the window without showing it. Its constructor registers with both managers, so
        // the tables follow fits and data sets before the user opens the window.
        if (plotting == null) {
            plotting = new Plotting(ControlPanel.controlPanel);
        }
    }

    //
    // access routine for the singleton
    //
    public static Plotting getPlotting() {
        return plotting;
    }

    public void dispose() {
	    super.dispose();
        //
        // Clear the static handle so that a new instance is created
        // the next time one is requested.
        //
        plotting = null;
    }

    //
    // Constructor called by the static methods initPlotting() and showPlotting()
    //
    private Plotting(ControlPanel control) {
        //
        // !!! Install a better solution for copying this handle
        //
        controlPanel = control;

        fMatlab = controlPanel.MATLAB;
        //
        // Instantiate the listener which is used to dispatch
        // button events caused by user interaction with the GUI
        //
        ButtonListener buttonListener	= new ButtonListener();
        //
        // setup the help button
        //
        fHelp.addActionListener(buttonListener);
	    //
	    // Setup the close button
	    //
	    fClose.addActionListener(buttonListener);
        //
        // register self as a listener on the fits
        //
        FitsManager manager = FitsManager.getFitsManager();
        manager.addFitsListener(this);
        //
        // register self as a listener on the data sets
        //
        DataSetsManager dsManager = DataSetsManager.getDataSetsManager();
        dsManager.addDataSetsListener(this);
        //
        // Set the window title
        //
        this.setTitle(controlPanel.fRes.getString("tab_label.plotting"));
        this.setName("Plotting");
        //
	    // Create the top level panel
	    //
        Container container = this.getContentPane();
        container.setLayout(new BorderLayout());
	    //
	    // Upper panel with a checkbox
	    //
	    MJPanel upperPanel2 = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        upperPanel2.add(fAssociateFits);
	    //
	    // Middle panel with two children panels
	    //
	    MJPanel panel0 = new MJPanel(new GridLayout(1,2));
	    //
	    // Lower panel with two command buttons
	    //
	    MJPanel panel2 = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
	    panel2.add(fClose);
	    panel2.add(fHelp);
	    //
	    // Set up the tables
	    //
	    MJPanel panel = new MJPanel();
	    panel.setLayout(new BorderLayout());
	    panel.setBorder(new EmptyBorder(10, 10, 10, 10));
	    
        MJPanel spanel = new MJPanel();
	    spanel.setLayout(new BorderLayout());
	    spanel.setBorder(new EmptyBorder(10, 10, 10, 10));
	    
	    // Labels for the two tables
	    //
	    MJLabel label1 = 
            new MJLabel(controlPanel.fRes.getString("plot_label.checkToPlotDataSet"));
	    MJLabel label2 = 
            new MJLabel(controlPanel.fRes.getString("plot_label.checkToPlotFit"));
	    //
	    // Add labels to panels
        //
	    panel.add(label1, "North");
	    spanel.add(label2, "North");
        //
        // Column names for the two tables
        //
        String[] columnNames	= { CB_COL_NAME,
                controlPanel.fRes.getString("plot_str.dataSetColName"),
                fUDDDSColumnName };

        String[] fitColumnNames	= { CB_COL_NAME,
                controlPanel.fRes.getString("plot_str.fitColName"),
                controlPanel.fRes.getString("plot_str.dataSetColName"),
                fUDDFitColumnName };
        //
        // Create custom models that override getColumnClass and isCellEditable
        //
        fDataSetModel = new CustomModel(this);
        fDataSetModel.setColumnIdentifiers(columnNames);
        //
        // Create custom models that override getColumnClass and isCellEditable
        //
        fFitModel = new CustomFitModel(this);
        fFitModel.setColumnIdentifiers(fitColumnNames);
        //
        // Table of Data Sets
        //
        dataSetTable = new MJTable(fDataSetModel); 
        dataSetTable.setName("dataSetTable");
        //
        // Get access to the invisible UDD column of object handles.
        // Hide the column from the user by removing it from view.
        //
        fUDDDSColumn = dataSetTable.getColumn(fUDDDSColumnName);
        // removeColumn drops the column from the JTable's column model only, and the handle stays
        // in fDataSetModel at UDD_DATA_SET_OBJ_COL. The column has to be fetched before removal,
        // because getColumn only finds columns still in view.
        dataSetTable.removeColumn(fUDDDSColumn);
        //
        // Set custom cell renders
        //
        dataSetTable.setDefaultRenderer(Plotting.classForName("java.lang.String"),
                new CustomStringRenderer(this));
        //
        // make the selection mode single selection
        //
        dataSetTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        //
        // Hide the selection highlighting
        //
        dataSetTable.setSelectionBackground(dataSetTable.getBackground());
        //
        // Listen for checkbox changes in the model
        //
        dataSetTable.getModel().addTableModelListener(fDSTableListener);
        //
        // A narrow checkbox column
        //
        dataSetTable.getColumn(CB_COL_NAME).setMaxWidth(22);
        dataSetTable.sizeColumnsToFit(JTable.AUTO_RESIZE_OFF);
        //
        // Table of Fits
        //
        fitTable = new MJTable(fFitModel); 
        fitTable.setName("fitTable");
        //
        // Get access to the invisible UDD column of object handles.
        // Hide the column from the user by removing it from view.
        //
        fUDDFitColumn = fitTable.getColumn(fUDDFitColumnName);
        // Same for fits: the handles stay in fFitModel at UDD_FIT_OBJ_COL.
        fitTable.removeColumn(fUDDFitColumn);
        //
        // Set custom cell renders
        //
        fitTable.setDefaultRenderer(Plotting.classForName("java.lang.String"),
                new CustomFitsStringRenderer(this));
        fitTable.setDefaultRenderer(Plotting.classForName("java.lang.Boolean"),
                new CustomFitsBooleanRenderer(this));
        //
        // make the selection mode single selection
        //
        fitTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        //
        // Hide the selection highlighting
        //
        fitTable.setSelectionBackground(fitTable.getBackground());
        //
        // Listen for checkbox changes in the model
        //
        fitTable.getModel().addTableModelListener(fFitTableListener);
        //
        // A narrow checkbox column
        //
        fitTable.getColumn(CB_COL_NAME).setMaxWidth(22);
        fitTable.sizeColumnsToFit(JTable.AUTO_RESIZE_OFF);
        //
        // Add a table to each panel
        //
        panel.add(new MJScrollPane(dataSetTable), "Center");
        spanel.add(new MJScrollPane(fitTable), "Center");
        //
        // Set the size and location of the plotting window
        //
        int screenWidth = this.getToolkit().getScreenSize().width;
        int screenHeight = this.getToolkit().getScreenSize().height;
        //
        // Place the window relative to the screen size
        //
        this.setLocation((int)Math.round((screenWidth*0.1)),
                (int)Math.round((screenHeight*0.2)));

        this.setSize(500,350);
        //
	    // Create sub-panels
	    //
        panel0.add(panel);
        panel0.add(spanel);
        //
        // Lower panel holding the checkbox and the buttons
        //
        MJPanel mainPanel = new MJPanel(new BorderLayout());
        mainPanel.add(upperPanel2, "North");
	mainPanel.add(panel2, "South");
        //
        // Add the table panel to the window
        //
        container.add(panel0, "Center");
        //
        // Add the checkbox and button panel to the window
        //
        container.add(mainPanel, "South");

        //
        // Last thing to do, populate the tables
        //
        initTables();
    }

    //
    // Initialize the tables with present data if any exists
    //
    public void initTables(){
	initDataSetTable();
	initFitTable();
    }

    //
    // Initialize the Data Set View with well formed Data Sets.
    //
    public void initDataSetTable(){
        UDDObject manager = controlPanel.datasetList;

        // Clearing first means calling this again rebuilds the table rather than appending
        // duplicates. Entries are read by the same index from sDataSetsUDD and sDataSetsNames, so
        // the two vectors must share order and length.
        fDataSetModel.setNumRows(0);
        for (int i = 0;
                i < DataSetsManager.getDataSetsManager().sDataSetsUDD.size();
                i++) {
            UDDObject temp = (UDDObject)
                DataSetsManager.getDataSetsManager().sDataSetsUDD.elementAt(i);
            addDataSet(temp, 
                    (String)DataSetsManager.getDataSetsManager().sDataSetsNames.elementAt(i));
        }
    }

    //
    // Initialize the Fit View with well formed Fits.
    //
    public void initFitTable() {
        // Clearing first means calling this again rebuilds the table rather than appending
        // duplicates.
        fFitModel.setNumRows(0);
        for (int i = 0; 
                i < FitsManager.getFitsManager().sFitsUDD.size();
                i++) {
            //
            // Add a row for each fit
            //
            UDDObject temp = (UDDObject)
                   FitsManager.getFitsManager().sFitsUDD.elementAt(i);
                addFit(temp);
        }
    }

    //
    // Add a data set
    //
    public void addDataSet(final UDDObject dataset, final String name) {
        Runnable addDataSetRunnable = new Runnable() {
            public void run() {
                Object[] rowData = new Object[3];
                //
                // Initialize the checkbox cell
                //
                Integer usFlag = (Integer) dataset.getPropertyValue("plot");
                Boolean checkBoxFlag;
                // A plot value of 0 means unchecked; any other value, negatives included, means
                // checked. The property must hold an Integer or the cast fails.
                if (usFlag.intValue() == 0) {
                    checkBoxFlag = new Boolean(false);
                } else {
                    checkBoxFlag = new Boolean(true);
                }
                rowData[0] = checkBoxFlag;
                //
                // Initialize the name cell
                //
                rowData[1] = name;
                //
                // Initialize the hidden handle cell
                //
                rowData[2] = dataset;
                cf.safeAddRow(dataSetTable, fDSTableListener, rowData);
            }
        };
            
        //
        // If in event dispatch thread, ensure Matlab is ready
        //
        if (SwingUtilities.isEventDispatchThread()) {
            // On the event dispatch thread the row is appended later, once MATLAB is ready, so it
            // may not be in the table when this method returns. On any other thread it is appended
            // right away on the calling thread.
            Matlab.whenMatlabReady(addDataSetRunnable);
        } else {
            addDataSetRunnable.run();
        }
    }

    //
    // Add a fit
    //
    public void addFit(final UDDObject fit) {
        Runnable addFitRunnable = new Runnable() {
            public void run() {
                Object[] rowData = new Object[4];
                //
                // Initialize the checkbox cell
                //
                Integer usFlag = (Integer) fit.getPropertyValue("plot");
                Boolean checkBoxFlag;
                if (usFlag.intValue() == 0) {
                    checkBoxFlag = new Boolean(false);
                } else {
                    checkBoxFlag = new Boolean(true);
                }
                rowData[0] = checkBoxFlag;
                //
                // Initialize the name cell
                //
                rowData[1] = (String) fit.getPropertyValue("name");
                //
                // Initialize the data set column
                //
                rowData[2] = (String) fit.getPropertyValue("dataset");
                // A fit with no data set gets an empty string, because CustomFitsStringRenderer
                // calls toString() on every String cell it paints.
                if (rowData[2] == null) {
                    rowData[2] = new String("");
                }
                //
                // Initialize the hidden handle cell
                //
                rowData[3] = fit;
                cf.safeAddRow(fitTable, fFitTableListener, rowData);
            }
        };

        //
        // If in event dispatch thread, ensure Matlab is ready
        //
        if (SwingUtilities.isEventDispatchThread()) {
            Matlab.whenMatlabReady(addFitRunnable);
        } else {
            addFitRunnable.run();
        }
    }

    //
    // Update data set table
    //
    public void updateDataSet(final UDDObject dataset) {
        Runnable updateDataSetRunnable = new Runnable() {
            public void run() {
                //
                // Lookup the UDD data set handle in the column 
                // containing invisible UDD handles
                //
                int rowCount = fDataSetModel.getRowCount();
                for (int i=0; i<rowCount; i++) {
                    Object rowData 
                            = fDataSetModel.getValueAt(i, UDD_DATA_SET_OBJ_COL);
                    // Rows are matched by object identity on the hidden handle. Only the first
                    // matching row is updated, and a handle not in the table changes nothing.
                    if (dataset == (UDDObject)rowData) {
                            // The three arrays are filled in parallel: entry n pairs
                            // updateRowData[n] with row whichRows[n] and column whichColumns[n].
                            // Here both entries are in the same row, columns 0 and 1.
                            Object[] updateRowData = new Object[2];
                            int[] whichRows = new int[2];
                            int[] whichColumns = new int[2];
                            whichRows[0] = i;
                            whichRows[1] = i;
                            //
                            // Initialize the checkbox cell
                            //
                            Integer usFlag
                                    = (Integer) dataset.getPropertyValue("plot");
                            Boolean checkBoxFlag;
                            if (usFlag.intValue() == 0) {
                                checkBoxFlag = new Boolean(false);
                            } else {
                                checkBoxFlag = new Boolean(true);
                            }
                            updateRowData[0] = checkBoxFlag;
                            whichColumns[0] = 0;
                            //
                            // Initialize the name cell
                            //
                            updateRowData[1] = dataset.getPropertyValue("name");
                            whichColumns[1] = 1;
                            cf.safeSetValueAt(dataSetTable, fDSTableListener, updateRowData,
                                    whichRows, whichColumns);
                        break;
                    }
                }
            }
        };

        //
        // If in event dispatch thread, ensure Matlab is ready
        //
        if (SwingUtilities.isEventDispatchThread()) {
            Matlab.whenMatlabReady(updateDataSetRunnable);
        } else {
            updateDataSetRunnable.run();
        }
    }

    //
    // Update a fit
    //
    public void updateFit(final UDDObject fit) {
        Runnable updateFitRunnable = new Runnable() {
            public void run() {
                //
                // Lookup the UDD fit handle in the column containing
                // invisible UDD handles
                //
                int rowCount = fFitModel.getRowCount();
                for (int i=0; i<rowCount; i++) {
                    Object rowData = fFitModel.getValueAt(i, UDD_FIT_OBJ_COL);
                    if (fit == (UDDObject)rowData) {
                            // Same parallel layout with three cells, columns 0 to 2; the hidden
                            // handle in column 3 is left as it is.
                            Object[] updateRowData = new Object[3];
                            int[] whichRows = new int[3];
                            int[] whichColumns = new int[3];
                            whichRows[0] = i;
                            whichRows[1] = i;
                            whichRows[2] = i;
                            //
                            // Initialize the checkbox cell
                            //
                            Integer usFlag
                                    = (Integer) fit.getPropertyValue("plot");
                            Boolean checkBoxFlag;
                            if (usFlag.intValue() == 0) {
                                checkBoxFlag = new Boolean(false);
                            } else {
                                checkBoxFlag = new Boolean(true);
                            }
                            updateRowData[0] = checkBoxFlag;
                            whichColumns[0] = 0;
                            //
                            // Initialize the name cell
                            //
                            updateRowData[1]
                                    = (String) fit.getPropertyValue("name");
                            whichColumns[1] = 1;
                            //
                            // Initialize the data set cell
                            //
                            updateRowData[2]
                                    = (String) fit.getPropertyValue("dataset");
                            if (updateRowData[2] == null) {
                                updateRowData[2] = new String("");
                            }
                            whichColumns[2] = 2;
                            cf.safeSetValueAt(fitTable, fFitTableListener, updateRowData,
                                    whichRows, whichColumns);
                        break;
                    }
                }
            }
        };

        //
        // If in event dispatch thread, ensure Matlab is ready
        //
        if (SwingUtilities.isEventDispatchThread()) {
            Matlab.whenMatlabReady(updateFitRunnable);
        } else {
            updateFitRunnable.run();
        }
    }


    // ------------- implement interface DataSetsListener -------------
    //
    // Called by sources of state change events.
    //
    public void deleteDataSets(String[] dsNames) {
        int rowCount;
        //
        // Search for the row of each data set name to be deleted.
        // Save the rows in a table that tells us
        // which rows are off.
        //
        int whichRows[] = new int[dsNames.length];
        
        for (int k=0; k < dsNames.length; k++) {
            rowCount = fDataSetModel.getRowCount();
            for (int i=0; i < rowCount; i++) {
                String rowName
                        = (String) fDataSetModel.getValueAt(i, UDD_DATA_SET_NAME_COL);
                // Rows are matched by name in column 1, and the first match wins. All indices are
                // collected against the table as it stands and passed to one removal call, so they
                // are positions from before any row is removed.
                if (dsNames[k].equals(rowName)) {
                    whichRows[k] = i;
                    break;
                }
            }
        }
        cf.safeRemoveRow(dataSetTable, fDSTableListener, whichRows);
    }

    public void dataSetsStateChangedDeleted(String[] whichDataSets) {
        deleteDataSets(whichDataSets);
    }


    // ------------- implement interface FitsListener -------------
    //
    // Delete one or more fits.
    // This delete a fit row from the fits table
    //
    // This algorithm is slow if the number of deleted fits is large and
    // the number of total fits in the table is large
    //
    public void deleteFit(UDDObject[] fit) {
        //
        // Search for the fit corresponding to the passed handle.
        // Remove the row.
        //
        int rowCount;
        int whichFits[] = new int[fit.length];
            
        for (int k=0; k < fit.length; k++) {
            UDDObject fitRmv = fit[k];
            //
            // Get access to the invisible column of fit handles
            //
            rowCount = fFitModel.getRowCount();
            for (int i=0; i < rowCount; i++) {
                Object rowFit
                        = (fFitModel.getValueAt(i,
                                UDD_FIT_OBJ_COL));
                //
                // If the passed state change event handle is the
                // same handle registered in this row to delete
                //
                if (fitRmv == (UDDObject)rowFit) {
                    // Same scheme as deleteDataSets, but matched by handle identity in hidden
                    // column 3.
                    whichFits[k] = i;
                    break;
                }
            }
        }
        cf.safeRemoveRow(fitTable, fFitTableListener, whichFits);
    }  

    //
    // State change interface
    // state: 1 = added, 2 = deleted, 3 = updated
    //
    public void fitsStateChanged(UDDObject[] fit, int state) {
        // Add and update use only fit[0]; delete uses the whole array. Unknown states are only
        // printed.
        if (state == 1) {
            addFit(fit[0]);
        } 
        else if (state == 2) {
            deleteFit(fit);
        }
        else if (state == 3) {
            updateFit(fit[0]);
        }
        else {
            System.out.println("Unknown state in FitsChangedState");
        }
    }

    //
    // Handle data set events
    // state: 1 = added, 2 = updated
    //
    public void dataSetsStateChanged(UDDObject dataSetObj, 
            int state, String dataSetName, String fromString) {
        // There is no delete state here; data set deletion arrives by name through
        // dataSetsStateChangedDeleted.
        if (state == 1) {
            addDataSet(dataSetObj,dataSetName);
        } 
        else if (state == 2) {
            updateDataSet(dataSetObj);
        }
        else {
            System.out.println("Unknown state in DataSetChangedState");
        }
    }

    //
    // This is an inner class used to paint the customized renderer
    //
    private static class CustomFitsStringRenderer
            extends DefaultTableCellRenderer {
        private final Plotting owner;

        private CustomFitsStringRenderer(Plotting owner) {
            this.owner = owner;
        }

        synchronized public Component getTableCellRendererComponent
		    (JTable table, Object object,
		     boolean isSelected, boolean hasFocus,
		     int row, int column) {
            // One label component is reused for every cell, so the background is set on each call;
            // otherwise it would carry over from the last row painted. Fits that fail isGoodFit
            // are painted grey. row is used directly as a model row, which holds only while the
            // view is neither sorted nor filtered.
            this.setText(object.toString());
            UDDObject fit 
                    = (UDDObject) owner.fFitModel.getValueAt(row,
                            UDD_FIT_OBJ_COL);
            Analysis sa = Analysis.getAnalysis();
            if (sa.isGoodFit(fit)) {
		        this.setBackground(owner.fitTable.getBackground());
	        } else {
		        this.setBackground(Color.lightGray);
            }
            return this;
        }
    } 

    //
    // This is an inner class used to paint the customized renderer
    //
    private static class CustomFitsBooleanRenderer
            extends MJCheckBox implements TableCellRenderer {
        private final Plotting owner;

        private CustomFitsBooleanRenderer(Plotting owner) {
            this.owner = owner;
        }

        public Component getTableCellRendererComponent(
				JTable table, Object object,
				boolean isSelected, boolean hasFocus, 
				int row, int column) {
		    // A fit that fails isGoodFit shows a disabled grey checkbox, in line with
		    // isCellEditable, which never lets it be edited. A null cell value paints as
		    // unchecked.
		    UDDObject fit
                    = (UDDObject) owner.fFitModel.getValueAt(row,
                            UDD_FIT_OBJ_COL);
            Analysis sa = Analysis.getAnalysis();
		    if (sa.isGoodFit(fit)) {
			    setBackground(table.getBackground());
			    setEnabled(true);
		    }
		    else {
			    setBackground(Color.lightGray);
			    setEnabled(false);
		    }
            boolean selected = (object != null && ((Boolean) object).booleanValue());
			this.setSelected(selected);
			return this;
		}
    } 

    //
    // This is an inner class used to paint the customized renderer
    //
    private static class CustomStringRenderer
            extends DefaultTableCellRenderer {
        private final Plotting owner;

        private CustomStringRenderer(Plotting owner) {
            this.owner = owner;
        }

        public Component getTableCellRendererComponent(
                JTable table, Object object,
                boolean isSelected, boolean hasFocus,
                int row, int column) {
            //
            // Hacking to turn off all selections by tying
            // the selected flag low
            //
            return super.getTableCellRendererComponent
                    (table,object,
                     false,false,row,column);
        }
    } 

    //
    // Inner class customizing the Model to enable us to override
    // the getColumnClass method and Override isCellEditable method
    //
    static class CustomFitModel extends DefaultTableModel {
        private final Plotting owner;

        public CustomFitModel(Plotting owner) {
            this.owner = owner;
        }

        public CustomFitModel(Plotting owner, Object[][] data, Object[] columnNames) {
            super(data, columnNames);
            this.owner = owner;
        }

        public CustomFitModel(Plotting owner, Object[] data, int rowCount) {
            super(data, rowCount);
            this.owner = owner;
        }

        /**
         * With an empty table every column reports Object, so column 0 reports Boolean only once a
         * row exists. The Boolean default renderer and editor, and the isCellEditable test, depend
         * on this.
         */
        public Class getColumnClass(int column) {
            Class returnValue = Plotting.classForName("java.lang.Object");
            //
            // The class of the first non-null value in the column is used.
            //
            for(int j=0,rowCount=getRowCount(); j<rowCount; j++) { 
                Object colValue = getValueAt(j,column);
                if(colValue != null) {
                    returnValue = colValue.getClass();
                    break;
                }
            }
            return returnValue;
        } 

        /**
         * Besides answering JTable, this call has a side effect. For a good fit, asking about any
         * non-Boolean column flips the checkbox in column 0 of that row, which fires an UPDATE
         * event and so reaches FitTableListener. Only Boolean columns report editable. A fit that
         * fails isGoodFit is never editable and is never toggled here.
         */
        public boolean isCellEditable(int row, int column) {
            UDDObject fit
                    = (UDDObject) owner.fFitModel.getValueAt(row,
                    UDD_FIT_OBJ_COL);
            if (!Analysis.getAnalysis().isGoodFit(fit)) {
                return false;
            }
            else {
                if (getColumnClass(column) == Plotting.classForName("java.lang.Boolean")) {
                    return true;
                } 
                else {
                    //
                    // Clicking a non-checkbox cell toggles the row's checkbox
                    //
                    Boolean currentState = (Boolean) owner.fFitModel.getValueAt(row, 0);
                    owner.fFitModel.setValueAt(new Boolean(!(currentState.booleanValue())), row, 0);
                }
                return false;
            }
        }
    }

    //
    // Inner class customizing the Model to enable us to override
    // the getColumnClass method and Override isCellEditable method
    //
    static class CustomModel extends DefaultTableModel {
        private final Plotting owner;

        public CustomModel(Plotting owner) {
            this.owner = owner;
        }

        public CustomModel(Plotting owner, Object[][] data, Object[] columnNames) {
            super(data, columnNames);
            this.owner = owner;
        }

        public CustomModel(Plotting owner, Object[] data, int rowCount) {
            super(data, rowCount);
            this.owner = owner;
        }

        public Class getColumnClass(int column) {
            Class returnValue;
            
            returnValue = Plotting.classForName("java.lang.Object");
            //
            // The class of the first non-null value in the column is used.
            //
            for(int j=0,rowCount=getRowCount(); j<rowCount; j++) { 
                Object colValue = getValueAt(j,column);
                if(colValue != null) {
                    returnValue = colValue.getClass();
                    break;
                }
            }
            return returnValue;
        } 

        /**
         * Same contract as CustomFitModel.isCellEditable but without the good-fit test. Asking
         * about a non-Boolean column flips column 0 of that row, and the resulting UPDATE reaches
         * DSTableListener, which replots. Each call flips once, so two calls for one click leave
         * the box as it was.
         */
        public boolean isCellEditable(int row, int column) {
            if (getColumnClass(column) == Plotting.classForName("java.lang.Boolean")) {
                return true;
            } 
            else {
                //
                // Clicking a non-checkbox cell toggles the row's checkbox
                //
                Boolean currentState = (Boolean) owner.fDataSetModel.getValueAt(row, 0);
                owner.fDataSetModel.setValueAt(new Boolean(!(currentState.booleanValue())), row, 0);
            }
                return false;
        }
    }

    //
    // This inner class is registered as a listener for the plot data 
    // status table
    //
    private class DSTableListener implements TableModelListener {
        
        public void tableChanged(TableModelEvent event) {
            // Inserts and deletes are ignored here; only cell updates lead to a plot call.
            if (event.getType() == TableModelEvent.UPDATE) {
                DataSetsManager dsm = DataSetsManager.getDataSetsManager();
                //
                // Pull this listener off the registry for DataSet
                //
                dsm.removeDataSetsListener(plotting);
                //
                // Map row to UDD data set handle
                //
                int row = event.getFirstRow();
                String dsName = (String) (fDataSetModel.getValueAt
			                (row,
			                 UDD_DATA_SET_NAME_COL));
    
                // The data set is looked up by the name shown in column 1, not by the hidden
                // handle, so that name must stay in step with the manager's name for the set.
                UDDObject dataSet = 
                        (dsm.getDataSetFromName(dsName));
    
                //
                // Plot or not depending on the checkbox state
                //
                fMatlab.fevalConsoleOutput(
                        "cfswitchyard",
			            new Object[] { "cftoolplotdata", dataSet,
                        (Boolean) (fDataSetModel.getValueAt(row,0)),
                        new Boolean(fAssociateFits.isSelected()) },
                        0, (MatlabListener) null);
                //
                // Add this listener to the registry for DataSet
                //
                dsm.addDataSetsListener(plotting);
            }
        }
    }

    //
    // This inner class is registered as a listener for the plot fit 
    // status table
    //
    private class FitTableListener implements TableModelListener {
        public void tableChanged(TableModelEvent event) {
            if (event.getType() == TableModelEvent.UPDATE) {
                //
                // Map row to UDD fit handle
                //
                int row = event.getFirstRow();
                // Fits are found through the hidden handle column, unlike the data set table,
                // which goes by name.
                Object uddObj =
                        fFitModel.getValueAt(row, UDD_FIT_OBJ_COL);
                UDDObject thisUDDObj = (UDDObject)uddObj;
                //
                // Set the fit's plot property from the checkbox state
                //
                Boolean rowCellData = (Boolean) (fFitModel.getValueAt(row,0));
                // Checked maps to plot = 1 and unchecked to 0. addFit and updateFit read any
                // non-zero value as checked, so the round trip is stable.
                if (rowCellData.booleanValue()) {
                    cf.setSafePropertyValue(thisUDDObj, "plot", new Integer(1));
                } else {
                    cf.setSafePropertyValue(thisUDDObj, "plot", new Integer(0));
                } 
            }
        }
    }

    public void clearChecks() {
        //
        // Unregister these listeners to prevent processing of
        // all of the table update events 
        //
        fitTable.getModel().removeTableModelListener(fFitTableListener);
        dataSetTable.getModel().removeTableModelListener(fDSTableListener);
        //
        // Examine the Data Set List in the plot data table
        //
        UDDObject manager = controlPanel.datasetList;
        int rowCount = fDataSetModel.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            fDataSetModel.setValueAt(new Boolean(false), i, 0);
        }
            //
            // Examine the Fit List in the plot fit table
            //
            UDDObject fitManager = controlPanel.fitList;
            int rowCount2 = fFitModel.getRowCount();
            for (int i = 0; i < rowCount2; i++) {
                fFitModel.setValueAt(new Boolean(false), i, 0);
            }
            //
            // Register these listeners again
            //
            fitTable.getModel().addTableModelListener(fFitTableListener);
            dataSetTable.getModel().addTableModelListener(fDSTableListener);
        }

    //
    // This inner class is used for communication with the plot data
    // tab to deal with button events
    //
    private class ButtonListener implements ActionListener {        
        
        /**
        * Handle the button action. The close button hides the window,
        * the help button asks Matlab to show the plotting help.
        */
        public void actionPerformed(ActionEvent event) {
            // This is the handle to Matlab
            //
            Matlab proxy = fMatlab;

            //
            // Conditional dispatch on which button was pressed
            //
            if ((Component) event.getSource() == fClose) {
                // Close only hides the window. The singleton and its listener registrations
                // remain, so showPlotting() brings back the same tables.
                plotting.setVisible(false);
            }
            else if ((Component) event.getSource() == fHelp) {
                proxy.fevalConsoleOutput("cfswitchyard",
                    new Object[] {"cfcshelpviewer","plotting",
                        cf.getString("tab_label.plotting")}, 0, (CompletionObserver) null);
            }
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so callers need no try
     * block. It is only called here with java.lang class names.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
