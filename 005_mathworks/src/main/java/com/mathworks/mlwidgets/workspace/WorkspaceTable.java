/*
 * Shows workspace variables in a record-list table, adds workspace-wide actions (save, import,
 * clear, print, page setup, more plots) and serves as the action provider for its own selection
 * popup. Whenever the row selection settles, valueChanged reads the names, sizes and classes of
 * the selected rows. It then asks the factories for graphing and class-specific actions, rebuilds
 * the popup from them and forwards the event to the registered graphable listeners. Values in the
 * value column pass through a Format before display, and text placeholders are shown in italics.
 * The constructor must create the actions before it builds the popup, because the popup pulls them
 * through getAction.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.array.MatlabFormatFactory;
import com.mathworks.mlwidgets.graphics.PlotCatalog;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.action.AbstractOpenAction;
import com.mathworks.mwswing.action.AbstractPageSetupAction;
import com.mathworks.mwswing.action.AbstractPasteAction;
import com.mathworks.mwswing.action.AbstractPrintAction;
import com.mathworks.mwswing.action.AbstractSaveAction;
import com.mathworks.widgets.recordlist.IRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistTable;
import com.mathworks.widgets.recordlist.RecordlistTableModel;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.text.Format;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/** Class providing support for interactive management and display of the Workspace's
 *  variables in a Recordlist table.  In addition to the capabilities
 *  provided by the superclass, this subclass provides 
 *    (a) actions to save data, or load data in from files; and 
 *    (b) support for the display of the Workspace's data 
 *        formatted to Matlab's output standards. */
public class WorkspaceTable extends RecordlistTable implements IWorkspaceActionProvider, IGraphableInfoProvider {

    /** Constructor.
     * @param model                 MVC model used to maintain this table and its contents */
    public WorkspaceTable(IRecordlistModel model) {
        // Wraps the raw model in a RecordlistTableModel and delegates to the table-model
        // constructor.
        this(new RecordlistTableModel(model));
    }
    
    /** Constructor.
     * @param model                 MVC model used to maintain this table and its contents 
     * @param configKey         key used to identify the storage location for this object's preference information */
     public WorkspaceTable(IRecordlistModel model, String configKey) {
        this(new RecordlistTableModel(model), configKey);
    }

    /** Constructor.
     * @param model                 table model used to maintain this table and its contents */
    public WorkspaceTable(RecordlistTableModel model) { 
        // Uses a null config key.
        this(model, null);
    }


    /** Constructor.
     * @param model                 table model used to maintain this table and its contents 
     * @param configKey         key used to identify the storage location for this object's preference information */
     public WorkspaceTable(RecordlistTableModel model, String configKey)
    {
        super(model, configKey);
        // Adjusts the creation, opening and deletion actions the superclass holds, so the
        // superclass constructor must already have run.
        changePreexistingActions();
        // Must come before the popup is built: WorkspaceSelectionPopupMenu calls getAction, which
        // returns these fields, so building the popup first would leave their slots null.
        createWorkspaceActions();
        setValueColumnRenderer(new ItTableCellRenderer(DEFAULT_FORMAT));
        fPopup = new WorkspaceSelectionPopupMenu(this);
        // This extra separator is not kept by later rebuilds, because reinitialize empties the
        // menu first.
        fPopup.addSeparator();
        setSelectionPopupMenu(fPopup);
        // The table is passed twice, once in each argument role.
        fDropTargetListener = new WorkspaceDnDListener(this, this);
        // The AWT DropTarget constructor attaches itself to this component, so the new object does
        // not need to be kept in a field.
        new DropTarget(this, fDropTargetListener);
        enableDragHandling(true);
    }

    private void setValueColumnRenderer(ItTableCellRenderer renderer)
    {
        try 
        {
            // Finds the value column by its localized header text. If no column has that header,
            // getColumn throws, the catch swallows the exception, and the renderer is simply not
            // installed.
            TableColumn valColumn = getColumn(WorkspaceResources.getBundle().getString("fieldname.value"));
            valColumn.setCellRenderer(renderer);
            repaint();
        }
        catch(Exception e){}
    }

