/*
 * Shows the fits as rows of a five-column table (Plot and Bounds checkboxes, then name, data set
 * and distribution) and keeps that table in step with FitsManager in both directions. FitsManager
 * calls back through fitsStateChanged and fitsDeleted to add, update or remove rows.
 * FitTableListener turns checkbox edits into plot and showbounds property writes on the matching
 * fit. Rows are tied to fits only by the text in the name column. The static boundsDisabledVector
 * holds one flag per row, in row order, and the renderer and editability checks read it by row
 * index, so every add, update and delete keeps it aligned with the rows.
 */
package com.mathworks.toolbox.stats;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class FitManagerPanel extends MJPanel implements FitsListener 
{
    /**
     * Set only when MATLAB is available. The copy, help and bounds-warning calls all go through
     * it.
     */
    private Matlab fMatlab;
    /**
     * Shared DistributionFitting instance, used for localized strings, the safe row add/set/remove
     * helpers and property writes.
     */
    private DistributionFitting df;
    
    // Constants for table columns
    private static final int PLOT_COL         = 0;
    /**
     * These indices must match the order of headerNames in the constructor and the row arrays
     * built in addFit.
     */
    private static final int BOUNDS_COL       = 1;
    private static final int NAME_COL         = 2;
    private static final int DATA_COL         = 3;
    private static final int DISTRIBUTION_COL = 4;

    /**
     * One Boolean per table row, true when that row's Bounds checkbox must be disabled. Index i
     * belongs to row i, so it must grow, change and shrink together with the table model.
     */
    public static Vector boundsDisabledVector = new Vector();
    
    // There is only ever one FitManagerPanel, and it is this
    private static FitManagerPanel sFitManagerPanel = null;
    
    // Buttons
    private DFButton fNewButton     = new DFButton(new NewAction());
    private DFButton fCopyButton    = new DFButton(new CopyAction());
    private DFButton fEditButton    = new DFButton(new EditAction());
    /**
     * Kept as a field so DeleteKeyListener can fire the same action as the Delete button.
     */
    private DeleteAction deleteAction = new DeleteAction();
    private DFButton fDeleteButton  = new DFButton(deleteAction);
    private DFButton fHelpButton    = new DFButton(new HelpAction());
    private DFButton fCloseButton   = new DFButton(new CloseAction());

    // Table of fits
    private MJTable fFitManagerTable;
    private MJScrollPane fFitManagerScrollPane;
    /**
     * Turns user edits of the Plot and Bounds cells into property changes on the fit with the same
     * name.
     */
    private FitTableListener fFitTableListener = new FitTableListener();
    private CustomModel fFitManagerModel;
        
    private DeleteKeyListener fDeleteKeyListener = new DeleteKeyListener();
    private FitListSelectionListener fFitListSelectionListener = new FitListSelectionListener();

    
    /**
     * Builds the model, table and layout, loads the existing fits, then registers for fit changes
     * and table edits. The table-edit listener is attached only after the initial rows are loaded.
     */
    public FitManagerPanel() 
    {
        // Stored in a static, so creating a second panel replaces the reference to the first.
        sFitManagerPanel = this;
        
        this.df = DistributionFitting.getDistributionFitting();

        //only initialize fMatlab if Matlab is available
        if(Matlab.isMatlabAvailable())
            fMatlab = df.MATLAB;
        
        // Same order as the column constants. The plot and bounds strings are used again below to
        // look up their columns by identifier.
        String[] headerNames = new String[] { 
            df.getString("header.plot"),
            df.getString("header.bounds"),
            df.getString("header.name"), 
            df.getString("header.setName"),
            df.getString("header.distribution")
        };
        
        // Set up the table model
        fFitManagerModel = new CustomModel();
        fFitManagerModel.setColumnIdentifiers(headerNames);
        
        
        // One renderer instance is shared by every disabled cell, because each call fully
        // reconfigures it.
        final DisabledRenderer disableRenderer = new DisabledRenderer();
        
        // Cells that colShouldBeDisabled reports, a Bounds cell with its flag set or a Plot or
        // Bounds cell of a bad fit, get the greyed checkbox instead of the default renderer.
        fFitManagerTable = new MJTable(fFitManagerModel) {
            public TableCellRenderer getCellRenderer(int row, int col) {
                if (colShouldBeDisabled(row, col)) {
                    return disableRenderer;
                } else {
                    return super.getCellRenderer(row,col);
                }
            }
        };
        fFitManagerTable.setName(df.getString("name.TableOfFits"));
        fFitManagerTable.addKeyListener(fDeleteKeyListener);
        
        fFitManagerTable.getSelectionModel().addListSelectionListener(fFitListSelectionListener);        
        
        // A double-click opens the row under the pointer for editing, the same as the Edit button.
        fFitManagerTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent m) {
                if (m.getClickCount() == 2) {
                    editRow(fFitManagerTable.rowAtPoint(m.getPoint()));
                }
            }
        });
        
        // Shrink the Plot and Bounds columns. 
        TableColumn plotColumn = fFitManagerTable.getColumn(df.getString("header.plot"));
        TableColumn boundsColumn = fFitManagerTable.getColumn(df.getString("header.bounds"));
        // Equal minimum and maximum fix the Plot column at 40 pixels and the Bounds column at 80.
        plotColumn.setMaxWidth(40);
        plotColumn.setMinWidth(40);
        boundsColumn.setMaxWidth(80);
        boundsColumn.setMinWidth(80);
        
        // Set the size of the table
        fFitManagerTable.sizeColumnsToFit(0);
              
        // Lay out the panel
        layoutPanel();
        
        // Add all existing fits to the table, register for new fits to be added
        initFitTable();        
        // From here FitsManager drives row changes through fitsStateChanged and fitsDeleted.
        FitsManager.getFitsManager().addFitsListener(this);
        fFitManagerTable.getModel().addTableModelListener(fFitTableListener);
    }
    
    /**
    Initializes the Fit Manager table with the existing fits.
    */ 
    public void initFitTable()
    {   
        // Start from scratch
        fFitManagerModel.setNumRows(0);
        
        // Listen for changes in this table, so we can update the fit object
        fFitManagerTable.getModel().addTableModelListener(fFitTableListener);
        
        // Render the contents of the FitsUDD into the display table fFitManagerTable
        for (int i = 0 ; i != FitsManager.getFitsManager().sFitsUDD.size() ; i++) 
        {
           // Adds one row per fit, in the order they appear in sFitsUDD, so row i and bounds flag
           // i describe the same fit.
           addFit((UDDObject) FitsManager.getFitsManager().sFitsUDD.elementAt(i));
        }
        
        // No longer listen for changes in this table. That way, we can tell when the user has 
        // made a change, and send the change off to be updated. Otherwise we can't tell who
        // the change came from.
        fFitManagerTable.getModel().removeTableModelListener(fFitTableListener);
        // Nothing is selected after a reload, so this leaves only New enabled.
        enableButtons();
    }
    
    /**
    Adds a row for the given fit to the fit manager table, showing its name, data set
    and distribution.
    */
    public void addFit(final UDDObject fit) {
        // Builds the flag and the row from the fit's properties. The integer properties plot and
        // showbounds become checkbox Booleans (zero is false), and enablebounds, a Double, sets
        // the disabled flag when it is zero.
        Runnable g = new Runnable() {
            public void run() {
                // The flag is appended before the row, so the renderer's elementAt(row) already
                // finds an entry when the new row is drawn.
                if (( (Double)(fit.getPropertyValue("enablebounds"))).doubleValue() == 0) {
                    FitManagerPanel.boundsDisabledVector.addElement(new Boolean(true));
                } else {
                    FitManagerPanel.boundsDisabledVector.addElement(new Boolean(false));
                }
                Object rowOfObjects[] = new Object[5];
                if (((Integer)(fit.getPropertyValue("plot"))).intValue() == 0) {
                    rowOfObjects[PLOT_COL] = new Boolean(false);
                } else {
                    rowOfObjects[PLOT_COL] = new Boolean(true);
                }
                if (((Integer)(fit.getPropertyValue("showbounds"))).intValue() == 0) {
                    rowOfObjects[BOUNDS_COL] = new Boolean(false);
                } else {
                    rowOfObjects[BOUNDS_COL] = new Boolean(true);
                } 
                rowOfObjects[NAME_COL] = (String) fit.getPropertyValue("name");
                rowOfObjects[DATA_COL] = (String) fit.getPropertyValue("dataset");
                rowOfObjects[DISTRIBUTION_COL] = getFitDistribution(fit);
                // The listener is passed along with the row, so the helper can tell this
                // programmatic add apart from user edits.
                df.safeAddRow(fFitManagerTable, fFitTableListener, rowOfObjects);
            } 
        };
        // Add the the Fit row when Matlab is ready for EDT access.
        if (SwingUtilities.isEventDispatchThread()) {
            // On the event dispatch thread the work is queued through whenMatlabReady. On any
            // other thread it runs at once.
            Matlab.whenMatlabReady(g);
        } else {
            g.run();
        }
    }
    
    /**
    When a fit is updated, a new name and possibly changed distribution may result.
    This method adjusts the row with the supplied name and puts in the new display name
    as well as the new distribution.
    */
    public void updateFit(final UDDObject fit, final String oldName, final String newName)
    {
        // Finds the first row whose name equals oldName and rewrites all five cells plus that
        // row's bounds flag. If no row matches, nothing changes.
        Runnable g = new Runnable() {
            public void run() {        
                // Cycle through all rows in the fit manager model, find the one with fitName
                int rowCount = fFitManagerModel.getRowCount();
                // Stops at the first match, so if two rows share oldName, only the upper one is
                // updated.
                for (int i = 0 ; i != rowCount ; i++)
                { 
	                if (oldName.equals(fFitManagerModel.getValueAt(i, NAME_COL))) 
	                {            
	                    // Now update that row in the table model
	                    int rowDisplay[] = new int[5];
	                    int colDisplay[] = new int[5];
	                    Object newRow[] = new Object[5];
	                    
	                    // update the name
	                    newRow[0]=newName;
	                    rowDisplay[0]=i; 
	                    colDisplay[0]=NAME_COL; 
	
	                    if (((Integer)(fit.getPropertyValue("plot"))).intValue() == 0) {
	                        newRow[1] = new Boolean(false);
	                    } else {
	                        newRow[1] = new Boolean(true);
	                    } 
	                    rowDisplay[1]=i;
	                    colDisplay[1]=PLOT_COL;
	
	                    if (((Integer)(fit.getPropertyValue("showbounds"))).intValue() == 0) {
	                        newRow[2] = new Boolean(false);
	                    } else {
	                        newRow[2] = new Boolean(true);
	                    } 
	                    rowDisplay[2]=i;
	                    colDisplay[2]=BOUNDS_COL;
	                    
	
	                    newRow[3] = (String) fit.getPropertyValue("dataset");
	                    rowDisplay[3]=i; 
	                    colDisplay[3]=DATA_COL; 
	                    
	                    rowDisplay[4]=i; 
	                    colDisplay[4]=DISTRIBUTION_COL; 
	                    newRow[4] = getFitDistribution(fit);
	                    
	
	                    // mark whether the bounds of that row are disabled
	                    if (((Double)(fit.getPropertyValue("enablebounds"))).doubleValue() == 0) {
	                        // Replaced in place at index i, which keeps the vector the same length
	                        // as the table.
	                        boundsDisabledVector.setElementAt(new Boolean(true), i);
	                    } else {
	                        boundsDisabledVector.setElementAt(new Boolean(false), i);
	                    }
	
	                    
                        // The listener is passed again, so these property-driven writes can be
                        // kept apart from user edits.
                        df.safeSetValueAt(fFitManagerTable, fFitTableListener, newRow, rowDisplay, colDisplay);
                        break;
                    
	                }
                }
            }
        };
        
        // Update the Fit row when Matlab is ready for EDT access.
        if (SwingUtilities.isEventDispatchThread()) {
            Matlab.whenMatlabReady(g);
        } else {
            g.run();
        }
    }
    
    /**
     * Removes every row whose name column matches one of fitNames. Names with no matching row are
     * ignored.
     */
    public void fitsDeleted(String[] fitNames)
    {
                
        int rowCount = fFitManagerModel.getRowCount();
        
        // go through the table model to find the display index of each fit name.
        int deleteIndices[] = new int[fitNames.length]; 
        int currIndex = 0;
        for (int i = 0 ; i != fFitManagerModel.getRowCount() ; i++)
        {
            String fitName = (String) fFitManagerModel.getValueAt(i, 2);
            for (int j = 0 ; j != fitNames.length ; j++)
            {
                if (fitNames[j].equals(fitName)) // found
                {
                    // The outer loop walks rows upward, so deleteIndices comes out in ascending
                    // order. For example, names in rows 3 and 1 give {1, 3}.
                    deleteIndices[currIndex++] = i;
                    break;
                }
            }
        }
        
        // Trims the unused tail left by names that matched no row. With three names and two
        // matches, the length drops from 3 to 2.
        deleteIndices = java.util.Arrays.copyOf(deleteIndices, currIndex);
        // Removed from the highest index down, so earlier removals don't shift the indices still
        // to come. Rows {1, 3} remove flag 3, then flag 1.
        for (int i =deleteIndices.length-1 ; i >= 0 ; i--)
        {        
            boundsDisabledVector.removeElementAt(deleteIndices[i]);
        } 
        
        // remove the rows safely
        df.safeRemoveRows(fFitManagerTable, fFitTableListener, deleteIndices);
    }
    
    /**
     * Status 1 adds a row, 2 or 3 updates the row found by oldName, and any other value only
     * prints a message.
     */
    public void fitsStateChanged(UDDObject fit, int status, 
                                 String oldName, String newName)
    {
        if (status == 1)
        {
           addFit(fit);
        }
        else if (status == 2 || 
                 status == 3)
        {
            updateFit(fit, oldName, newName);
        }
        else
        {
            System.out.println("Unknown state in FitsChangedState");    
        }
    } 

    /**
     * A fit whose fittype is "smooth" shows the localized nonparametric label. Any other fit shows
     * the display name of its distname.
     */
    private String getFitDistribution(UDDObject fit) {
         String distName;
         String fitType = ((String)(fit.getPropertyValue("fittype")));
         if (fitType.equals("smooth")) {
             distName = new String(df.getString("fittype.nonparametric"));
         } else {
             distName = df.getFitTypeDisplayName((String)(fit.getPropertyValue("distname")));
         }
         return(distName);
     }
    
    /**
     * No selection enables only New. Exactly one row enables all four. Several rows enable New and
     * Delete but not Copy or Edit, which act on a single row.
     */
    private void enableButtons()
    {
        int rows[] = fFitManagerTable.getSelectedRows();
        if (rows.length == 0)
        {
           fDeleteButton.setEnabled(false); 
           fNewButton.setEnabled(true);
           fEditButton.setEnabled(false);
           fCopyButton.setEnabled(false);
        }
        else if (rows.length == 1) // single selection
        {
            fNewButton.setEnabled(true);  
            fCopyButton.setEnabled(true);
            fEditButton.setEnabled(true);
            fDeleteButton.setEnabled(true);
        }
        else // multiple selections
        {
            fDeleteButton.setEnabled(true);
            fNewButton.setEnabled(true);
            fEditButton.setEnabled(false);
            fCopyButton.setEnabled(false);
        }
    }
      
    class NewAction extends AbstractAction 
    {
        NewAction() 
        {
            // The action name is set to this key text as given.
            putValue(Action.NAME, "button.new");
        }

        public void actionPerformed(ActionEvent e) 
        {                
            Fitting.getFitting().showNewFit();  
        }
    } 
    
    class CopyAction extends AbstractAction 
    {
        CopyAction() 
        {
            putValue(Action.NAME, "button.copy");
        }

        public void actionPerformed(ActionEvent e) 
        {        
            // Copy is enabled only for a single selection, so getSelectedRow names the one
            // selected fit.
            int row = fFitManagerTable.getSelectedRow();
            String fitName = (String)fFitManagerModel.getValueAt(row, 2);
            UDDObject fit = FitsManager.getFitsManager().getFitFromName(fitName);            
            CompletionObserver g = new CompletionObserver() {
                public void completed(int arg, Object o) {
                    Object params[] = (Object[])o;
                    UDDObject fitOriginal = (UDDObject)params[0];
                    String newName = (String)params[1];
                    Fitting.getFitting().showCopyFit(fitOriginal);
                }
            };
            // Asks dfswitchyard to run dfcreatecopy on the fit with two results. When it
            // completes, the first result is passed to showCopyFit.
            fMatlab.fevalConsoleOutput("dfswitchyard",
                                        new Object[] {"dfcreatecopy", fit},
                                        2, g);
        }
    }
    
    class CloseAction extends AbstractAction 
    {
        CloseAction() 
        {
            putValue(Action.NAME, "button.close");
        }

        public void actionPerformed(ActionEvent e) 
        {
            // Only hides the window, so the panel and its listeners stay in place.
            FitManager.getFitManager().setVisible(false);
        }
    }  
    
    class HelpAction extends AbstractAction 
    {
        HelpAction() 
        {
          putValue(Action.NAME, "button.help");
        }

        public void actionPerformed(ActionEvent e) 
        {
            // Opens the help topic for managing fits. The call asks for no results and has no
            // completion callback.
            fMatlab.fevalConsoleOutput("dfswitchyard",
                                       new Object[] {"dfhelpviewer", "manage_fits", "manage fits"}, 0,(CompletionObserver) null);
        }
    }
        
    class EditAction extends AbstractAction 
    {
        EditAction() 
        {
          putValue(Action.NAME, "button.edit");
        }

        public void actionPerformed(ActionEvent e) 
        {
           // Edit is enabled only when exactly one row is selected, per enableButtons.
           int row = fFitManagerTable.getSelectedRow(); // should be exactly 1 row
           editRow(row);
        }
    }
    
    class DeleteAction extends AbstractAction 
    {
        DeleteAction() 
        {
          putValue(Action.NAME, "button.delete");
        }

        /**
         * Does nothing when no row is selected. Otherwise it hands the fits to FitsManager, whose
         * deletions come back to this table through fitsDeleted.
         */
        public void actionPerformed(ActionEvent e) 
        {
            UDDObject selected[] = getSelectedFits();
            if (selected.length == 0) 
            { 
                return; 
            }
            FitsManager.getFitsManager().deleteFits(selected);        
        }
    }
    
    // Listeners
    class FitListSelectionListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            // Waits until a drag or range selection finishes, so buttons are updated once per
            // final selection.
            if (!e.getValueIsAdjusting())
            {
                enableButtons();
            }
        }
    } 
    
    private class DeleteKeyListener extends KeyAdapter
    {
        public void keyPressed(KeyEvent e)
        {
            int code = e.getKeyCode();
            if (code == KeyEvent.VK_DELETE)
            {
                // The event is passed as null, which DeleteAction accepts because it never reads
                // it.
                deleteAction.actionPerformed(null);
            }
        }
    }
    
    /**
    Return an array of fit objects corresponding to the rows selected 
    in the fit manager table, in reverse order of selection.
    */
    public UDDObject[] getSelectedFits()
    {
        // getSelectedRows returns ascending row indices and the loop fills the array from the end,
        // so rows {1, 4, 6} give the fits of rows 6, 4 and 1 in that order.
        int rows[] = fFitManagerTable.getSelectedRows();
        int n = rows.length;
        UDDObject selectedFits[] = new UDDObject[n];
        for (int i = 0 ; i < n; i++)
        {
            String fName = ((String)fFitManagerModel.getValueAt(rows[i], 2));
            selectedFits[n-i-1] = FitsManager.getFitsManager().getFitFromName(fName);
        }  
        return selectedFits;
    }
    
    /**
     * Looks the fit up by the name shown in the row and asks FitsManager to open it for editing.
     */
    private void editRow(int row) {
        String n = (String)fFitManagerModel.getValueAt(row, 2);
        FitsManager.getFitsManager().editFit(n);
    }
    
    /** 
     * Layout the panel
     */
    private void layoutPanel() 
    {
        // The table, with New, Copy, Edit and Delete centered below it, fills a titled center
        // area. Close and Help sit right-aligned along the bottom edge.
        FlowLayout flowRight = new FlowLayout(FlowLayout.RIGHT);
        setLayout(new BorderLayout());
        
        // Panel containing table of fits and its associated buttons 
        MJPanel tablePanel = new MJPanel(new BorderLayout());
        tablePanel.setBorder(new TitledBorder(df.getString("label.tableOfFits")));
        
        // Sub-panel containing buttons 
        MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(fNewButton);
        buttonPanel.add(fCopyButton);
        buttonPanel.add(fEditButton);
        buttonPanel.add(fDeleteButton);
        
        // Add the buttons to the table panel
        tablePanel.add(buttonPanel,BorderLayout.SOUTH);
        
        // Add the table of fits to the table panel
        fFitManagerScrollPane = new MJScrollPane(fFitManagerTable);
        fFitManagerTable.setPreferredScrollableViewportSize(new Dimension(400,200));
        
        // Add the scrollpane to the panel
        tablePanel.add(fFitManagerScrollPane, BorderLayout.CENTER);
        
        add(tablePanel, BorderLayout.CENTER);
        
        // Close, and help buttons
        MJPanel commandPanel = new MJPanel(flowRight);
        commandPanel.add(fCloseButton);
        commandPanel.add(fHelpButton);
        
        add(commandPanel, BorderLayout.SOUTH);     
    }
    
    /**
     * Draws a centered, disabled checkbox on the table's background, used for Plot and Bounds
     * cells that the user may not change.
     */
    private class DisabledRenderer extends JCheckBox implements TableCellRenderer {
        public synchronized Component getTableCellRendererComponent( JTable table, Object obj,
                    boolean isSelected, boolean hasFocus, int row, int column) 
        {
            setHorizontalAlignment(SwingConstants.CENTER);
            setEnabled(false);
            setBackground(fFitManagerTable.getBackground());
            return this;
        }
    }

    private class FitTableListener implements TableModelListener {
        public void tableChanged(TableModelEvent e) 
        {
            // Type 0 is TableModelEvent.UPDATE. Inserts and deletes are ignored, and only the
            // first row and the column of the event are examined.
            if (e.getType() == 0) {
                int originalRow = e.getFirstRow();
                int column = e.getColumn();
                // The fit is found through the row's name cell, so that name must match the fit's
                // name in FitsManager.
                String fitNameToChange = (String)fFitManagerModel.getValueAt(originalRow, NAME_COL);
                UDDObject foundFit = FitsManager.getFitsManager().getFitFromName(fitNameToChange);
 
                if (column == PLOT_COL) {
                    if (((Boolean) fFitManagerModel.getValueAt(originalRow, PLOT_COL)).booleanValue()) {
                        df.setSafePropertyValue(foundFit, "plot", new Integer(1));
                    }
                    else {
                        df.setSafePropertyValue(foundFit, "plot", new Integer(0));
                    }
                } else if (column == BOUNDS_COL) {
                    if (((Boolean) fFitManagerModel.getValueAt(originalRow, BOUNDS_COL)).booleanValue()) {
                        df.setSafePropertyValue(foundFit, "showbounds", new Integer(1));
                        // Turning bounds on also asks dfswitchyard to run dfboundwarn for that
                        // fit. Turning them off sends no call.
                        fMatlab.fevalConsoleOutput("dfswitchyard",
                                                   new Object[] {"dfboundwarn", foundFit},
                                                   0,(CompletionObserver) null);
                    }
                    else {
                        df.setSafePropertyValue(foundFit, "showbounds", new Integer(0));
                    }
                }
            }
        }
    }

    /**
     * Table model that lets only the Boolean checkbox columns be edited, and blocks cells that
     * colShouldBeDisabled reports.
     */
    class CustomModel extends DefaultTableModel {
        public CustomModel() { super(); }
        public CustomModel(Object[][] data, Object[]columnNames) {
            super(data, columnNames);
        }
        public CustomModel(Object[]columnNames, int n) {
            super(columnNames, n);
        }
    
        public Class getColumnClass(int col) {
            Class classOfCol;
            int numRows = getRowCount();
            // Defaults to Object, which is the answer for an empty table or an all-null column.
            // The class objects are looked up once and cached in static fields.
            classOfCol = (objectClass == null)
                    ? (objectClass = FitManagerPanel.classForName("java.lang.Object"))
                    : objectClass;
    
            // The class of the first non-null value in the column
            for (int i = 0; i != numRows; i++) {
                Object element = getValueAt(i, col);
                if (element != null) {
                    classOfCol = element.getClass();
                    break;
                }
            }
            return(classOfCol);
        }
    
        /** 
        * Determine whether a cell should be editable or not
        */
        public boolean isCellEditable(int row, int col) {
            // Disabled cells are refused before the class check, so a disabled Bounds or Plot cell
            // stays read-only even though its column is Boolean.
            if (colShouldBeDisabled(row, col)) {
                return(false);
            } 

            // Only columns whose first non-null value is a Boolean, in practice Plot and Bounds,
            // are editable. The name, data set and distribution text can't be edited in place.
            Class columnClass = this.getColumnClass(col);
            if (columnClass == ((booleanClass == null)
                    ? (booleanClass = FitManagerPanel.classForName("java.lang.Boolean"))
                    : booleanClass)) {
                return(true);
            } 
            return(false);
        }
    }
    
    /**
     * True for a Bounds cell whose row flag is set or whose fit is bad, and for a Plot cell whose
     * fit is bad.
     */
    private boolean colShouldBeDisabled(int row, int col) {
        if ((boundsDisabled(row,col)) || (plotDisabled(row, col))) {
            return(true);
        }
        return(false);
    }

    private boolean boundsDisabled(int row, int col) {
        // The column test runs first, so boundsDisabledVector is read only for Bounds cells. It
        // must then hold an entry for this row, or elementAt throws.
        if ((col == BOUNDS_COL) && (((Boolean)(boundsDisabledVector.elementAt(row))).booleanValue()
                                    || (isBadFit(row)))) {
            return(true);
        }
        return(false);
    }
    
    private boolean plotDisabled(int row, int col) {
        // Plot cells are blocked only for bad fits, and the bounds flag plays no part here.
        if ((col == PLOT_COL) && (isBadFit(row))) { 
            return(true);
        }
        return(false);
    }
    
    /**
     * Resolves the row's fit by its name cell and asks FitsManager whether that fit is good.
     */
    private boolean isBadFit(int row) {
        String fitNameToChange = (String)fFitManagerModel.getValueAt(row, NAME_COL);
        UDDObject foundFit = FitsManager.getFitsManager().getFitFromName(fitNameToChange);
        return(!FitsManager.getFitsManager().isGoodFit(foundFit));
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no try
     * block.
     */
    static Class classForName(String tmp) {
      try {
          return Class.forName(tmp);
      }
      catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError( e.getMessage());
      }
    }

    /**
     * Lazily filled caches of the Object and Boolean class objects, shared by every CustomModel.
     */
    static Class objectClass, booleanClass;
}
