/*
 * Shows a MATLAB variable in a spreadsheet table backed by a MatlabArrayTableModel. It also
 * provides save, print, graphing, create-variable-from-selection and display-format actions for
 * that variable. Each finished row or column selection change reaches SelListener, which turns the
 * valid part of the selection into a MATLAB index expression such as x(1:3,2). SelListener then
 * rebuilds the graphing actions from that expression, refreshes the tail of the selection popup
 * menu and forwards the event to the registered graphable and simple-variable listeners. Format
 * changes go through setFormat, which updates the model, re-syncs the format check boxes and
 * installs a new cell editor and renderer. Most methods read the cached model fMATModel, and
 * cleanup releases it together with the actions and listeners.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.graphics.PlotCatalog;
import com.mathworks.mlwidgets.workspace.ISimpleVariableProvider;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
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
import com.mathworks.widgets.spreadsheet.SpreadsheetCellEditor;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellRenderer;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;

import java.awt.Frame;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Spreadsheet table that views data through a MatlabArrayTableModel.
 *
 */
public class ArrayTable extends SpreadsheetTable
                        implements ISaveOpProvider,
                                   IGraphableInfoProvider,
                                   ISimpleVariableProvider,
                                   IPrintingOpProvider,
                                   EditableValue,
                                   UpdatableData
{
    // We need to save a reference to the instance of the model because
    // the superclass method does not cast the value into the specific
    // subclass.
    private MatlabArrayTableModel fMATModel = null;

//---------------------------------SAVE FRAMEWORK---------------------------------
    private SaveAction fSaveAction = null;

    /**
     * Save action whose icon comes from the workspace resource directory; it is enabled as soon as
     * it is built.
     */
    class SaveAction extends AbstractSaveAction {

        SaveAction() {
            super();
            final URL imageLocation =
                    ArrayTable.class.getResource(WORKSPACE_RESDIR + "variable_save.gif");
            setButtonOnlyIcon(new ImageIcon(imageLocation));
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            // Saves only the variable this table shows. The dialog parent is the nearest enclosing
            // Frame, or null when the table is not inside one.
            WorkspaceCommands.saveVariables(new String[]{fMATModel.getVariableName()},
                                            (Frame)SwingUtilities.getAncestorOfClass(Frame.class,
                                                                                     ArrayTable.this));
        }
    }

    /**
     * Implementation of ISaveOpProvider
     */
    public Action getSaveAction() {
        // Returns the single instance built in the constructor, or null once cleanup has run.
        return fSaveAction;
    }

//-------------------------------------GRAPHING-------------------------------------
    protected PlotCatalog fMorePlotsDlg;
    private static final String WORKSPACE_RESDIR = "/com/mathworks/mlwidgets/workspace/resources/";

    /**
     * Graphing actions for the current selection, rebuilt by SelListener on each finished
     * selection change; null until the first such change.
     */
    protected MJAbstractAction[] fGraphingActions;

    // Creates a workspace variable from the current selection
    private ExtractAction fExtractAction;

    /**
     * Creates a new workspace variable whose value is the current selection; SelListener enables
     * it only while the selection has a valid non-empty part.
     */
    class ExtractAction extends MJAbstractAction {
        public ExtractAction() {
            super(ArrayUtils.getResource("menu.createFromSelection"));

            setTip(ArrayUtils.getResource("tip.createFromSelection"));
            setComponentName("CreateVarFromSel");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            SimpleVariableDefinition def =
                getSimpleVariableDefinition();
            // Tries the variable name first, then the expression, then the literal. With a
            // selection, getSimpleVariableDefinition fills the first two with the index expression
            // such as x(1:3,2), so that text is used. The bracketed literal of the selected values
            // is the fallback when no name could be built.
            String text = def.getVariable();

            if (text == null)
                text = def.getExpression();
            if (text == null)
                text = def.getLiteral();

            if (text != null)
                WorkspaceCommands.createVariableUsingValue(text);
        }
    }

    /**
     * Created after the first popup refresh; it enters the popup only together with the graphing
     * actions.
     */
    protected MJAbstractAction fMorePlotsAction;

    /**
     * Opens the shared PlotCatalog dialog, fetched on first use. The dialog is primed with the
     * selection's index expression, or with no names when the selection has no valid part.
     */
    class MorePlotsAction extends MJAbstractAction {
        public MorePlotsAction() {
            super(ArrayUtils.getResource("menu.morePlots"));

            setTip(ArrayUtils.getResource("tip.morePlots"));
            setComponentName("MorePlots");
        }

        public void actionPerformed(ActionEvent e) {
            if (fMorePlotsDlg == null) {
                fMorePlotsDlg = PlotCatalog.getInstance();
            }

            String[] convertableNames = new String[0];
            String selectionNamesString = getSelectionNameString();
            if (selectionNamesString != null) {
                convertableNames = new String[1];
                convertableNames[0] = selectionNamesString;
            }
            fMorePlotsDlg.setPlottedVars(convertableNames);
            fMorePlotsDlg.show();
        }
    }

    /**
     * Rebuilds the removable tail of the selection popup: it strips the items added last time,
     * then appends a separator, each graphing action and the more-plots action. Removal takes
     * components from the end, so these items must stay last in the menu. When there are no
     * graphing actions nothing is appended and the count stays 0.
     */
    public void refreshObjectSpecificPopup() {
        if (fSelectionPopupMenu == null) {
            return;
        }

        // Since we don't want to permanently keep the object-specific
        // popup menu items, we need to remove them from the popup menu
        // if they already exist.
        for (int i = 0; i < fSPItemsAddedCount; ++i) {
            fSelectionPopupMenu.remove(fSelectionPopupMenu.getComponentCount() - 1);
        }
        fSPItemsAddedCount = 0;

        if (fGraphingActions != null && fGraphingActions.length > 0) {
            fSelectionPopupMenu.addSeparator();
            ++fSPItemsAddedCount;

            // Add the graphicActions and the morePlotsAction
            for (int i = 0; i < fGraphingActions.length; ++i) {
                fSelectionPopupMenu.add(fGraphingActions[i]);
                ++fSPItemsAddedCount;
            }

            fSelectionPopupMenu.add(fMorePlotsAction);
            ++fSPItemsAddedCount;
        }
    }

    /**
     * Listeners told of every finished selection change, one list per provider interface; cleanup
     * sets both to null.
     */
    private Vector fGraphicListener;
    private Vector fSimpleVariableListener;

    // Keeps track of the number of things added to the selection popup,
    // so that we can remove them when they are no longer necessary.
    private int fSPItemsAddedCount;

    /**
     * Order matters here: fMATModel must be set before the format actions are built, because their
     * constructor calls getFormat, which reads the model.
     */
    public ArrayTable(MatlabArrayTableModel model) {
        super(model);

        fGraphicListener = new Vector();
        fSimpleVariableListener = new Vector();

        setScheme(0);

        fMATModel = model;

        fSaveAction = new SaveAction();
        registerWithInputMap(fSaveAction);

        // One format action per supported format
        String[] formatStrings = MatlabFormatFactory.SUPPORTED_FORMAT_STRINGS;
        fFormatActions = new FormatCheckBoxAbstractAction[formatStrings.length];
        for (int i = 0; i < formatStrings.length; ++i) {
            fFormatActions[i] = new FormatCheckBoxAbstractAction(formatStrings[i], i);
        }

        fExtractAction = new ExtractAction();
        // Added before refreshObjectSpecificPopup first runs, so the extract item never counts
        // among the trailing items that refresh removes.
        fSelectionPopupMenu.add(fExtractAction);

        fSPItemsAddedCount = 0;
        // fGraphingActions is still null at this point, so this call adds nothing and leaves the
        // count at 0.
        refreshObjectSpecificPopup();

        fMorePlotsAction = new MorePlotsAction();

        fLSL = new SelListener();
        // Listening to both the row and the column selection models means a change in either
        // direction refreshes the graphing actions and the popup.
        getSelectionModel().addListSelectionListener(fLSL);
        getColumnModel().getSelectionModel().addListSelectionListener(fLSL);

        // Installs the editor and renderer for the default short format.
        setFormatComponents(DEFAULT_FORMAT);
    }

    /**
     * Binds the action's accelerator key to its name in the table's focused input map, and binds
     * the name to the action in the action map. The key then fires the action while the table has
     * focus.
     */
    private void registerWithInputMap(MJAbstractAction action) {
        getInputMap().put(action.getAccelerator(), action.getValue("Name"));
        getActionMap().put(action.getValue("Name"), action);
    }

    /**
     * The result depends only on the model's data type, not on row or col. Codes 6 to 15, which
     * typeToString names double through uint64, count as numeric; every other code does not.
     */
    protected boolean isCellNumeric(int row, int col) {
        boolean retVal = false;

        switch (fMATModel.getMatlabDataType()) {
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
                retVal = true;
        }

        return retVal;
    }

    protected String typeToString() {
        return typeToString(fMATModel.getType());
    }

    /**
     * Maps a type code to its MATLAB class name, for example 9 gives "uint8" and 4 gives "char".
     * Codes 0 and 18, and any code not listed, all give "unknown".
     */
    protected String typeToString(int type) {
        String retVal;

        switch (type) {
            case 0:
                retVal = "unknown";
                break;
            case 6:
                retVal = "double";
                break;
            case 7:
                retVal = "single";
                break;
            case 8:
                retVal = "int8";
                break;
            case 9:
                retVal = "uint8";
                break;
            case 10:
                retVal = "int16";
                break;
            case 11:
                retVal = "uint16";
                break;
            case 12:
                retVal = "int32";
                break;
            case 13:
                retVal = "uint32";
                break;
            case 14:
                retVal = "int64";
                break;
            case 15:
                retVal = "uint64";
                break;
            case 4:
                retVal = "char";
                break;
            case 2:
                retVal = "struct";
                break;
            case 1:
                retVal = "cell";
                break;
            case 17:
                retVal = "opaque";
                break;
            case 16:
                retVal = "function_handle";
                break;
            case 3:
                retVal = "logical";
                break;
            case 18:
                retVal = "unknown";
                break;
            default:
                retVal = "unknown";
        }

        return retVal;
    }

    class SelListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // Ignore intermediate events while the selection is adjusting
            if (e.getValueIsAdjusting()) {
                return;
            }

            // Zero or one index expression. The sizes and classes below come from the same
            // selection and the same null check, so all three arrays have the same length.
            String[] convertableNames = getGraphableNames();
            fGraphingActions = GraphingActionFactory.getGraphingActions(
                convertableNames, getGraphableSizes(), getGraphableClasses(), true);
            // Must run after the rebuild so that the popup shows the actions for the new
            // selection.
            refreshObjectSpecificPopup();

            // Notify all of the listeners of the change in the selection
            if (fGraphicListener != null) {
                for (int i = 0; i < fGraphicListener.size(); ++i) {
                    ((ListSelectionListener)fGraphicListener.elementAt(i)).valueChanged(e);
                }
            }

            // Notify all of the listeners of the change in the selection
            if (fSimpleVariableListener != null) {
                for (int i = 0; i < fSimpleVariableListener.size(); ++i) {
                    ((ListSelectionListener)fSimpleVariableListener.elementAt(i)).valueChanged(e);
                }
            }

             // Only enable the extract functionality if the selection is non-empty
            fExtractAction.setEnabled(convertableNames != null &&
                                      convertableNames.length > 0);
        }
    }

    // Keeps an instance so it can be referenced when removing the listener
    private ListSelectionListener fLSL;

    /**
     * Listeners are called in the order they were added; one added twice is called twice, and each
     * remove drops only its first occurrence.
     */
    public void addGraphableSelectionListener(ListSelectionListener listener) {
        fGraphicListener.add(listener);
    }

    public void removeGraphableSelectionListener(ListSelectionListener listener) {
        fGraphicListener.remove(listener);
    }

    /**
     * Uses the selection's index expression as both the variable and the expression, and the
     * selected values as a bracketed literal with cells split by ',' and rows ended by ';'. For
     * example, values 1 2 / 3 4 give "[1,2;3,4;]". The variable and expression are null when the
     * selection has no valid part.
     */
    public SimpleVariableDefinition getSimpleVariableDefinition() {
        String selectionNamesString = getSelectionNameString();
        return new SimpleVariableDefinition(selectionNamesString,
                                            selectionNamesString,
                                            ArrayUtils.numericArrayToMatlabConstructor
                                                (getSelectionAsArray(false)));
    }

    public void addSimpleVariableListener(ListSelectionListener listener) {
        fSimpleVariableListener.add(listener);
    }

    public void removeSimpleVariableListener(ListSelectionListener listener) {
        fSimpleVariableListener.remove(listener);
    }

    int getStatus() { return fMATModel.getStatus(); }

    int getType() { return fMATModel.getType();  }

    int getVarWidth() { return fMATModel.getVarWidth(); }

    int getVarHeight() { return fMATModel.getVarHeight(); }

    String getVariableName() { return fMATModel.getVariableName(); }

    /**
     * Builds name(rows,columns) with MATLAB's 1-based indices. Each part is a single index, or
     * first:last taken from the first and last selected entries. For example, rows 0 to 2 and
     * column 1 of x give x(1:3,2), and a char type (code 4) gives x(1:3,:). Returns null when the
     * row part or the column part is empty.
     */
    private String getSelectionNameString() {
        String retVal = null;

        // Get the subsets of the selection that are actually within the bounds of the table
        int[] selRows = restrictRowColumnSpecToValidRegion(getSelectedRows(),
                                                           0);
        int[] selColumns = restrictRowColumnSpecToValidRegion(getSelectedColumns(),
                                                              1);

        // Only attempt to build a name for a non-empty selection
        if (selRows.length > 0 && selColumns.length > 0) {
            String firstIndex;
            String secondIndex;

            // A char array is indexed by whole rows
            if (getType() == 4) {
                firstIndex = ":";
            } else if (selColumns.length == 1) {
                firstIndex = Integer.toString(selColumns[0] + 1);
            } else {
                firstIndex = new StringBuffer().append(selColumns[0] + 1).
                    append(":").append(selColumns[selColumns.length - 1] + 1).toString();
            }

            if (selRows.length == 1) {
                secondIndex = Integer.toString(selRows[0] + 1);
            } else {
                secondIndex = new StringBuffer().append(selRows[0] + 1).
                    append(":").append(selRows[selRows.length - 1] + 1).toString();
            }

            retVal = new StringBuffer().append(fMATModel.getVariableName()).append("(").
                   append(secondIndex).append(",").append(firstIndex).append(")").toString();
        }

        return retVal;
    }

    /**
     * Gives the span of the valid selection as rows "x" columns, measured from the first to the
     * last index in each direction. Rows 2 to 4 and columns 0 to 1 give "3x2". An empty row or
     * column part gives "0x0".
     */
    private String getSelectionSizeString() {
        String retVal = "0x0";

        // Get the subsets of the selection that are actually within the bounds of the table
        int[] selRows = restrictRowColumnSpecToValidRegion(getSelectedRows(),
                                                           0);
        int[] selColumns = restrictRowColumnSpecToValidRegion(getSelectedColumns(),
                                                              1);

        if (selRows.length > 0 && selColumns.length > 0) {
            retVal = new StringBuffer().
                       append(selRows[selRows.length - 1] - selRows[0] + 1).append("x").
                       append(selColumns[selColumns.length - 1] - selColumns[0] + 1).toString();
        }

        return retVal;
    }

    public String[] getGraphableNames() {
        String[] retVal = new String[0];
        String name = getSelectionNameString();

        if (name != null) {
            retVal = new String[1];
            retVal[0] = name;
        }

        return retVal;
    }

    public String[] getGraphableSizes() {
        String[] retVal = new String[0];
        String name = getSelectionNameString();

        if (name != null) {
            retVal = new String[1];
            retVal[0] = getSelectionSizeString();
        }

        return retVal;
    }

    /**
     * The class string is the model's type for the whole variable, named by typeToString, because
     * every selection is part of the same array.
     */
    public String[] getGraphableClasses() {
        fMATModel.getMatlabDataType();
        String[] retVal = new String[0];
        String name = getSelectionNameString();

        if (name != null) {
            retVal = new String[1];
            retVal[0] = typeToString();
        }

        return retVal;
    }

    /** @see IGraphableInfoProvider; this table has no plot picker, so null */
    public Action getPlotPickerAction() {
        return null;
    }

    public Action getMorePlotsAction() {
        return fMorePlotsAction;
    }