    /**
     * Returns quietly while no popup exists. Otherwise it rebuilds the popup in three groups: the
     * provider part, then the graphing actions with More Plots at the end, then the class-specific
     * actions.
     */
    protected void refreshObjectSpecificPopup() {
        if (fPopup == null)
            return;
        fPopup.reinitialize(this);

        // Expects valueChanged to have filled fGraphingActions and fObjectActions; valueChanged
        // calls this method right after setting them.
        if (fGraphingActions.length > 0) {
            fPopup.addSeparator();
            for (int index = 0; index < fGraphingActions.length; index ++) {
                fPopup.add(fGraphingActions[index]);
            }
            fPopup.add(fMorePlotsAction);
        }
        if (fObjectActions.length > 0) {
            fPopup.addSeparator();
            for (int i = 0; i < fObjectActions.length; i++) {
                MJAbstractAction action =  fObjectActions[i];
                // An object action named "-" stands for a separator and is not added as an item.
                if (action.getName().equals("-"))
                    fPopup.addSeparator();
                else
                    fPopup.add(action);
            }
        }
    }

    public void setDefaultAction(MJAbstractAction newAction)
    {
        super.setDefaultAction(newAction);
        // Builds a whole new popup so the new default action takes its slot. Graphing and class
        // items are left out until the next settled selection change calls
        // refreshObjectSpecificPopup.
        fPopup = new WorkspaceSelectionPopupMenu(this);
        fPopup.addSeparator();
        setSelectionPopupMenu(fPopup);
    }

