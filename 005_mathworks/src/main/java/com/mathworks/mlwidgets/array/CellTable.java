package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.workspace.ISimpleVariableProvider;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.action.AbstractCopyAction;
import com.mathworks.mwswing.action.AbstractPageSetupAction;
import com.mathworks.mwswing.action.AbstractPrintAction;
import com.mathworks.mwswing.action.AbstractPrintSelectionAction;
import com.mathworks.mwswing.action.AbstractSaveAction;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.widgets.spreadsheet.IPrintingOpProvider;
import com.mathworks.widgets.spreadsheet.ISaveOpProvider;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellRenderer;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
* <p>CellTable is a {@link com.mathworks.widgets.spreadsheet.SpreadsheetTable}
*    that displays a MATLAB 2-D {@link MatlabCellTableModel} cell array.</p>  
*/
public class CellTable
 extends SpreadsheetTable
 implements ISaveOpProvider,
            IGraphableInfoProvider,
            ISimpleVariableProvider, 
            ISelectionOpenerProvider,
            IPrintingOpProvider,
            EditableValue,
            UpdatableData
{
    // ------------ constants ------------
    private static final String WORKSPACE_RESDIR = "/com/mathworks/mlwidgets/workspace/resources/";
    
    
    // ------------ members ------------
    
    // actions for handling popup menu selections
    SaveAction fSaveAction = null;
    private ExtractAction fExtractAction;
    private OpenCellAction fOpenCellAction;          // Open Cell
    /**
     * This is replaced on every settled selection change and read when rebuilding the popup.
     */
    protected MJAbstractAction[] fGraphingActions = null;
    protected MJAbstractAction fMorePlotsAction = null;
    
    // Graphable listeners, notified in the order they were added
    private Vector fGraphicListener;
    
    // SimpleVariable listeners
    private Vector fSimpleVariableListener;
    
    /**
     * This must match exactly the number of trailing popup items added by
     * refreshObjectSpecificPopup.
     */
    private int fSPItemsAddedCount = 0;              // Number of selection popup menu items added 
    
    private CopyAction fArrayCopyAction;             // handles copy text or formats
    
    // Handles printing
    private ArrayPrinter fPrinter;
    
    // Cell renderer
    private TableCellRenderer fLocalCellRenderer;
    
    /**
    * Constructs a new <code>CellTable</code> with the specified table model.
    * @param tm A MATLAB 2-D {@link MatlabCellTableModel cell array}
    *           table model
    */
    public CellTable( final MatlabCellTableModel tm )
    {
        super(tm);
        
        // use custom MouseInputHandler so that a double-click on a data
        // cell opens that cell
        setUI( new CellTableUI() );
        
        // gets rid of ugly highlighting when current cell becomes deselected (inactive)
        setSelectionForeground( getForeground() );
        
        // The listener lists are created before any listener can register.
        fGraphicListener = new Vector();
        fSimpleVariableListener = new Vector();

        // Initialize the popup menu & selection color
        setScheme( 0 );
        
        // Right-align cell values by default
        DefaultTableCellRenderer cellRenderer = new ItTableCellRenderer();
        // This default alignment applies to values that ItTableCellRenderer does not realign.
        cellRenderer.setHorizontalAlignment( SwingConstants.RIGHT );
        setDefaultRenderer( Object.class, cellRenderer );
        // Only this reference lets cleanup reach the renderer later.
        fLocalCellRenderer = cellRenderer;  // local pointer for cleanup during dispose
        
        // Save action for the "save to a file" button
        fSaveAction = new SaveAction();
        // Actions are keyed by Action.NAME in both maps, so two actions sharing a name would
        // replace each other's binding.
        registerWithInputMap( fSaveAction );
        
        // Create a variable from selectionAction
        fExtractAction = new ExtractAction();
        registerWithInputMap( fExtractAction );
        
        // Open cell action for the popup menu
        fOpenCellAction = new OpenCellAction();
        registerWithInputMap( fOpenCellAction );
        // Open Cell is placed ahead of Extract in the popup. Both stay ahead of the items that
        // refreshObjectSpecificPopup adds and removes at the end.
        fSelectionPopupMenu.add( fOpenCellAction );
        
        // Add createVarFromSelection
        fSelectionPopupMenu.add( fExtractAction );
        
        // we need to know when the selection changes to update the contextual
        // menu and the enabled state of the selection actions
        SelListener listener = new SelListener();
        // The same listener is registered on both row and column selection models, because a
        // change in columns only does not fire on the row model.
        getSelectionModel().addListSelectionListener( listener );
        getColumnModel().getSelectionModel().addListSelectionListener( listener );
        
    } // END: CellTable


    /**
    * Add the action to the inputMap and actionMap so the action will be
    * triggered by its accelerator key from anywhere in the table component.
    * @param action MJAbstractAction action to be registered
    */
    private void registerWithInputMap( final MJAbstractAction action )
    {
        // The accelerator maps to the name, and the name maps to the action.
        getInputMap().put( action.getAccelerator(), action.getValue( Action.NAME ));
        getActionMap().put( action.getValue( Action.NAME ), action );
    }

    public Action getSaveAction() { return fSaveAction; }


    /**
    * Refresh the object specific menu items when the selection popup menu is to be displayed
    */
    public void refreshObjectSpecificPopup()
    {
        // The items this method adds are always the last ones in the selection popup, and it
        // removes them by counting from the end. Anything added to fSelectionPopupMenu after this
        // runs would be removed in their place on the next refresh.
        if ( fSelectionPopupMenu == null )
        {
            return;
        }
        // Remove any stale menu items
        for ( int i=0; i < fSPItemsAddedCount; i++ )
        {
            // Remove the last item in the selection popup menu
            fSelectionPopupMenu.remove( fSelectionPopupMenu.getComponentCount() - 1 );
        }
        // The reset comes after the removal loop, which reads the old count.
        fSPItemsAddedCount = 0;

        if ( fGraphingActions != null && fGraphingActions.length > 0 )
        {
            // The separator is counted too, so the next refresh removes it along with the actions.
            // For example, three graphing actions give separator + 3 = 4 items, plus "More Plots".
            fSelectionPopupMenu.addSeparator();
            fSPItemsAddedCount ++;
            for (int i=0; i < fGraphingActions.length; i++)
            {
                fSelectionPopupMenu.add( fGraphingActions[i] );
                fSPItemsAddedCount ++;
            }
            // "More Plots" is added only when there are graphing actions and it exists, and it is
            // counted with them.
            if ( fMorePlotsAction != null )
            {
                fSelectionPopupMenu.add( fMorePlotsAction );
                fSPItemsAddedCount ++;
            }
        }
    } // END refreshObjectSpecificPopup


    /**
    * Returns the current graphable object names as an String array according
    * to the selection.
    * @return String[] array with graphable object name available from the current selection
    */
    public String[] getGraphableNames()
    {
        // The second argument selects the dimension, 0 for rows and 1 for columns, as in every
        // call in this class.
        return getGraphableNames( restrictRowColumnSpecToValidRegion( getSelectedRows(), 0 ),
                                  restrictRowColumnSpecToValidRegion( getSelectedColumns(), 1 ));
    } // END getGraphableNames

    /**
    * Returns the current graphable object names as an String array according
    * to the passed rows and columns.
    * @return String[] array with graphable object name available from the current selection
    */
    private String[] getGraphableNames( int[] selectedRows, int[] selectedColumns )
    {
        // An empty array means nothing in the selection is graphable.
        String gNames[] = new String[0];
        if (selectedRows.length < 1 || selectedColumns.length < 1 )
        {
            return gNames;
        }
        MatlabCellTableModel dm = (MatlabCellTableModel)dataModel;

        if ( isCellNumericScalar( selectedRows[0], selectedColumns[0] )) // 1st selected cell is numeric scalar?
        { // just grab 1st selected cell
            gNames = new String[1];
            // MATLAB indexing is 1-based, hence the +1. The first and last selected indices bound
            // the range, so selected rows 1 and 3 (0-based) in variable c with columns 0..1 give
            // "cell2mat(c(2:4,1:2))".
            gNames[0] = "cell2mat(" + dm.getVariableName() + "(" + (selectedRows[0]+1) + ":" + 
                                             (selectedRows[selectedRows.length-1]+1) +
                                             "," + 
                                             (selectedColumns[0]+1) + ":" + 
                                             (selectedColumns[selectedColumns.length-1]+1) +
                                             ")" + ")"; 
        }
        else if ( selectedRows.length > 1 && isCellNumericScalar( selectedRows[1], selectedColumns[0] ))
        { // could be selection of 2 rows, and the 1st "row" represents the column names in a multi-dim cell array
          // and 2nd row is the first numeric row
            gNames = new String[1];
            // The first selected row is taken as a header and skipped. For example, selected rows
            // 0..3 give the row range "2:4".
            gNames[0] = "cell2mat(" + dm.getVariableName() + "(" + (selectedRows[1]+1) + ":" + 
                                             (selectedRows[selectedRows.length-1]+1) + 
                                             "," +
                                             (selectedColumns[0]+1) + ":" + 
                                             (selectedColumns[selectedColumns.length-1]+1) +
                                             ")" + ")";
        }
        else if ( selectedColumns.length > 1 && isCellNumericScalar( selectedRows[0], selectedColumns[1] ))
        { // could be selection of 2 columns, and the 1st "column" represents the row names in a multi-dim cell array
          // and 2nd column is the first numeric column
            gNames = new String[1];
            // The first selected column is taken as a header and skipped. For example, selected
            // columns 0..2 give the column range "2:3".
            gNames[0] = "cell2mat(" + dm.getVariableName() + "(" + (selectedRows[0]+1) + ":" + 
                                             (selectedRows[selectedRows.length-1]+1) + 
                                             "," +
                                             (selectedColumns[1]+1) + ":" + 
                                             (selectedColumns[selectedColumns.length-1]+1) +
                                             ")" + ")";
        }
        return gNames;
    } // END: getGraphableNames
                                           
    
    /**
    * Returns the current graphable object sizes as an String array according
    * to the selection.
    * @return array with graphable object size-- currently only supports
    *         Matrix sizes
    */
    public String[] getGraphableSizes()
    {
        return getGraphableSizes( restrictRowColumnSpecToValidRegion( getSelectedRows(), 0 ),
                                  restrictRowColumnSpecToValidRegion( getSelectedColumns(), 1 ));
    }
    /**
    * Returns the current graphable object sizes as an String array according
    * to the passed rows and columns.
    * @param selectedRows table rows selected
    * @param selectedColumns table columns selected
    * @return array with graphable object size-- currently only supports
    *         Matrix sizes
    */
    private String[] getGraphableSizes( int[] selectedRows, int[] selectedColumns )
    {
        String gSize[] = new String[0];
        if (selectedRows.length < 1 || selectedColumns.length < 1 )
        {
            return gSize;
        }
        // This is the same three-way test as getGraphableNames and getGraphableClasses, so all
        // three return arrays of equal length, zero or one. Change them together.
        if ( isCellNumericScalar( selectedRows[0], selectedColumns[0] ) ||
             selectedRows.length > 1 && isCellNumericScalar( selectedRows[1], selectedColumns[0] ) ||
             selectedColumns.length > 1 && isCellNumericScalar( selectedRows[0], selectedColumns[1] ))
        {
            gSize = new String[1];
            int nRows = selectedRows.length;
            int nCols = selectedColumns.length;
            // A skipped header row or column is not counted, as in getGraphableNames.
            if ( !isCellNumericScalar( selectedRows[0], selectedColumns[0] ))
            {
                if ( nRows > 1 && isCellNumericScalar( selectedRows[1], selectedColumns[0] )) nRows--;
                else nCols--;
            }
            // For example, 3 selected rows and 2 columns give "3x2".
            gSize[0] = nRows + "x" + nCols;  // Matrix size as the only option
        }
        return gSize;
    }
    /**
    * Returns the current graphable object classes as an String array according
    * to the selection.
    * @return array with graphable object class-- just double for MATLAB Cell
    *         arrays
    */
    public String[] getGraphableClasses()
    {
        return getGraphableClasses( restrictRowColumnSpecToValidRegion( getSelectedRows(), 0 ),
                                    restrictRowColumnSpecToValidRegion( getSelectedColumns(), 1 ));
    }
    /**
    * Returns the current graphable object classes as an String array according
    * to the selection.
    * @param selectedRows table rows selected
    * @param selectedColumns table columns selected
    * @return array with graphable object class-- just double for MATLAB Cell
    *         arrays
    */
    private String[] getGraphableClasses( int[] selectedRows, int[] selectedColumns )
    {
        String gClass[] = new String[0];
        if (selectedRows.length < 1 || selectedColumns.length < 1 )
        {
            return gClass;
        }

        if ( isCellNumericScalar( selectedRows[0], selectedColumns[0] ) ||
             selectedRows.length > 1 && isCellNumericScalar( selectedRows[1], selectedColumns[0] ) ||
             selectedColumns.length > 1 && isCellNumericScalar( selectedRows[0], selectedColumns[1] ))
        {
            gClass = new String[1];
            // "double" is the only class ever reported.
            gClass[0] = "double";
        }
        return gClass;
    }
    /*
    * Returns the "More Plots..." action.
    * @return "More Plots..." action
    */
    public Action getMorePlotsAction() { return fMorePlotsAction; }

    /** @see IGraphableInfoProvider; this table has no plot picker, so null */
    public Action getPlotPickerAction() {
        return null;
    }

    /**
    * Adds the given listener to the list of listeners for graphic changes
    * in this class.
    * @param l ListSelectionListener to add to the list of listeners
    */
    public void addGraphableSelectionListener( ListSelectionListener l )
    {
        fGraphicListener.add( l );
    } // END addGraphableSelectionListener

    /**
    * Removes the given listener from the list of listeners for graphic changes
    * in this class.
    * @param l the ListSelectionListener to remove from the list of listeners
    */
    public void removeGraphableSelectionListener( ListSelectionListener l )
    {
        fGraphicListener.remove( l );
    } // END removeGraphableSelectionListener

    /**
    * Returns the labels for the graphable selection if available.
    * @return label String array, empty if no labels are available
    */
    String[] getGraphableLabels()
    {
        String gLabels[] = new String[0];
        int colArr[], rowArr[];
        colArr = restrictRowColumnSpecToValidRegion( getSelectedColumns(), 1 );
        rowArr = restrictRowColumnSpecToValidRegion( getSelectedRows(), 0 );

        if (rowArr.length < 1 || colArr.length < 1 )
        {
            return gLabels;
        }
        // A numeric first cell means no header row or column is selected, so there are no labels.
        if ( isCellNumericScalar( rowArr[0], colArr[0] )) // 1st selected cell is numeric scalar?
        {
            return gLabels;  // no useable labels available
        }
        // Labels come from the first selected row, one per selected column.
        if ( rowArr.length > 1 && isCellNumericScalar( rowArr[1], colArr[0] ))
        {// could be selection of 2 rows, and the 1st "row" represents the column names in a multi-dim cell array
         // and 2nd row is the first numeric row
            gLabels = new String[colArr.length];
            for ( int j=0; j < colArr.length; j++ )
            {
                gLabels[j] = (String)getValueAt( rowArr[0], colArr[j] );
            }
        }
        else if ( colArr.length > 1 && isCellNumericScalar( rowArr[0], colArr[1] ))
        {// could be selection of 2 columns, and the 1st "column" represents the row names in a multi-dim cell array
         // and 2nd column is the first numeric column
            gLabels = new String[rowArr.length];
            for ( int j=0; j < rowArr.length; j++ )
            {
                gLabels[j] = (String)getValueAt( rowArr[j], colArr[0] );
            }
        }
        return gLabels;
    } // END getGraphableLabels
    /**
    * Check if the specified cell contains a string representing a numeric scalar
    * @param row row number
    * @param col column number
    * @return true if the cell contains a string representing a numeric scalar
    */
    private boolean isCellNumericScalar( int row, int col )
    {
        Object cVal = getValueAt( row, col );  // contents of the cell
        if ( cVal == null ) return false;
        // Only the first character is tested. "1abc" counts as numeric, while "-1" and ".5" do
        // not, because '-' and '.' are not digits.
        String s = (String)cVal; 
        if ( s.length() < 1 ) return false;
        return ( Character.isDigit( s.charAt( 0 ) ) );  
    }

    /**
    * Returns this CellTable's SimpleVariableProvider as a {@link SimpleVariableDefinition}
    * <b>using the current selection</b>. The {@link
    * SimpleVariableDefinition#getExpression()} will return this class's
    * variable name with an index where the index could be a colon or any
    * valid MATLAB colon expression.
    * @return a {@link SimpleVariableDefinition}
    */
    public SimpleVariableDefinition getSimpleVariableDefinition()
    {
        // This is null when the clipped selection has no rows or no columns.
        String simpleVarName = getSelectionNameString();
        SimpleVariableDefinition svDef = new SimpleVariableDefinition( simpleVarName,
                                                                       simpleVarName, 
                                                                       ArrayUtils.cellArrayToMatlabConstructor( getSelectionAsArray( false ))); 
        return svDef;
    }


    /**
    * Register for SimpleVariableProvider events
    * @param listener See {@link ListSelectionListener}
    */
    public void addSimpleVariableListener( ListSelectionListener listener )
    {
        fSimpleVariableListener.add( listener );
    } // END addSimpleVariableListener


    /**
    * Remove registered SimpleVariableProvider listener
    * @param listener See {@link ListSelectionListener}
    */
    public void removeSimpleVariableListener( ListSelectionListener listener )
    {
        fSimpleVariableListener.remove( listener );
    } // END removeSimpleVariableListener

    
    // --------- implementation of ISelectionOpener ---------
    /**
    * Returns an action for opening the MATLAB cell at current selection
    * @return action for opening the MATLAB cell at current selection
    */
    public Action getSelectionOpenerAction() { return fOpenCellAction; }


     /*
     * Returns the status of this table's model.
     * @return the current status of this table
     */
     int getStatus()
     {
        return ((MatlabCellTableModel)dataModel).getStatus();
     }
    /**
    * Get the name of the variable associated with this table model.
    * @return the variable name as a String
    */
    String getVariableName()
    {
        return ((MatlabCellTableModel)dataModel).getVariableName();
    }

    /* Generate and return the variable name that represents the selection for MATLAB *
     * including indexing info, i.e. fVarName(1:2, 1:3)                               *
     * Returns null if no selection
     */
    private String getSelectionNameString()
    {
        int nRows, nCols;
        String cName; // column index & range to use in selection string
        String rName; // row index & range to use in selection string

        String varRef = null;
        int[] colArr = restrictRowColumnSpecToValidRegion( getSelectedColumns(), 1 );
        int[] rowArr = restrictRowColumnSpecToValidRegion( getSelectedRows(), 0 );
        nRows = rowArr.length;
        nCols = colArr.length;

        if ( nRows > 0 && nCols > 0 )
        { // make selection string
            cName = null;
            // A single column gives a plain index. For example, 0-based column 2 gives "3", and
            // columns 1..3 give "2:4".
            if ( nCols == 1 ) cName = Integer.toString( colArr[0]+1 ); // no range for 1 column
            else
            { // use range in variable name specification
                cName = (colArr[0] + 1) + ":" + (colArr[colArr.length-1]+1);
            }

            rName = null;
            if ( nRows == 1 ) rName = Integer.toString( rowArr[0]+1 ); // no range for 1 row
            else 
            { // use range in variable name specification
                rName = (rowArr[0] + 1) + ":" + (rowArr[rowArr.length-1]+1);
            }
            // For example, variable c with rows 1..3 and column 2 gives "c(2:4, 3)", with a space
            // after the comma.
            varRef = ((MatlabCellTableModel)dataModel).getVariableName() + "(" + rName + ", " + cName + ")";
        }
        return varRef;
    } // END getSelectionNameString

   /**
    * Set format attribute for the <code>Spreadsheet</code>'s internal table model.
    * @param f SpreadsheetConstants format integer value
    */
    public void setFormat( int f )
    {
        ((MatlabCellTableModel)dataModel).setFormat( f );
    } // END setFormat

    /**
    * Get the current format attribute as an SpreadsheetConstants integer value
    * from SpreadsheetModel
    * @return current format integer value for TableModel
    */
    public int getFormat()
    {
        return ((MatlabCellTableModel)dataModel).getFormat();
    } // END getFormat

    /**
    * Gets a list of Actions for changing the viewing format for arrays.
    * @return array of Actions to change the format to various types or null if
    * none available
    */
    public MJAbstractAction[] getFormatActions() {
        // This table offers no format actions, so callers always get null.
        return null;
    } // END getFormatActions

   
    /**
    * Class to manage formatting a FormatSpreadsheetTable with
    * check boxes in a popup menu and component will handle
    * check mark and format changes
    */
   class FormatCheckBoxAbstractAction extends MJAbstractAction {

       int fIndex = -1;

        /**
        *
        * @param title String title for the menu item
        * @param thisFormat format type associated with this check box action
        */
        public FormatCheckBoxAbstractAction( String title, int thisFormat ) {
            // The check box starts selected only if its format is the current one.
            super( title,  getFormat() == thisFormat );
            fIndex = thisFormat;
        }
        // Call "setFormat" on the SpreadsheetTable to change the format
        public void actionPerformed( ActionEvent e ) {
            setFormat( fIndex );
        }

        public void formatChanged() {
            // This re-syncs the check mark after the format changes elsewhere.
            setSelected ( getFormat() == fIndex );
        } // END formatChanged
    } // END: FormatCheckBoxAbstractAction class


    // ---------------------- Memory management method(s) ----------------------

    /**
    * Dispose of all UIResources. 
    */
    public void cleanup()
    {
        // The local renderer is released before the superclass cleanup runs.
        cleanupLocalCellComponents();
        super.cleanup();
    } // END cleanup

    /* Cleanup Cell components that are associated with this component and
    * not with the UIManager or associated with MATLAB.
    */
    private void cleanupLocalCellComponents()
    {
        // Only a SpreadsheetCellRenderer has cleanup. The reference is cleared either way, so a
        // second cleanup call does nothing here.
        if ( fLocalCellRenderer != null && fLocalCellRenderer instanceof SpreadsheetCellRenderer )
        {
            ((SpreadsheetCellRenderer)fLocalCellRenderer).cleanup();
        }
        fLocalCellRenderer = null;
        
        
    } // END cleanupLocalCellComponents

    // Opens the cell at the selection anchor
    public void openAnchorCell()
    {
        // x holds the column anchor and y the row anchor. openCellAt takes row first, hence the
        // swapped order below.
        Point selectionPoint = new Point ( getColumnModel().getSelectionModel().
                                            getAnchorSelectionIndex(),
                                            getSelectionModel().getAnchorSelectionIndex( ));
        // (used from Actionmap-- so this is a double check)
        if ( selectionPoint.x == -1 || selectionPoint.y == -1 )
        {
            return;
        }
        ((MatlabCellTableModel)dataModel).openCellAt( selectionPoint.y, selectionPoint.x );
    }

    public Action getPrintAction() {
        Action printAction = new AbstractPrintAction() {
            public void actionPerformed(ActionEvent event) {
                CellTable.this.printTable();
            }
        };
        // Each call returns a new enabled action instance.
        printAction.setEnabled(true);    // default
        return printAction;
    } // END getPrintAction

    public Action getPrintSelectionAction() {
        Action printSelAction = new AbstractPrintSelectionAction() {
            public void actionPerformed(ActionEvent event) {
                CellTable.this.printSelection();
            }
        };
        printSelAction.setEnabled(true);    // default
        return printSelAction;
    } // END getPrintSelectionAction

    public Action getPageSetupAction() {
        Action action = new AbstractPageSetupAction() {
            public void actionPerformed(ActionEvent event) {
                CellTable.this.pageSetup();
            }
        };
        action.setEnabled(true);    // default
        return action;
    } // END getPageSetupAction

    protected void printTable() {
        // The printer is fetched on first use and reused for print, print selection and page
        // setup.
        if ( fPrinter == null ) fPrinter = ArrayPrinter.getInstance();
        // The print title is "MATLAB Array Editor: " followed by the variable name.
        fPrinter.print( this, "MATLAB Array Editor: " + getVariableName() );
    } // END printTable

    protected void printSelection() {
        if ( fPrinter == null ) fPrinter = ArrayPrinter.getInstance();
        fPrinter.printSelection( this, "MATLAB Array Editor: " + getVariableName() );
    } // END printSelection

    protected void pageSetup() {
        if ( fPrinter == null ) fPrinter = ArrayPrinter.getInstance();
        fPrinter.pageSetup();
    } // END pageSetup

    /**
    * Utility method to get the Copy Action
    * @return a configured Copy Action
    */
    public Action getCopyAction() {
        // The copy action is created on first request, and the same instance is returned
        // afterwards.
        if (fArrayCopyAction == null)
            fArrayCopyAction = new CopyAction();
        return fArrayCopyAction;
    } // END getCopyAction

    
    //////////////////////////////////////////////////////////////////
    // CLASSES: ( inner classes )
    //////////////////////////////////////////////////////////////////

    /**
    * MJAbstractAction object wrapper of WorkspaceCommands.saveVariables
    * to save this matrix to a file.
    */
    class SaveAction extends AbstractSaveAction
    {
        SaveAction()
        {
            setButtonOnlyIcon( new ImageIcon( CellTable.class.getResource( WORKSPACE_RESDIR + "variable_save.gif" ) ) );
            
            // Default it to enabled
            setEnabled( true );
        }
        /**
        * Invokes the <code>saveVariables</code> command. Opens a file
        * chooser to specify a filename or current directory location
        * to the user.
        */
        public void actionPerformed( ActionEvent event )
        {
            String[] vNames = new String[1];
            // Save always covers the whole variable, never just the selection.
            vNames[0] = ((MatlabCellTableModel)dataModel).getVariableName();

            // The dialog is parented to the nearest enclosing Frame, if there is one.
            WorkspaceCommands.saveVariables( vNames, (Frame) SwingUtilities.getAncestorOfClass( Frame.class, CellTable.this ));
        }
    }// END SaveAction 
     
      
    /**
    * Creates a new workspace variable from the current selection.
    * @see MJAbstractAction
    */
    class ExtractAction extends MJAbstractAction {
        
        public ExtractAction() 
        {
            super (ArrayUtils.getResource( "menu.createFromSelection" ));
            setTip( ArrayUtils.getResource( "tip.createFromSelection" ));
            setComponentName( "CreateVarFromSel" );
            setEnabled(false);
        }
        
        public void actionPerformed(ActionEvent e) {
            
            // Create a variable reference name
            SimpleVariableDefinition svd = getSimpleVariableDefinition();
            // The fallback order is variable, then expression, then literal.
            // getSimpleVariableDefinition passes the selection name as both variable and
            // expression, so both are null when no valid cell is selected.
            String varRef = svd.getVariable();
            
            if ( varRef == null )
            {
                varRef = svd.getExpression();
                if ( varRef == null )
                {
                    varRef = svd.getLiteral();
                }
            }
            
            // With no reference at all, no variable is created.
            if ( varRef != null )
            {
                WorkspaceCommands.createVariableUsingValue( varRef );
            }
        }
    }// END class ExtractAction
    
    /*
    class to handle opening the cell at the selection anchor
    */
    class OpenCellAction extends MJAbstractAction
    {
        public OpenCellAction ()
        {
            super (ArrayUtils.getResource( "menu.openCell" ));
            setTip( ArrayUtils.getResource( "tip.openCell" ));
            setComponentName( "OpenCell" );
            // The accelerator is registered through registerWithInputMap, so it works anywhere in
            // the table.
            setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_E, MJAbstractAction.MENU_SHORTCUT_KEY_MASK ));
            // The enabled state is set from the selection at construction time. SelListener keeps
            // it current afterwards.
            int[] colArr = restrictRowColumnSpecToValidRegion( getSelectedColumns(), 1 );
            int[] rowArr = restrictRowColumnSpecToValidRegion( getSelectedRows(), 0 );
            setEnabled( rowArr.length == 1  &&  colArr.length == 1 );
        }
        public void actionPerformed ( ActionEvent e ) 
        {
            openAnchorCell();
        } // END : actionPerformed
    } // END class OpenCellAction

    
    //*************************************************************
    //*************************************************************
    /**
    * Internal class which will capture mouse events and route
    * them to the correct recipient.
    */
    class CellTableUI
     extends BasicTableUI
    {
        public MouseInputListener createMouseInputListener () {
            return new CellTableMIH ();
        } // END createMouseInputListener

        // -------------------------------
        class CellTableMIH
         extends MouseInputHandler
        {
            /*
            * On a plain left double-click on a data cell, open that cell
            * and suppress the normal selection process.
            * Otherwise pass it on to super.mousePressed (to do default selection process).
            */
            public void mousePressed( MouseEvent e )
            {
                boolean done = false;
                
                // check for a plain left double-click
                MouseEvent evt = e;
                // Equality with BUTTON1_MASK alone means the left button with no modifier keys
                // held. Shift or Ctrl double-clicks fall through to normal selection.
                if ( evt.getClickCount() == 2 &&
                     evt.getModifiers() == InputEvent.BUTTON1_MASK)
                {
                    // see if it is a data cell that was clicked
                    int col = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
                    int row = getSelectionModel().getAnchorSelectionIndex();
                    
                    // check for valid col/row
                    int c1 = ((MatlabCellTableModel)dataModel).getFirstDataColumn();
                    int c2 = ((MatlabCellTableModel)dataModel).getLastDataColumn();
                    int r1 = ((MatlabCellTableModel)dataModel).getFirstDataRow();
                    int r2 = ((MatlabCellTableModel)dataModel).getLastDataRow();
                    // Only cells inside the model's data region open. Clicks elsewhere, or with no
                    // anchor (-1), get the default selection handling.
                    if ( col != -1 && row != -1  &&
                         row >= r1 && row <= r2 &&
                         col >= c1 && col <= c2 )
                    {
                        openAnchorCell();
                        done = true;
                    }
                }
                // When a cell was opened, super is skipped, so the second click does not change
                // the selection.
                if ( !done ) super.mousePressed( e );
            } // END mousePressed
        } // END class CellTableMIH extends MouseInputHandler
        
    } // END class CellTableUI extends BasicTableUI
    
    
    /* default renderer for the cells of this table.
    * It's role is to return itself as the renderer with the appropriate formating
    */
    class ItTableCellRenderer extends SpreadsheetCellRenderer {

        public ItTableCellRenderer( ) {
            super( );
        }

        /*
        * Override this method to left justify strings beginning with a quote or
        * an HTML tag and right justify all other string values
        */
        public Component getTableCellRendererComponent( JTable table,
                                                        Object value,
                                                        boolean isSelected,
                                                        boolean hasFocus,
                                                        int row,
                                                        int column ) {

            // Pass on appropriate parameters
            Component result = super.getTableCellRendererComponent( table, value,
                                                        isSelected, hasFocus, row, column );

             // Empty strings and non-String values keep whatever alignment the shared component
             // already has.
             if ( value instanceof String )
             {
                  String sval = (String) value;
                  if ( sval.length() > 0 )
                  {
                      char c = sval.charAt(0);  // check if string begins with ' character or an HTML tag
                      // A leading quote or '<' left-aligns the value. Every other non-empty string
                      // is right-aligned.
                      if ( c == '\'' || c == '<' )
                      {// left justify this string value
                          ((JLabel)result).setHorizontalAlignment( SwingConstants.LEFT );
                      }
                      else // right justify 
                      {
                          ((JLabel)result).setHorizontalAlignment( SwingConstants.RIGHT );
                      }
                 }
            }
           return result;
        } // END getTableCellRendererComponent

    } // END class ItTableCellRenderer
  
    /**
    * Implementation of an Action for changes to selection in this table.  When
    * the selection is changed here, registered listeners are notified.
    */
    class SelListener implements ListSelectionListener
    {
        /**
         * @param e ListSelectionEvent
         * @see javax.swing.event.ListSelectionListener#valueChanged(
         * javax.swing.event.ListSelectionEvent )
         */
        public void valueChanged(ListSelectionEvent e)
        {
            // only interested in selection changes that are not transient
            if (!e.getValueIsAdjusting())
            {
                // The clipped selection is computed once and shared by names, sizes and classes,
                // so the three arrays describe the same cells.
                int[] sRows = restrictRowColumnSpecToValidRegion( getSelectedRows(), 0 );
                int[] sCols = restrictRowColumnSpecToValidRegion( getSelectedColumns(), 1 );
                fGraphingActions = GraphingActionFactory
                                        .getGraphingActions( getGraphableNames( sRows, sCols ),
                                                             getGraphableSizes( sRows, sCols ),
                                                             getGraphableClasses( sRows, sCols ),
                                                             true );
                                        
                // The popup is rebuilt before the graphic listeners are notified, so they see the
                // new graphing actions.
                refreshObjectSpecificPopup();
                // Notify listeners
                int i = 0;
                if ( fGraphicListener != null )
                {
                    // Listeners get the original event in the order they were added.
                    for ( i = 0; i < fGraphicListener.size(); i ++ )
                    { // fire the event, if associated graphic was defined
                        ((javax.swing.event.ListSelectionListener)fGraphicListener.elementAt( i )).
                            valueChanged( e );
                    }
                }
                if ( fSimpleVariableListener != null )
                {
                    for ( i = 0; i < fSimpleVariableListener.size(); i ++ )
                    {
                        ((javax.swing.event.ListSelectionListener)fSimpleVariableListener.elementAt( i )).
                            valueChanged( e );
                    }
                }
                
                // Extract needs a non-empty selection. Opening needs exactly one row and one
                // column.
                fExtractAction.setEnabled( sRows.length > 0 && sCols.length > 0 );
                // This keeps the state first set in the OpenCellAction constructor current.
                fOpenCellAction.setEnabled( sRows.length == 1 &&  sCols.length == 1 );
                
            } // !getValueIsAdjusting()
        } // END SelListener::valueChanged
    } // END class SelListener

    // ------------- copy-related classes ------------

    /**
    * Copies the selection to the clipboard as tab-separated text together
    * with a variable definition of the selection.
    */
    class CopyAction extends AbstractCopyAction {

        CopyAction() {
            setEnabled( true );
        }

        public void actionPerformed( ActionEvent e ) {
            Object[][] sarrData = getSelectionAsArray( true );
            // Cells are joined with tabs, one line per row, for pasting into text or spreadsheets.
            String sarrText = SpreadsheetUtils.arrayToTabbedValues( sarrData );
            SimpleVariableDefinition[] svList = new SimpleVariableDefinition[1];
            svList[0] = getSimpleVariableDefinition();
            Transferable t = MLDataFlavor.encodeSimpleVariableListFlavor( svList );

            // On X Windows the text also goes into the primary selection, so middle-click paste
            // gets it.
            if ( PlatformInfo.isXWindows() )
            {
                MJClipboard.getMJClipboard().setXSelectionContents( sarrText );// X only
            }
            // The clipboard receives the tab-separated text plus a variable-list flavor of the
            // same selection.
            MJClipboard.getMJClipboard().setContents( sarrText, t, null );
        } // END actionPerformed
    } //  END CopyAction class

    public void updateData() {
        ((MatlabCellTableModel)dataModel).updateData();
    }

} // END CellTable class
