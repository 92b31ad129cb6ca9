package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.graphics.PlotCatalog;
import com.mathworks.mlwidgets.workspace.ISimpleVariableProvider;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellEditor;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellRenderer;

import java.awt.Cursor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table for displaying and editing a 2D array whose elements are of a certain type.<br>
 */
public class ArrayTable extends AbstractMatlabTable implements IGraphableInfoProvider, ISimpleVariableProvider, FormatActionsProvider
{
    /**
     * Data model
     */
    private MatlabArrayTableModel fMATModel;

    /** The list of Format Check Box Actions */
    private FormatCheckBoxAbstractAction[] fFormatActions;

    /** Action to extract data to a new Variable */
    private ExtractAction fExtractAction;

    /** More Plots dialog **/
    protected PlotCatalog fMorePlotsDlg = null;

    /** Graphing actions */
    protected MJAbstractAction[] fGraphingActions = null;

    /** Menu item for "More Graphs" option in object specific part of popup menu. */
    protected MJAbstractAction fMorePlotsAction;

    /** Listener for selection changes */
    private List fGraphicListener = new Vector();

    /** Listener for SimpleVariable selection changes */
    private List fSimpleVariableListener = new Vector();

    /** keeps track of how many items were just added to the selection popup menu */
    private int fSPItemsAddedCount;

    /**
     * The custom cell renderer for the format.
     */
    private TableCellRenderer fLocalCellRenderer = null;

    /**
     * The custom cell editor for the format.
     */
    private TableCellEditor fLocalCellEditor = null;

    /**
     * Default number format. short format is Matlab's default.
     */
    private static final MatlabFormatFactory.FormatSpecifier DEFAULT_FORMAT = MatlabFormatFactory.SHORT;

    /**
     * Index of the format in use.
     */
    private int fFormat = 0;

    /**
     * Selection listener
     */
    private ListSelectionListener fLSL;

    /** Empty String Array */
    private static final String[] ESA = {};

    /**
     * Constructor.
     *
     * @param model Data model
     */
    public ArrayTable(MatlabArrayTableModel model)
    {
        // The format actions read getFormat() while they are built. fFormat is still 0 here, so
        // only the action with index 0 starts checked.
        super(model);
        fMATModel = model;

        String[] fmtStrs = MatlabFormatFactory.SUPPORTED_FORMAT_STRINGS;

        // Format Check Box menu items
        fFormatActions = new FormatCheckBoxAbstractAction[fmtStrs.length];

        for (int i = 0; i < fmtStrs.length; ++i)
        {
            //noinspection ObjectAllocationInLoop
            fFormatActions[i] = new FormatCheckBoxAbstractAction(fmtStrs[i], i);
        }

        fExtractAction = new ExtractAction();
        // The extract action is added before the count is reset to 0. refreshObjectSpecificPopup()
        // removes only the items it counted, so this one stays.
        fSelectionPopupMenu.add(fExtractAction);
        fSPItemsAddedCount = 0;

        // fGraphingActions is still null here, so this only resets the count. That is why
        // fMorePlotsAction can still be null at this point.
        refreshObjectSpecificPopup();
        fMorePlotsAction = new MorePlotsAction();

        // Register listener
        fLSL = new SelListener();
        // Both models are watched, so a change to the column selection alone also refreshes the
        // graphing state.
        getSelectionModel().addListSelectionListener(fLSL);
        getColumnModel().getSelectionModel().addListSelectionListener(fLSL);
        setFormatComponents(DEFAULT_FORMAT);
    }

    /**
     * Update SelectionPopupMenu before popping up. Anything that may be affected by the array selection changing or a new
     * variable being computed should be added here.
     */
    public void refreshObjectSpecificPopup()
    {
        if (fSelectionPopupMenu == null)
        {
            return;
        }

        // Remove anything that was added last time.
        for (int i = 0; i < fSPItemsAddedCount; i++)
        {
            // Items are removed from the end. This assumes the items added last time are still the
            // final components of the menu.
            fSelectionPopupMenu.remove(fSelectionPopupMenu.getComponentCount() - 1);
        }

        fSPItemsAddedCount = 0;

        // Add the separator & graphics actions
        if (fGraphingActions != null && fGraphingActions.length > 0)
        {
            fSelectionPopupMenu.addSeparator();
            fSPItemsAddedCount++;

            for (int i = 0; i < fGraphingActions.length; i++)
            {
                fSelectionPopupMenu.add(fGraphingActions[i]);
                fSPItemsAddedCount++;
            }
            fSelectionPopupMenu.add(fMorePlotsAction);
            fSPItemsAddedCount++;

        }
    }

