/*
 * Table for editing a MATLAB variable that edits by generating MATLAB expressions rather than by
 * changing cells directly. The current selection is turned into an indexing expression such as
 * "t([1,2],:)" by getSelectionNameString. Cut, copy, extract, insert and the context-menu rebuild
 * all build on that expression. The resulting command strings go to the model or to
 * MLExecuteServices, and MATLAB-thread work is deferred through Matlab.whenMatlabIdle or
 * MatlabWorker. doRegionCopy records a copy key, and cleanup uses that key later to clear the
 * copied value unless the clipboard still holds this table's copy.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.spreadsheet.SpreadsheetColumnModel;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public abstract class AbstractVariableObjectTable extends AbstractTabularObjectTable
{


    /**
     * Submenu for creating new variables from the selection; created in setupContextMenu and
     * enabled or disabled in updateBaseMenuForSelectionChange.
     */
    protected MJMenu fExtractMenu;
    /**
     * Key of the most recent copy, set by doRegionCopy and passed to arrayviewfunc
     * 'clearValueSafely' in cleanup; it stays null until a copy is made.
     */
    protected String fLastCopyKey;

    public AbstractVariableObjectTable(TabularObjectTableModel tabularObjectTableModel)
    {
        super(tabularObjectTableModel);
        // Field initializers run before this statement, so fExtractCellArrayAction already exists
        // here.
        fExtractCellArrayAction.setComponentName("ExtractCellArrays");
    }

    @Override
    public void createDefaultColumnsFromModel()
    {
        TableColumnModel columnModel = getColumnModel();
        TableModel model = getModel();

        // With an ArrayColumnModel, the columns are rebuilt by count instead of one TableColumn
        // per model column; any other column model falls back to the standard JTable behaviour.
        if (model != null && columnModel instanceof ArrayColumnModel)
        {
            // clear all columns
            ((SpreadsheetColumnModel)columnModel).clear();

            // Create new columns from the model info
            int maxColumnCount = model.getColumnCount();
            ((ArrayColumnModel)columnModel).setColumnCount(maxColumnCount);
        }
        else
        {
            super.createDefaultColumnsFromModel();
        }
    }

    @Override
    public Dimension getPreferredSize()
    {
        if (getColumnModel() instanceof ArrayColumnModel)
        {
            int height = 0;
            int lastRow = getRowCount() - 1;
            if (lastRow >= 0 && getColumnCount() > 0)
            {
                // The bottom edge of the last row's cell rectangle, spacing included, gives the
                // total height; with no rows or no columns the height stays 0.
                Rectangle booRect = getCellRect(lastRow, 0, true);
                height = booRect.y + booRect.height;
            }

            return new Dimension(getColumnModel().getTotalColumnWidth(), height);
        }

        return super.getPreferredSize();
    }

    protected JTableHeader createDefaultTableHeader()
    {
        return new ArrayTable.ArrayTableHeader(columnModel);
    }

    protected void doRegionCut(ActionEvent anAE)
    {
        doRegionCopy(anAE);
        // The selection is always copied first. It is then deleted only when whole rows or whole
        // columns are selected, by evaluating "<selection> = [];", which in MATLAB removes those
        // rows or columns. Any other selection behaves as a plain copy.
        if (isAllTabularObjectRowsSelected() || isAllTabularObjectColumnsSelected())
        {
            String idExpression = getSelectionNameString() + "= [];";
            ((TabularObjectTableModel)getModel()).evalMatlabString(idExpression, false);
        }
    }

    public void doColumnInsert(TabularObjectTableModel.PasteType pasteState)
    {
        // Insertion goes through the subclass's doPaste with row change 0; the paste type alone
        // tells it to insert rather than overwrite.
        doPaste(0, pasteState);
    }

    void doRowInsert(TabularObjectTableModel.PasteType pasteState)
    {
        doPaste(0, pasteState);
    }

    // shared between dataset and text
    abstract void doPaste(int aSelectionRowChanged, TabularObjectTableModel.PasteType pasteState);


    String getEvalStringForPasteInsert(TabularObjectTableModel.PasteType aPasteState, String aDataExpression,
                                       int aSelCol, int aSelRow, int aTartgetPasteCol, int aTargetPasteRow)
    {
        String bEvalStr = null;
        // The target index is only added for the _RIGHT and _BELOW variants; otherwise the offset
        // is 1, which turns the zero-based selection index into MATLAB's one-based index. Example:
        // INSERTCOLUMNS_RIGHT with target column 2 and selected column 0 gives column 0 + 3 = 3,
        // while plain INSERTCOLUMNS with selected column 4 gives 5.
        int bColOffset = ((aPasteState == TabularObjectTableModel.PasteType.INSERTCOLUMNS_RIGHT) ? aTartgetPasteCol + 1 : 1);
        int bRowOffset = ((aPasteState == TabularObjectTableModel.PasteType.INSERTROWS_BELOW) ? aTargetPasteRow + 1 : 1);

        if (aPasteState == TabularObjectTableModel.PasteType.INSERTCOLUMNS || aPasteState == TabularObjectTableModel.PasteType.INSERTCOLUMNS_RIGHT)
        {
            bEvalStr = getVariableName() + "= variableEditorInsert(" + getVariableName() + ",'columns',"
                + Integer.toString(aSelRow + bRowOffset) + "," + Integer.toString(aSelCol + bColOffset)
                + ",arrayviewfunc('retrieveValue','" + aDataExpression + "'));";
        }
        else if (aPasteState == TabularObjectTableModel.PasteType.INSERTROWS || aPasteState == TabularObjectTableModel.PasteType.INSERTROWS_BELOW)
        {
            bEvalStr = getVariableName() + "= variableEditorInsert(" + getVariableName() + ",'rows',"
                + Integer.toString(aSelRow + bRowOffset) + "," + Integer.toString(aSelCol + bColOffset)
                + ",arrayviewfunc('retrieveValue','" + aDataExpression + "'));";
        }

        // Null for any paste type other than the four insert variants, for example PASTE.
        return bEvalStr;
    }

    protected void doPaste(int aSelectionRowChanged)
    {
        // A plain paste is routed through the two-argument doPaste with PasteType.PASTE, so
        // subclasses handle paste and insert in one place.
        doPaste(aSelectionRowChanged, TabularObjectTableModel.PasteType.PASTE);
    }

    protected void pasteContent(int aSelectionRowChanged)
    {
        // Calls the superclass paste directly, skipping the override above; subclasses can use
        // this to do the actual overwrite paste after their own handling.
        super.doPaste(aSelectionRowChanged);
    }

    protected void setupContextMenu()
    {
        fSelectionPopupMenu = new MJPopupMenu();

        fSelectionPopupMenu.add(this.getCutAction());
        fSelectionPopupMenu.add(this.getCopyAction());
        fSelectionPopupMenu.add(this.getPasteAction());

        fExtractMenu = new MJMenu(ArrayUtils.getResource("dataset.createfromselect"));
        fExtractMenu.setName("ExtractParent");

        // The class name is passed to setupInsertActions so that the insert actions it creates
        // exist before their component names are set below.
        setupInsertDeleteItems("categorical");

        addContextMenuMouseListener();
    }

    // Sets up the insert context menu items for the given class.
    protected void setupInsertDeleteItems(String aClassName)
    {
        setupInsertActions(aClassName);

        fInsertColumnAction.setComponentName("InsertAsNewVariable");
        fInsertColumnRightAction.setComponentName("InsertAsNewVariableRight");

        fInsertRowAction.setComponentName("InsertAsNewObservation");
        fInsertRowBelowAction.setComponentName("InsertAsNewObservationBelow");
    }

    protected void populateClipboardFromIdentifier(VariableIdentifier anOI)
    {
        // With neither a variable nor an expression there is nothing to copy, so the cursor is
        // left unchanged.
        if (anOI.getVariable() == null && anOI.getExpression() == null)
        {
            return;
        }

        Cursor bOldCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // The listener gets the cursor that was active before the wait cursor was set. anOI must
        // actually be an ObjectIdentifier, or the cast throws ClassCastException.
        RefreshableObjectVariableLiteral.populateClipboardFromObjectIdentifier((ObjectIdentifier)anOI, new SpreadsheetTable.CopyChangeListener(this, bOldCursor));
    }

    protected String[] getSelectionVariableStrings()
    {
        String bVariableStr = getSelectionNameString();
        // A single-element array, or null when nothing valid is selected.
        return bVariableStr != null ? new String[]{bVariableStr} : null;
    }

    protected String getSelectionNameString()
    {
        // The second argument is 0 for the row selection and 1 for the column selection; a
        // selection lying wholly outside the variable's data leaves an empty array and the method
        // returns null.
        int[] bSelectedRows = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
        int[] bSelectedColumns = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);

        if (bSelectedRows.length == 0 || bSelectedColumns.length == 0)
        {
            return null;
        }

        // Get the reported size of the data within the variable.
        int[] bVariableGridSize = ((TabularObjectTableModel)getModel()).getVariableGridSize();
        String bColString, bRowString;

        // if the variable has limited row selections by the user, update the string expression
        bRowString = TabularObjectTable.arrayToMatlabString(bSelectedRows, bVariableGridSize[0]);
        // A list of several indices must be wrapped in brackets to index in MATLAB, for example
        // "1,3" becomes "[1,3]"; a string that is already bracketed, or a range without commas, is
        // kept as is.
        if (bRowString.contains(",") && !bRowString.startsWith("["))
        {
            bRowString = "[" + bRowString + "]";
        }
        bColString = TabularObjectTable.arrayToMatlabString(bSelectedColumns, bVariableGridSize[1]);
        if (bColString.contains(",") && !bColString.startsWith("["))
        {
            bColString = "[" + bColString + "]";
        }

        // An empty index string is taken to mean the whole dimension and is written as ':'.
        // Example for variable t: rows "[1,3]" with empty columns gives "t([1,3],:)"; both empty
        // gives just "t".
        if (bRowString.isEmpty() && bColString.isEmpty())
        {
            return getVariableName();
        }
        else if (bColString.isEmpty())
        {
            return getVariableName() + "(" + bRowString + ",:)";
        }
        else if (bRowString.isEmpty())
        {
            return getVariableName() + "(:," + bColString + ")";
        }
        return getVariableName() + "(" + bRowString + "," + bColString + ")";
    }

    // Copy the selection to the clipboard. 
    protected void doRegionCopy(ActionEvent anAE)
    {
        String bRegionValue = getSelectionNameString();

        if (bRegionValue == null || bRegionValue.isEmpty())
        {
            return;
        }

        // The key is recorded before the clipboard is filled so that cleanup can later clear the
        // value stored under it.
        fLastCopyKey = getCopyKey(getVariableName());
        // The selection expression is passed twice, as both the variable and the expression of the
        // identifier, together with the copy key and the variable's workspace ID.
        populateClipboardFromIdentifier(new ObjectIdentifier(bRegionValue,
                                                             bRegionValue,
                                                             fLastCopyKey,
                                                             getVariable().getWorkspaceID()));
    }

    public boolean isSortEnabled()
    {
        return true;
    }

    void sortAscending()
    {
        int[] bSelectedColumns = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);

        if (bSelectedColumns == null || bSelectedColumns.length == 0)
        {
            return;
        }

        String[] bColNames = new String[bSelectedColumns.length];
        for (int i = 0; i < bColNames.length; i++)
        {
            // Zero-based table columns become one-based MATLAB column numbers passed as strings,
            // for example selected columns {0, 2} become {"1", "3"}.
            bColNames[i] = Integer.toString(bSelectedColumns[i] + 1);
        }

        ((TabularObjectTableModel)getModel()).sortAscending(bColNames);
    }

    void sortDescending()
    {
        int[] bSelectedColumns = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);

        if (bSelectedColumns == null || bSelectedColumns.length == 0)
        {
            return;
        }

        String[] bColNames = new String[bSelectedColumns.length];
        for (int i = 0; i < bColNames.length; i++)
        {
            // Same conversion as in sortAscending; only the model call differs.
            bColNames[i] = Integer.toString(bSelectedColumns[i] + 1);
        }

        ((TabularObjectTableModel)getModel()).sortDescending(bColNames);
    }


    private ExtractCellArrayAction fExtractCellArrayAction = new ExtractCellArrayAction();

    private class ExtractCellArrayAction extends MJAbstractAction
    {
        private ExtractCellArrayAction()
        {
            setName(ArrayUtils.getResource("dataset.newcell"));
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            String bRegionValue = getSelectionNameString();
            if (bRegionValue == null || bRegionValue.isEmpty())
            {
                return;
            }

            // The expression is built now, on the event thread, so the selection at the moment of
            // the click is used even though MATLAB runs it later.
            final String bCellArrayString = "cellstr(" + getSelectionNameString() + ")";

            Matlab.whenMatlabIdle(new Runnable()
            {
                @Override
                public void run()
                {
                    // A fresh variable name based on the edited variable's name is chosen when
                    // MATLAB is idle, just before the assignment. The variable is then created
                    // through executeCommand when code generation is enabled and through
                    // consoleEval otherwise, and it is always opened afterwards with openvar.
                    final String bUniqueVar = AbstractDatasetTable.getUniqueMatlabVariableName(getVariable().getVariableName());

                    if (ArrayUtils.isCodeGenEnabled())
                    {
                        MLExecuteServices.executeCommand(bUniqueVar + " = " + bCellArrayString + ";");
                    }
                    else
                    {
                        MLExecuteServices.consoleEval(bUniqueVar + " = " + bCellArrayString + ";");
                    }

                    MLExecuteServices.consoleEval("openvar('" + bUniqueVar + "');");
                }
            });
        }


    }

    /**
     * Reselects the pasted block once its size is known. Point.x holds the top row and Point.y the
     * left column.
     */
    private class PostPasteSelectionRunnable implements Runnable
    {
        private final String iPastedDataExpression;
        private final Point iTopLeftCell;

        PostPasteSelectionRunnable(String aPastedDataExpression, Point aTopLeftCell)
        {
            super();
            iPastedDataExpression = aPastedDataExpression;
            iTopLeftCell = aTopLeftCell;
        }

        public void run()
        {
            ((MatlabWorker<double[]>)new MatlabWorker<double[]>()
            {
                public double[] runOnMatlabThread()
                {
                    try
                    {
                        final String bSizeExpression = "size(" + iPastedDataExpression + ");";
                        // The size is evaluated on the MATLAB thread, and any failure yields null,
                        // which leaves the selection untouched.
                        return (double[])Matlab.mtEval(bSizeExpression, 1);
                    }
                    catch (Exception e)
                    {
                        return null;
                    }
                }

                public void runOnAWTEventDispatchThread(double[] aSize)
                {
                    // Only a two-element [rows cols] result is used; for example, top-left (3,1)
                    // with size [2 4] selects rows 3 to 4 and columns 1 to 4.
                    if (aSize == null || aSize.length != 2)
                    {
                        return;
                    }

                    clearSelection();
                    setRowSelectionInterval(iTopLeftCell.x, iTopLeftCell.x + (int)aSize[0] - 1);
                    setColumnSelectionInterval(iTopLeftCell.y, iTopLeftCell.y + (int)aSize[1] - 1);
                }
            }).start();
        }
    }

    Runnable getPostPasteSelectionRunnable(String aExpression, Point aPoint)
    {
        return new PostPasteSelectionRunnable(aExpression, aPoint);
    }


    protected static class VarCreator implements ExtractVariableAction.VariableCreatorInterface
    {
        public VarCreator()
        {
        }

        public void createVariable(String aStatement)
        {
            try
            {
                // The statement is split at the first "openvar": "x = t(:,1); openvar('x');"
                // becomes "x = t(:,1); " and "openvar('x');". Only the first part follows the
                // code-generation setting; the openvar part always goes through consoleEval. Any
                // exception is printed and not rethrown.
                int bOpenVarIndex = aStatement.indexOf("openvar");
                String bStatement = null;
                String bOpenVarStatement = null;

                // if the statement contains openvar execute code using mlservices and open the variable..
                if (bOpenVarIndex >= 0)
                {
                    bStatement = aStatement.substring(0, bOpenVarIndex);
                    bOpenVarStatement = aStatement.substring(bOpenVarIndex);
                }
                else
                {
                    bStatement = aStatement;
                }

                if (ArrayUtils.isCodeGenEnabled())
                {
                    MLExecuteServices.executeCommand(bStatement);
                }
                else
                {
                    MLExecuteServices.consoleEval(bStatement);
                }

                if (bOpenVarStatement != null)
                {
                   MLExecuteServices.consoleEval(bOpenVarStatement);
                }
            }
            catch (Exception aE)
            {
                aE.printStackTrace();
            }
        }

    }

    protected boolean updateBaseMenuForSelectionChange(String[] aVariableStrings)
    {
        // Change the state of base Menu items
        fExtractCellArrayAction.setEnabled(aVariableStrings != null && aVariableStrings.length > 0);
        // Both extract entries are enabled only when at least one selection expression exists.
        fExtractMenu.setEnabled(aVariableStrings != null && aVariableStrings.length > 0);

        // Without a popup menu there is nothing to rebuild, and the method returns true; after a
        // rebuild it returns false.
        if (fSelectionPopupMenu == null)
        {
            return true;
        }

        // remove the old insert delete items.
        for (int i = 0; i < fSPItemsAddedCount; ++i)
        {
            // fSPItemsAddedCount counts the items appended at the end of the menu by the previous
            // call, so removing that many from the end leaves only the base cut, copy and paste
            // items.
            fSelectionPopupMenu.remove(fSelectionPopupMenu.getComponentCount() - 1);
        }
        fSPItemsAddedCount = 0;

        if (getSelectedColumnCount() > 0 && getSelectedRowCount() > 0)
        {
            boolean bAllColumnsSelected = isAllTabularObjectColumnsSelected();
            boolean bAllRowsSelected = isAllTabularObjectRowsSelected();

            // Insert and delete are offered only when exactly one dimension is fully selected. All
            // rows selected means whole columns are chosen, so column insert and delete are shown;
            // all columns selected gives the row actions. Either way four items are added: two
            // inserts, a separator and one delete.
            if ((bAllColumnsSelected || bAllRowsSelected) && !(bAllColumnsSelected && bAllRowsSelected))
            {
                if (bAllRowsSelected)
                {
                    fSelectionPopupMenu.add(fInsertColumnAction);
                    fSelectionPopupMenu.add(fInsertColumnRightAction);
                }
                else
                {
                    fSelectionPopupMenu.add(fInsertRowAction);
                    fSelectionPopupMenu.add(fInsertRowBelowAction);
                }
                fSPItemsAddedCount += 2;

                fSelectionPopupMenu.addSeparator();
                fSPItemsAddedCount++;

                if (bAllRowsSelected)
                    fSelectionPopupMenu.add(fDeleteColumnAction);
                if (!bAllRowsSelected)
                    fSelectionPopupMenu.add(fDeleteRowAction);
                fSPItemsAddedCount += 1;
            }

            // Only add Sort is all rows are selected 
            if (bAllRowsSelected && isSortEnabled())
            {
                // The separator and the two sort actions count as three items, which keeps the
                // removal loop at the top of this method in step.
                fSelectionPopupMenu.addSeparator();

                fSelectionPopupMenu.add(fSortAscendingAction);
                fSelectionPopupMenu.add(fSortDescendingAction);
                fSPItemsAddedCount += 3;
            }

        }
        return false;
    }


    public void cleanup()
    {
        // A clipboard entry whose key equals the variable name plus "_copy" is treated as this
        // table's own copy.
        String bLastCopyName = getVariableName() + "_copy";
        boolean bLastClipBoardSame = false; //Assume that the last clip board doesn't have anything set. Will be verified below.

        // Get the clip board's simple variable.
        MJClipboard bClipboard = MJClipboard.getMJClipboard();
        try
        {
            // If the clipboard has no simple-variable flavor or its list is empty, the exception
            // is swallowed and the flag stays false, so the copied value is cleared.
            List bList = (List)bClipboard.getData(MLDataFlavor.simpleVariableListFlavor);
            SimpleVariableDefinition bSVD = (SimpleVariableDefinition)bList.get(0);
            if (bSVD instanceof RefreshableObjectVariableLiteral.ObjectVariableDefinition)
            {
                ObjectIdentifier bObjectIdentifier = ((RefreshableObjectVariableLiteral.ObjectVariableDefinition)bSVD).getObjectIdentifier();
                bLastClipBoardSame = (bLastCopyName.equals(bObjectIdentifier.getKey()));
            }
        }
        catch (Exception e)
        {
            //Ignore. The clip board doesn't have the copy data flavor.
        }

        // Delete in Matlab only if it is available and the clipboard doesn't hold this copy.
        if (Matlab.isMatlabAvailable() && !bLastClipBoardSame)
        {
            // Clear the copy variable from MCR.
            WorkspaceMCRProvider.getMCRForUserActions().feval("arrayviewfunc",
                                                              new Object[]{
                                                                      "clearValueSafely",
                                                                      fLastCopyKey
                                                              },
                                                              null);
        }

        // The superclass cleanup runs last, after the clipboard check and the MATLAB clear, which
        // both use getVariableName and fLastCopyKey.
        super.cleanup();
    }
}