//----------------------------FORMATTING LOGIC/CONTROL---------------------------
    private FormatCheckBoxAbstractAction[] fFormatActions;

    /**
     * One check-box action per supported format. fIndex is the action's position in
     * SUPPORTED_FORMAT_STRINGS and is passed to setFormat as the format key. The action starts
     * checked only when the model's current format equals that index.
     */
    class FormatCheckBoxAbstractAction extends MJAbstractAction {
        int fIndex = -1;

        public FormatCheckBoxAbstractAction(String label, int index) {
            super(label, getFormat() == index);

            fIndex = index;
        }

        public void actionPerformed(ActionEvent e) {
            setFormat(fIndex);
        }

        /**
         * setFormat calls this on every action, so only the entry whose index matches the model's
         * new format stays checked.
         */
        public void formatChanged() {
            setSelected(getFormat() == fIndex);
        }
    }

    /**
     * Updates the model first, because each formatChanged reads the format back from the model.
     * The check-box sync is skipped when fFormatActions is null.
     */
    public void setFormat(int newFormatKey) {
        fMATModel.setFormat(newFormatKey);
        if (fFormatActions != null) {
            for (int i = 0; i < fFormatActions.length; ++i) {
                fFormatActions[i].formatChanged();
            }
        }

        setFormatComponents(newFormatKey);
    }

    /**
     * Editor and renderer installed for Object cells by the current format; they are held so they
     * can be cleaned up when replaced.
     */
    private TableCellRenderer fLocalCellRenderer;
    private TableCellEditor fLocalCellEditor;
    private static final MatlabFormatFactory.FormatSpecifier DEFAULT_FORMAT =
                                                   MatlabFormatFactory.SHORT;

    /**
     * Cleans up and drops the current local cell editor and renderer.
     */
    private void cleanupLocalCellComponents() {
        if (fLocalCellEditor != null &&
            fLocalCellEditor instanceof SpreadsheetCellEditor)
        {
            ((SpreadsheetCellEditor)fLocalCellEditor).cleanup();
        }
        fLocalCellEditor = null;

        if (fLocalCellRenderer != null &&
            fLocalCellRenderer instanceof SpreadsheetCellRenderer)
        {
            ((SpreadsheetCellRenderer)fLocalCellRenderer).cleanup();
        }
        fLocalCellRenderer = null;
    }

    /**
     * Cleans up the previous editor and renderer before fetching the ones for the new format, then
     * installs both as the table defaults for Object cells.
     */
    private void setFormatComponents(MatlabFormatFactory.FormatSpecifier
                                             currentFormat)
    {
        cleanupLocalCellComponents();

        // Get the appropriate local cell editor
        fLocalCellEditor =
            ArrayCellComponentFactory.getEditorInstance(currentFormat);
        setDefaultEditor(Object.class, fLocalCellEditor);

        // Get the appropriate local cell renderer
        fLocalCellRenderer = ArrayCellComponentFactory.getRendererInstance(currentFormat);
        setDefaultRenderer(Object.class, fLocalCellRenderer);
    }

    /**
     * Converts a numeric format key into its FormatSpecifier through MatlabFormatFactory before
     * installing the components.
     */
    private void setFormatComponents(int currentFormatKey) {
        setFormatComponents(MatlabFormatFactory.updateFormatKeyToObject(currentFormatKey));
    }

    public int getFormat() {
        return fMATModel.getFormat();
    }

    /**
     * Returns the format actions associated with this panel.
     * @return The format actions associated with this panel.
     */
    public MJAbstractAction[] getFormatActions() {
        return fFormatActions;
    }

    /**
     * Releases per-table resources in order: the local cell components, then the superclass state,
     * then the actions, the selection listener on both models, and the model itself. Methods that
     * read fMATModel fail afterwards, so the table must not be used again.
     */
    public void cleanup() {
        // Get rid of local cell editors or renderers
        cleanupLocalCellComponents();

        super.cleanup();

        fFormatActions = null;

        fSaveAction = null;

        fExtractAction = null;

        // Remove listeners
        getSelectionModel().removeListSelectionListener(fLSL);
        getColumnModel().getSelectionModel().removeListSelectionListener(fLSL);
        fLSL = null;

        fGraphicListener = null;
        fSimpleVariableListener = null;
        fMorePlotsAction = null;

        fMATModel = null;
    }

    /**
     * The three printing methods share one ArrayPrinter, fetched by whichever of them runs first.
     * Each page title is the fixed prefix plus the variable name.
     */
    protected void printTable() {
        if (fPrinter == null) {
            fPrinter = ArrayPrinter.getInstance();
        }
        fPrinter.print(this, "MATLAB Array Editor: " + getVariableName());
    }

    protected void printSelection() {
        if (fPrinter == null) {
            fPrinter = ArrayPrinter.getInstance();
        }
        fPrinter.printSelection(this, "MATLAB Array Editor: " + getVariableName());
    }

    protected void pageSetup() {
        if (fPrinter == null) {
            fPrinter = ArrayPrinter.getInstance();
        }

        fPrinter.pageSetup();
    }

    /**
     * Each call returns a new, enabled action that prints the whole table; the print-selection and
     * page-setup getters below follow the same pattern.
     */
    public Action getPrintAction() {
        Action printAction = new AbstractPrintAction() {
            public void actionPerformed(ActionEvent e) {
                printTable();
            }
        };
        printAction.setEnabled(true);
        return printAction;
    }

    public Action getPrintSelectionAction() {
        Action printSelectionAction = new AbstractPrintSelectionAction() {
            public void actionPerformed(ActionEvent e) {
                printSelection();
            }
        };
        printSelectionAction.setEnabled(true);
        return printSelectionAction;
    }

    public Action getPageSetupAction() {
        Action pageSetupAction = new AbstractPageSetupAction() {
            public void actionPerformed(ActionEvent e) {
                pageSetup();
            }
        };
        pageSetupAction.setEnabled(true);
        return pageSetupAction;
    }

    /**
     * Puts the selection on the clipboard both as tab-separated text and as a simple-variable
     * definition, so a paste target can take either form. On X Windows the text is also set as the
     * X selection.
     */
    protected void doRegionCopy(ActionEvent e) {
        final Object[][] objectArray = getSelectionAsArray(true);
        final String text = SpreadsheetUtils.arrayToTabbedValues(objectArray);
        final Transferable svar = MLDataFlavor.encodeSimpleVariableListFlavor(
                                      new SimpleVariableDefinition[]
                                          {getSimpleVariableDefinition()});

        if (PlatformInfo.isXWindows()) {
            MJClipboard.getMJClipboard().setXSelectionContents(text);
        }
        MJClipboard.getMJClipboard().setContents(text, svar, null);
    }

    private ArrayPrinter fPrinter;

    /**
     * Delegates the reload to the model.
     */
    public void updateData() {
        fMATModel.updateData();
    }
}