    /**
     * Listener for selection changes. We set variables required for graphing here otherwise we may noticeable lag in the
     * popup menu being displayed if we waited until it was actually displayed to calculate these values.
     */
    private class SelListener implements ListSelectionListener
    {
        /**
         * Called whenever the value of the selection changes.
         *
         * @param e the event that characterizes the change.
         */
        public void valueChanged(final ListSelectionEvent e)
        {
            // The graphing actions are rebuilt only once the selection settles, not on every drag
            // step.
            if (e.getValueIsAdjusting())
            {
                // Ignore extra mouse events
            }
            else
            {
                String[] graphableNames = getGraphableNames();
                fGraphingActions = GraphingActionFactory.getGraphingActions(graphableNames, getGraphableSizes(),
                                                                            getGraphableClasses(), true);
                refreshObjectSpecificPopup();

                // After cleanup() these lists are null, so events that arrive late are not
                // forwarded.
                if (fGraphicListener != null)
                {
                    for (int i = 0; i < fGraphicListener.size(); i++)
                    {
                        ListSelectionListener l = (ListSelectionListener) fGraphicListener.get(i);
                        l.valueChanged(e);
                    }
                }

                // fire an event for SimpleVariableListeners
                if (fSimpleVariableListener != null)
                {
                    for (int i = 0; i < fSimpleVariableListener.size(); i++)
                    {
                        ListSelectionListener l = (ListSelectionListener) fSimpleVariableListener.get(i);
                        l.valueChanged(e);
                    }
                }

                // now update the enabled state of the extract action.
                fExtractAction.setEnabled(graphableNames != null && graphableNames.length > 0);
            }
        }
    }

    /**
     * @see IGraphableInfoProvider#getGraphableNames()
     */
    public String[] getGraphableNames()
    {
        // Returns the shared empty array when nothing valid is selected, otherwise exactly one
        // name. The sizes and classes methods follow the same rule, so all three arrays have the
        // same length.
        String[] graphableNames = ESA;
        String selName = getSelectionNameString();
        if (selName != null)
        {
            graphableNames = new String[1];
            graphableNames[0] = selName;
        }
        return graphableNames;
    }

    /**
     * @see IGraphableInfoProvider#getGraphableSizes()
     */
    public String[] getGraphableSizes()
    {
        String[] graphableSizes = ESA;
        String selName = getSelectionNameString();
        if (selName != null)
        {
            graphableSizes = new String[1];
            graphableSizes[0] = getSelectionSizeString();
        }
        return graphableSizes;
    }

    /**
     * @see IGraphableInfoProvider#getGraphableClasses()
     */
    public String[] getGraphableClasses()
    {
        String[] graphableClasses = ESA;
        String selName = getSelectionNameString();
        if (selName != null)
        {
            graphableClasses = new String[1];
            graphableClasses[0] = typeToString();
        }
        return graphableClasses;
    }

    /**
     * Get "More Plots" action.
     *
     * @return More Plots Action.
     */
    public Action getMorePlotsAction()
    {
        return fMorePlotsAction;
    }

    /**
     * @see IGraphableInfoProvider#addGraphableSelectionListener(javax.swing.event.ListSelectionListener)
     */
    public void addGraphableSelectionListener(ListSelectionListener l)
    {
        fGraphicListener.add(l);
    }

    /**
     * @see IGraphableInfoProvider#removeGraphableSelectionListener(javax.swing.event.ListSelectionListener)
     */
    public void removeGraphableSelectionListener(ListSelectionListener l)
    {
        fGraphicListener.remove(l);
    }

    /**
     * @see ISimpleVariableProvider#getSimpleVariableDefinition()
     */
    public SimpleVariableDefinition getSimpleVariableDefinition()
    {
        return getRefreshableVariableDefinition();
    }

    /**
     * Returns the refreshable variable definition of the current selection. Similar to {@link #getSimpleVariableDefinition},
     * but offers more flexibility.
     *
     * @return the refreshable variable definition of the current selection.
     */
    private RefreshableVariableDefinition getRefreshableVariableDefinition()
    {
        String selName = getSelectionNameString();
        // selName is null when nothing valid is selected. It is passed as both the variable and
        // the expression.
        return new RefreshableVariableDefinition(selName, selName, 6);
    }