    /* Maintain the collection of actions that depend on which table rows are
     * currently selected. */
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        // Events sent while the user is still dragging the selection are skipped, so the factories
        // run once per settled selection.
        if (!(e.getValueIsAdjusting())) {
            int selectedRows[] = getSelectedRowsChron();
            // The three arrays are meant to run in parallel by row. However, getVariableNames
            // returns an empty array when the first row has no name, while the sizes and classes
            // still hold one entry per row.
            String[] gNames = getVariableNames(selectedRows);
            String[] gSizes= getVariableDims(selectedRows);
            String[] gClasses = getVariableClasses(selectedRows);
            fGraphingActions = GraphingActionFactory.getGraphingActions(gNames, gSizes, gClasses, false);
            fObjectActions = MatlabClassActionFactory.getClassActions(gNames, gClasses);
            refreshObjectSpecificPopup();

            //  inform Graphed Var registrants of selection changes
            if (fGraphicListener != null) {
                // Listeners receive the same event only after the popup has been rebuilt.
                for (int index = 0; index < fGraphicListener.size(); index++) {
                    ((ListSelectionListener)fGraphicListener.elementAt(index)).valueChanged(e);
                }
            }
        }
    }

    /** Return the command of the requested type, if there is one to return
     * @param commandID            identifying information for the desired command  */
    public MJAbstractAction getAction(int commandID) {
        // The superclass gets the first chance at each id, and the table's own actions fill in
        // only when it returns null. Example: if the superclass returns null for 100,
        // fSaveAsAction comes back, so the popup's designAction slot (id 100) shows Save As. Any
        // other unmatched id returns null.
        MJAbstractAction action = super.getAction(commandID);
        if (action == null) {
            switch (commandID) {
                case 100 :
                    action = fSaveAsAction;
                    break;
                case 110 :
                    action = fImportFileAction;
                    break;
                case 140 :
                    action = fPrintAction;
                    break;
                case 130 :
                    action = fPageSetupAction;
                    break;
                case 210 :
                    action = fClearWorkspaceAction;
                    break;
                case 200 :
                    action = fImportClipboardAction;
                    break;
                case 120 :
                    action = fSaveWorkspaceAction;
                    break;
            }
        }
        return action;
    }

    /** Return the DropTargetListener that is used to manage drop targetting for this table */
    public DropTargetListener getDropTargetListener() {
        return fDropTargetListener;
    }
    
    void saveAsSelection() {
        // Saves only the selected variables. The parent frame may be null when the table is not
        // inside a Frame.
        WorkspaceCommands.saveVariables(getVariableNames(getSelectedRowsChron()), getContainingFrame());
    }

    /** For the specified array of indices in this table, return the corresponding
     *  variable's name */
    public String[] getVariableNames(int[] anIndexArray) {
        String tempArray[] = new String[anIndexArray.length];
        for (int i = 0; i < anIndexArray.length; i ++) {
            // Each index goes straight to the model as a row number, and the primary field column
            // is read there.
            tempArray[i] = (String)getModel().getValueAt(anIndexArray[i], getPrimaryFieldIndex());
        }
        // If the first name is null, the whole result is thrown away. For example, rows {3, 5}
        // where row 3 has a null name give a length-0 array, and empty input also gives an empty
        // array.
        if (tempArray.length > 0 && tempArray[0] == null)
            return new String[0];
        else
            return tempArray;
    }

    /**
     * Each superclass action is changed only if it is present.
     */
    private void changePreexistingActions() {
        if (fCreationAction != null) {
            fCreationAction.setTip(WorkspaceResources.getBundle().getString("tip.newVariable"));
            fCreationAction.setButtonOnlyIcon(new ImageIcon(getImageURL("/com/mathworks/mlwidgets/workspace/resources/variable_new.gif")));
        }
        if (fOpeningAction != null)
            fOpeningAction.setButtonOnlyIcon(new ImageIcon(getImageURL("/com/mathworks/mlwidgets/workspace/resources/variable_open.gif")));
        if (fDeletionAction != null)
            fDeletionAction.setButtonOnlyIcon(new ImageIcon(getImageURL("/com/mathworks/mlwidgets/workspace/resources/variable_delete.gif")));
    }

    private URL getImageURL(String aName) {
        // The path begins with "/", so Class.getResource resolves it from the classpath root
        // rather than this package. It returns null when the resource is absent.
        return WorkspaceTable.class.getResource(aName);
    }

    private void createWorkspaceActions() {
        fSaveAsAction = new SaveAsAction();
        fImportClipboardAction = new ImportClipboardAction();
        fImportFileAction = new ImportFileAction();
        fClearWorkspaceAction = new ClearWorkspaceAction();
        fSaveWorkspaceAction = new SaveWorkspaceAction();
        // Print and page setup are anonymous subclasses that delegate to print_2 and pageSetup, so
        // subclasses can override those methods to change the behaviour.
        fPrintAction = new AbstractPrintAction() {
            public void actionPerformed (ActionEvent actionEvent) {
                WorkspaceTable.this.print_2();
            }
        };
        // Only the print action is enabled explicitly here; the page setup action keeps whatever
        // state its base class gives it.
        fPrintAction.setEnabled(true);
        fPageSetupAction = new AbstractPageSetupAction() {
            public void actionPerformed (ActionEvent actionEvent) {
                WorkspaceTable.this.pageSetup();
            }
        };
        
        fSaveWorkspaceAction.setButtonOnlyIcon(new ImageIcon(getImageURL("/com/mathworks/mlwidgets/workspace/resources/variable_save.gif")));
        fImportFileAction.setButtonOnlyIcon(new ImageIcon(getImageURL("/com/mathworks/mlwidgets/workspace/resources/variable_load.gif")));
        
        registerWithInputAndActionMaps(fClearWorkspaceAction);
        registerWithInputAndActionMaps(fImportClipboardAction);
        // The clipboard import gets Shift+Insert as a second key binding, on top of the
        // accelerator its constructor sets.
        registerWithInputAndActionMaps(fImportClipboardAction, KeyStroke.getKeyStroke( KeyEvent.VK_INSERT, InputEvent.SHIFT_MASK));
        registerWithInputAndActionMaps(fImportFileAction);
        registerWithInputAndActionMaps(fSaveAsAction);
        registerWithInputAndActionMaps(fSaveWorkspaceAction);
        registerWithInputAndActionMaps(fPrintAction);
        // Must exist before any popup refresh, because refreshObjectSpecificPopup adds it after
        // the graphing actions.
        fMorePlotsAction = new MorePlotsAction();
    }

    private Frame getContainingFrame() {
        // getTopLevelAncestor returns null when the table is not in a window, and a dialog or
        // applet ancestor also yields null here.
        Container container = getTopLevelAncestor();
        if (container instanceof Frame)
            return (Frame)container;
        else
            return null;
    }
 
    /** For the specified array of indices in this table, return the corresponding
     *  variable's size */
    public String[] getVariableDims(int[] anIndexArray) {
        String tempArray[] = new String[anIndexArray.length];
        for (int i = 0; i < anIndexArray.length; i ++) {
            // Reads model column 2 and, unlike getVariableNames, does no null filtering, so the
            // result always has one entry per index.
            tempArray[i] = (String)getModel().getValueAt(anIndexArray[i], 2);
        }
        return tempArray;
    }

    /** For the specified array of indices in this table, return the corresponding
     *  variable's class */
    public String[] getVariableClasses(int[] anIndexArray) {
        String tempArray[] = new String[anIndexArray.length];
        for (int i = 0; i < anIndexArray.length; i ++) {
            // Reads model column 4 in the same way, with one entry per index.
            tempArray[i] = (String)getModel().getValueAt(anIndexArray[i], 4);
        }
        return tempArray;
    }

    /** @see IGraphableInfoProvider   */
    public String[] getGraphableNames() {
        // These getters read the selection at the moment they are called, not a stored copy.
        return getVariableNames(getSelectedRowsChron());
    }

    /** @see IGraphableInfoProvider  */
    public String[] getGraphableSizes() {
        return getVariableDims(getSelectedRowsChron());
    }

    /** @see IGraphableInfoProvider   */
    public String[] getGraphableClasses() {
        return getVariableClasses(getSelectedRowsChron());
    }

    /** @see IGraphableInfoProvider   */
    public Action getMorePlotsAction() {
        return fMorePlotsAction;
    }

    /** @see IGraphableInfoProvider; this table has no plot picker, so null   */
    public Action getPlotPickerAction() {
        return null;
    }


    /** @see IGraphableInfoProvider   */
    public void addGraphableSelectionListener(ListSelectionListener aLSL) {
        // Vector.add accepts duplicates, so a listener added twice is notified twice; remove drops
        // only the first match.
        fGraphicListener.add(aLSL);
    }


    /** @see IGraphableInfoProvider   */
    public void removeGraphableSelectionListener(ListSelectionListener aLSL) {
        fGraphicListener.remove(aLSL);
    }

    protected void print_2() {
        // The printer is fetched on first use and cached in fPrinter, which print_2 and pageSetup
        // share.
        if (fPrinter == null) fPrinter = WorkspacePrinter.getInstance();
        fPrinter.print(this);
    }
    
    protected void pageSetup() {
        if (fPrinter == null) fPrinter = WorkspacePrinter.getInstance();
        fPrinter.pageSetup();
    }


    /** Restart the whos query. Used to refresh the workspace. */
    public void refresh() {
        // Only starts the query; the table itself is not changed here.
        MatlabWorkspaceListener.startWhosQuery();
    }


    /** Set the format used to display values in the table's value column */
    public void setFormat(Format aFormat) {
        // Every call installs a new renderer that replaces the previous one, and repaints if the
        // value column is found.
        setValueColumnRenderer(new ItTableCellRenderer(aFormat));
    }
    
    /**
     * Formats each value with lFormat, then lets the enclosing table's default Object renderer
     * draw the result. This class only chooses the displayed value and the font.
     */
    class ItTableCellRenderer extends DefaultTableCellRenderer
    {
        private Format lFormat;
        
        ItTableCellRenderer(Format aFormat)
        {
            lFormat = aFormat;
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
        {
            Object newVal = SpreadsheetUtils.getFormattedObject(value, lFormat);
            // getDefaultRenderer belongs to the enclosing WorkspaceTable, not to the table
            // argument.
            TableCellRenderer renderer = getDefaultRenderer(Object.class);
            Component comp =  renderer.getTableCellRendererComponent(table, newVal, isSelected, hasFocus, row,  column);
            // Only String results that start with "<" are changed.
            if (newVal instanceof String && ((String)newVal).startsWith("<"))// placeholder values are shown in italics
            {
                Font font = comp.getFont();
                // Bold text stays bold and also becomes italic.
                if (!font.isBold())
                    comp.setFont(font.deriveFont(Font.ITALIC));
                else
                    comp.setFont(font.deriveFont(Font.ITALIC | Font.BOLD));
            }
            return comp;
        }
    }

    private final static String RESDIR = "/com/mathworks/mlwidgets/workspace/resources/";
    /**
     * One format shared by all instances, used for the renderer the constructor installs.
     */
    private final static Format DEFAULT_FORMAT = MatlabFormatFactory.getInstance(MatlabFormatFactory.VIEW, MatlabFormatFactory.SHORT, false);
    
    /**
     * Replaced by setDefaultAction and rebuilt in place on each settled selection change.
     */
    protected WorkspaceSelectionPopupMenu fPopup = null;
    /**
     * Filled lazily by MorePlotsAction the first time it runs.
     */
    protected PlotCatalog fMorePlotsDlg = null;
    private MJAbstractAction fSaveAsAction = null;
    private MJAbstractAction fImportClipboardAction = null;
    private MJAbstractAction fImportFileAction = null;
    private MJAbstractAction fClearWorkspaceAction = null;
    private MJAbstractAction fSaveWorkspaceAction = null;
    private MJAbstractAction fPrintAction = null;
    private MJAbstractAction fPageSetupAction = null;
    /**
     * Both arrays are replaced on each settled selection change and read by
     * refreshObjectSpecificPopup.
     */
    protected MJAbstractAction[] fGraphingActions = null;
    protected MJAbstractAction[] fObjectActions = null;
    protected MJAbstractAction fMorePlotsAction = null;
    private DropTargetListener fDropTargetListener = null;
    private Vector fGraphicListener = new Vector();  //listeners informed of changes to the graphable selection
    private WorkspacePrinter fPrinter;
    
    /**
     * Enabled only while at least one row is selected. The constructor calls valueChanged(null) to
     * set that state at once; the event argument is never read.
     */
    class SaveAsAction extends MJAbstractAction implements ListSelectionListener{
        public SaveAsAction() {
            super(WorkspaceResources.getBundle().getString("menu.saveAs"));
            setTip(WorkspaceResources.getBundle().getString("tip.saveAs"));
            setComponentName("WorkspaceSaveAs");
            getSelectionModel().addListSelectionListener(this);
            valueChanged(null);
        }

        public void actionPerformed(ActionEvent e) {
            saveAsSelection();
        }

        public void valueChanged(ListSelectionEvent e) {
            // getMinSelectionIndex returns -1 for an empty selection.
            setEnabled(getSelectionModel().getMinSelectionIndex() != -1);
        }
    }

    class ImportClipboardAction extends AbstractPasteAction {
        public ImportClipboardAction() {
            setComponentName("WorkspaceImportClipboard");
            // MENU_SHORTCUT_KEY_MASK is an inherited constant; Shift+Insert is bound separately in
            // createWorkspaceActions.
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, MENU_SHORTCUT_KEY_MASK));
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.importDataFromClipboard();
        }
    }

    class ImportFileAction extends AbstractOpenAction {
        public ImportFileAction() {
            // Removes any accelerator the base open action supplies.
            putValue(Action.ACCELERATOR_KEY, null);
            setComponentName("WorkspaceImportFile");
            setName(WorkspaceResources.getBundle().getString("menu.loadDataFile"));
            setTip(WorkspaceResources.getBundle().getString("tip.loadDataFile"));
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.importDataWithDialog(getContainingFrame());
        }
    }

    class ClearWorkspaceAction extends MJAbstractAction {
        public ClearWorkspaceAction() {
            super(WorkspaceResources.getBundle().getString("menu.clearWorkspace"),
                new ImageIcon(getImageURL("/com/mathworks/mlwidgets/workspace/resources/variable_delete.gif")));
            setTip(WorkspaceResources.getBundle().getString("tip.clearWorkspace"));
            setComponentName("WorkspaceClearWorkspace");
            // Starts enabled regardless of how many rows the table holds.
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.clearAllVariables(true, getContainingFrame());
        }

        public void valueChanged(ListSelectionEvent e) {
            setEnabled((getRowCount() != 0));
        }
    }

    class SaveWorkspaceAction extends AbstractSaveAction implements ListSelectionListener {
        public SaveWorkspaceAction() {
            setComponentName("WorkspaceSaveWorkspace");
            // The enabled state is recomputed from the current row count only when a selection
            // event arrives.
            getSelectionModel().addListSelectionListener(this);
            valueChanged(null);
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.saveAllVariables(getContainingFrame());
        }

        public void valueChanged(ListSelectionEvent e) {
            setEnabled((getRowCount() != 0));
        }
    }

    /** Opens the Plot Catalog dialog for the selected variables */
    class MorePlotsAction extends MJAbstractAction {
        public MorePlotsAction() {
            ResourceBundle bundle = WorkspaceResources.getBundle();
            setName(bundle.getString("menu.morePlots"));
            setTip(bundle.getString("tip.morePlots"));
        }


        public void actionPerformed(ActionEvent e) {
            // The dialog is fetched on first use and then reused.
            if (fMorePlotsDlg  == null) {
                fMorePlotsDlg = PlotCatalog.getInstance();
            }
            // Gets the current selection's names every time before it is shown.
            fMorePlotsDlg.setPlottedVars(getVariableNames(getSelectedRowsChron()));
            fMorePlotsDlg.show();
        }
    }
}