    /**
     * @see ISimpleVariableProvider#addSimpleVariableListener(javax.swing.event.ListSelectionListener)
     */
    public void addSimpleVariableListener(ListSelectionListener l)
    {
        fSimpleVariableListener.add(l);
    }

    /**
     * @see ISimpleVariableProvider#removeSimpleVariableListener(javax.swing.event.ListSelectionListener)
     */
    public void removeSimpleVariableListener(ListSelectionListener l)
    {
        fSimpleVariableListener.remove(l);
    }

    /**
     * Returns the MATLAB data type of the model.
     *
     * @return the data type reported by the model
     */
    int getType()
    {
        return fMATModel.getMatlabDataType();
    }

    /**
     * Get the string name associated with the list selection in the format varname(row,col). E.g. A(2:4,3:10)
     *
     * @return the string variable+selection name
     */
    private String getSelectionNameString()
    {
        String selNameStr = null;
        int[] selRows = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
        int[] selColumns = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);
        // If either restricted index list is empty, the result is null.
        if (selRows.length > 0 && selColumns.length > 0)
        {
            // Get columns string. Char arrays always use all columns.
            String columnsString;
            // Code 4 is the one typeToString reports as "char". Whole rows are taken, so the
            // column part is ":".
            if (getType() == 4)
            {
                columnsString = ":";
            }
            else
            {
                if (selColumns.length == 1)
                {
                    // Table indices are 0-based and MATLAB's are 1-based. A range runs from the
                    // first to the last selected index: rows 1..3 with column 2 of A give
                    // "A(2:4,3)".
                    columnsString = Integer.toString(selColumns[0] + 1);
                }
                else
                {
                    columnsString = (selColumns[0] + 1) + ":" + (selColumns[selColumns.length - 1] + 1);
                }
            }

            // Rows
            String rowsString;
            if (selRows.length == 1)
            {
                rowsString = Integer.toString(selRows[0] + 1);
            }
            else
            {
                rowsString = (selRows[0] + 1) + ":" + (selRows[selRows.length - 1] + 1);
            }

            selNameStr = getVariableName() + '(' + rowsString + ',' + columnsString + ')';
        }
        return selNameStr;
    }

    /**
     * Get the string size of the list selection in the format MxN. E.g. 3x14
     *
     * @return the size of the list selection in the format MxN
     */
    private String getSelectionSizeString()
    {
        String selSizeStr = "0x0";
        int[] selRows = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
        int[] selColumns = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);
        if (selRows.length > 0 && selColumns.length > 0)
        {
            // The span is last minus first plus one. Rows 1..3 with columns 2..15 give "3x14".
            selSizeStr = (selRows[selRows.length - 1] - selRows[0] + 1) + "x" + (selColumns[selColumns.length - 1] - selColumns[0] + 1);
        }
        return selSizeStr;
    }

    /**
     * Sets the format in use. The change will also be reflected in the format menu.
     *
     * @param format Format in use
     */
    public void setFormat(int format)
    {
        // fFormat must be set before notifying, because formatChanged() reads getFormat().
        fFormat = format;

        if (fFormatActions != null)
        {
            for (int i = 0; i < fFormatActions.length; ++i)
            {
                // Update everyone else in the menu
                fFormatActions[i].formatChanged();
            }
        }

        setFormatComponents(format);
    }

    private void cleanupLocalCellComponents()
    {
        if ((fLocalCellEditor != null) && (fLocalCellEditor instanceof SpreadsheetCellEditor))
        {
            ((SpreadsheetCellEditor) fLocalCellEditor).cleanup();
        }
        // The fields are cleared so that a second call does nothing.
        fLocalCellEditor = null;

        if ((fLocalCellRenderer != null) && (fLocalCellRenderer instanceof SpreadsheetCellRenderer))
        {
            ((SpreadsheetCellRenderer) fLocalCellRenderer).cleanup();
        }
        fLocalCellRenderer = null;
    }

    private void setFormatComponents(MatlabFormatFactory.FormatSpecifier format)
    {
        // The previous editor and renderer are cleaned up before new ones replace them on every
        // format change.
        cleanupLocalCellComponents();

        fLocalCellEditor = ArrayCellComponentFactory.getEditorInstance(format);
        // Registered for Object.class, so cells without a more specific class-based default use
        // these.
        setDefaultEditor(Object.class, fLocalCellEditor);

        fLocalCellRenderer = ArrayCellComponentFactory.getRendererInstance(format);
        setDefaultRenderer(Object.class, fLocalCellRenderer);
    }

    private void setFormatComponents(int format)
    {
        // Maps the int format index to the format key used by the factory.
        setFormatComponents(MatlabFormatFactory.updateFormatKeyToObject(format));
    }

    /**
     * Returns current format.
     *
     * @return Current format (int)
     */
    public int getFormat()
    {
        return fFormat;
    }

    public MJAbstractAction[] getFormatActions()
    {
        return fFormatActions;
    }

    /**
     * Cleanup operations for proper disposal of the component and all related objects.
     */
    public void cleanup()
    {
        // The cell components are released before the superclass cleanup runs.
        cleanupLocalCellComponents();

        super.cleanup();

        fFormatActions = null;
        fExtractAction = null;
        getSelectionModel().removeListSelectionListener(fLSL);
        getColumnModel().getSelectionModel().removeListSelectionListener(fLSL);
        fLSL = null;

        fGraphicListener = null;
        fSimpleVariableListener = null;
        fMorePlotsAction = null;
    }

    /**
     * return true if the cell requires a numeric editor
     *
     * @param row    row of the cell
     * @param column col of the cell
     * @return true if the cell requires a numeric editor
     */
    protected boolean isCellNumeric(int row, int column)
    {
        boolean isNum = false; // Use an explicit list instead of getMathematicalClass

        // The row and column are not used, because every cell has the model's single type. Codes 6
        // to 15 are the ones typeToString names double, single and the integer types. Logical (3)
        // and char (4) are not numeric.
        switch (fMATModel.getMatlabDataType())
        {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                isNum = true;
                break;
        }

        return isNum;
    }

    /**
     * Returns a string type description of this array's contents.
     * Derived classes should override this method to ensure proper behavior.
     *
     * @return a string type description of this array's contents
     */
    protected String typeToString()
    {
        return typeToString(fMATModel.getMatlabDataType());
    }

    /**
     * Convert a MATLAB data type code to a String
     *
     * @param type MATLAB data type code
     * @return the string name of the type
     */
    protected static String typeToString(int type)
    {
        String typeStr;

        switch (type)
        {
            case 1:
                typeStr = "cell";
                break;
            case 2:
                typeStr = "struct";
                break;
            case 3:
                typeStr = "logical";
                break;
            case 4:
                typeStr = "char";
                break;
            case 6:
                typeStr = "double";
                break;
            case 16:
                typeStr = "function_handle";
                break;
            case 17:
                typeStr = "opaque";
                break;
            case 8:
                typeStr = "int8";
                break;
            case 9:
                typeStr = "uint8";
                break;
            case 10:
                typeStr = "int16";
                break;
            case 11:
                typeStr = "uint16";
                break;
            case 12:
                typeStr = "int32";
                break;
            case 13:
                typeStr = "uint32";
                break;
            case 14:
                typeStr = "int64";
                break;
            case 15:
                typeStr = "uint64";
                break;
            case 7:
                typeStr = "single";
                break;
            case 0:
            case 18:
            // Codes 0 and 18, and any code not listed (5 included), are reported as "unknown".
            default:
                typeStr = "unknown";
                break;
        }
        return typeStr;
    }

    /**
     * Format Check Box menu item. Selecting one of these menu items reformat the number display in the table.
     */
    private class FormatCheckBoxAbstractAction extends MJAbstractAction
    {
        /**
         * The index of the format this item selects
         */
        private int fIndex = -1;

        /**
         * Constructor
         *
         * @param title String name to add menu item
         * @param index int index into the MatlabFormatFactory.SUPPORTED_FORMAT_STRINGS
         */
        FormatCheckBoxAbstractAction(String title, int index)
        {
            // The second argument sets the initial checked state.
            super(title, getFormat() == index);
            fIndex = index;
        }

        /**
         * @param evt ActionEvent
         */
        public void actionPerformed(ActionEvent evt)
        {
            // setFormat re-syncs every format action, this one included.
            setFormat(fIndex);
        }

        /**
         * Sets selections for all CheckBoxMenuItems to match the selected format
         */
        public void formatChanged()
        {
            setSelected(getFormat() == fIndex);
        }
    } // End of class FormatCheckBoxAbstractAction

    /**
     * Menu item for "More Plots" option in object specific part of selection popup menu.
     */
    private class MorePlotsAction extends MJAbstractAction
    {
        /**
         * Create the More Plots Action.
         */
        MorePlotsAction()
        {
            super(ArrayUtils.getResource("menu.morePlots"));
            setTip(ArrayUtils.getResource("tip.morePlots"));
            setComponentName("MorePlots");
        }

        /**
         * Invoked when menu item is selected.
         *
         * @param event particular event which caused invocation
         */
        public void actionPerformed(ActionEvent event)
        {
            // The dialog is fetched on first use and then reused.
            if (fMorePlotsDlg == null)
            {
                fMorePlotsDlg = PlotCatalog.getInstance();
            }

            // With no valid selection, the dialog is still shown, with no variables.
            String[] varArray = ESA;
            String selVarName = getSelectionNameString();
            if (selVarName != null)
            {
                varArray = new String[1];
                varArray[0] = selVarName;
            }

            fMorePlotsDlg.setPlottedVars(varArray);

            fMorePlotsDlg.show();
        }
    }

    /**
     * Extract selection action.
     */
    private class ExtractAction extends MJAbstractAction
    {

        /**
         * Constructor.
         */
        ExtractAction()
        {
            super(ArrayUtils.getResource("menu.createFromSelection"));
            setTip(ArrayUtils.getResource("tip.createFromSelection"));
            setComponentName("CreateVarFromSel");
            setEnabled(false);
        }

        /**
         * Create a simple variable for the selected value.
         */
        public void actionPerformed(ActionEvent e)
        {
            SimpleVariableDefinition def = getSimpleVariableDefinition();
            String varToCreate = def.getVariable();
            // Falls back from variable to expression to literal. If all three are null, nothing is
            // created.
            if (varToCreate == null)
            {
                varToCreate = def.getExpression();
                if (varToCreate == null)
                {
                    varToCreate = def.getLiteral();
                }
            }
            if (varToCreate != null)
            {
                WorkspaceCommands.createVariableUsingValue(varToCreate);
            }
        }
    } // End of class extractAction

    protected void doRegionCopy(ActionEvent e)
    {
        // Obtain cursor and set the cursor indicating that we are working on the clip board
        final Cursor cursor = getCursor();
        // The wait cursor is restored only in CopyChangeListener.stateChanged, once the literal
        // has arrived.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Create a RefreshableVariableDefinition and use it to refresh the literal.
        // This will cause the variable definition to asynchronously obtain the literal
        // The transferable will not be created until that listener receives the literal
        // data.
        RefreshableVariableDefinition def = getRefreshableVariableDefinition();
        def.refreshLiteralFromExpression(new CopyChangeListener(cursor));
    }

    /**
     *  Change listener for region copying of data to clipboard
     */
    private class CopyChangeListener implements ChangeListener {
        private Cursor lCursor;

        /**
         * Constructor with pre-region cursor displayed
         * @param cursor pre-region cursor displayed
         */
        CopyChangeListener (Cursor cursor) {
            lCursor = cursor;
        }

        /**
         * Invoked when state change occurs.
         * @param e ChangeEvent to process
         */
        public void stateChanged (ChangeEvent e) {
            // Obtain the refreshable variable definition from the event's source
            RefreshableVariableDefinition aDef = (RefreshableVariableDefinition) e.getSource();

            // Create a transferable from the definition.
            RefreshableVariableDefinition[] defs = {aDef};
            // The transferable is built only now, because it needs the literal that was obtained
            // asynchronously.
            Transferable t = MLDataFlavor.encodeSimpleVariableListFlavor(defs);

            // Extract and store the external literal
            String literal = aDef.getExternalLiteral();

            // on X windows, also set the X selection contents.
            if (PlatformInfo.isXWindows()) {
                // The X selection also gets the plain literal, so it can be pasted with the middle
                // mouse button.
                MJClipboard.getMJClipboard().setXSelectionContents(literal);
            }

            // Set the contents of the clip board (plain text and transferable), restore cursor
            MJClipboard.getMJClipboard().setContents(literal, t, null);
            // The cursor is restored only after the clipboard holds the data.
            setCursor(lCursor);
        }
    }
}
