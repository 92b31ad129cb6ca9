/*
 * Shows workspace variables in a record-list table and attaches the actions a user runs on them:
 * save selection or all, import from file or clipboard, clear, print, page setup and plotting. The
 * constructor restyles the superclass actions, creates the workspace actions, installs a
 * value-column renderer, sets the selection popup and registers a drop target, in that order. Each
 * finished selection change reads the names, sizes (column 2) and classes (column 4) of the
 * selected rows. From these it rebuilds the graphing and class-specific actions, refills the popup
 * and forwards the event to registered graphable-selection listeners.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.array.MatlabFormatFactory;
import com.mathworks.mlwidgets.graphics.PlotCatalog;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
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
import javax.swing.table.TableColumn;

/**
  *
  * WorkspaceTable: sub-class of RecordListTable To be used to display a symbol table to the Matlab IDE
  */
public class WorkspaceTable extends RecordlistTable
        implements IWorkspaceActionProvider, IGraphableInfoProvider {

    /**
     * Classpath prefix joined with the gif file names and resolved against this class by
     * getImageURL.
     */
    private static final String RESDIR = "/com/mathworks/mlwidgets/workspace/resources/"; //$NON-NLS-1$
    /**
     * Formatter shared by the value-column renderer until setFormat installs a renderer with
     * another format.
     */
    private static final Format DEFAULT_FORMAT = MatlabFormatFactory.getInstance(MatlabFormatFactory.VIEW, MatlabFormatFactory.SHORT, false);

    /**
     * Plot catalog dialog, fetched on the first More Plots action and reused for later ones.
     */
    protected PlotCatalog fMorePlotsDlg = null;

    /**
     * These actions are built once by createWorkspaceActions during construction and handed out by
     * getAction for ids the superclass does not resolve.
     */
    private MJAbstractAction fSaveAsAction = null;
    private MJAbstractAction fImportClipboardAction = null;
    private MJAbstractAction fImportFileAction = null;
    private MJAbstractAction fClearWorkspaceAction = null;
    private MJAbstractAction fSaveWorkspaceAction = null;
    private MJAbstractAction fPageSetupAction = null;
    private MJAbstractAction fPrintAction = null;

    /**
     * Replaced on each finished selection change in valueChanged; null until then, so
     * refreshObjectSpecificPopup, which reads their lengths, must run after valueChanged has
     * assigned them.
     */
    protected MJAbstractAction[] fGraphingActions = null;
    protected MJAbstractAction[] fObjectActions = null;
    /**
     * Appended after the graphing actions in the popup, and exposed through getMorePlotsAction.
     */
    protected MJAbstractAction fMorePlotsAction = null;

    /**
     * Kept so getDropTargetListener can hand the same listener to other components.
     */
    private DropTargetListener fDropTargetListener = null;

    /**
     * Entries are stored untyped and cast to ListSelectionListener when valueChanged forwards a
     * finished selection event.
     */
    private Vector fGraphicListener = new Vector();

    /**
     * Printer instance, fetched by whichever of printCustom or pageSetup runs first.
     */
    private WorkspacePrinter fPrinter;

    /**
     * Wraps the record-list model in a table model and passes a null id.
     */
    public WorkspaceTable(IRecordlistModel imodel) {
        this(new RecordlistTableModel(imodel));
    }

    public WorkspaceTable(IRecordlistModel imodel, String id) {
        this(new RecordlistTableModel(imodel), id);
    }

    public WorkspaceTable(RecordlistTableModel model) {
        this(model, null);
    }

    /**
     * Superclass actions are restyled before the workspace actions exist, and the popup menu is
     * built only after both groups are in place.
     */
    public WorkspaceTable(RecordlistTableModel model, String id) {
        super(model, id);
        changePreexistingActions();

        createWorkspaceActions();

        // This is a Table specific formatter. Its used only for the cell rendering in
        // this workspace table.
        setValueColumnRenderer(new ItTableCellRenderer(DEFAULT_FORMAT));

        WorkspaceSelectionPopupMenu wrksppm = new WorkspaceSelectionPopupMenu(this);
        wrksppm.addSeparator();
        this.setSelectionPopupMenu(wrksppm);

        // Drag and Drop setup
        fDropTargetListener = new WorkspaceDnDListener(this,this);
        // The DropTarget constructor installs itself on this component, so the new object need not
        // be stored.
        new DropTarget(this, fDropTargetListener);
        this.enableDragHandling(true);
    }

    /**
     * Sets the renderer for the "Value" column to the specified
     * renderer. This will not effect in any other table in the
     * system
     **/
    private void setValueColumnRenderer(ItTableCellRenderer renderer) {
        // The value column is found by its localized header text; if no column has that header,
        // getColumn throws and the catch leaves the current renderer unchanged.
        try {
            ResourceBundle rb = WorkspaceResources.getBundle();

            TableColumn valCol = getColumn(rb.getString("fieldname.value")); //$NON-NLS-1$
            valCol.setCellRenderer(renderer);
            repaint();
        } catch (Exception ee) {
        }
    }

    /**
     * Resets the popup, then adds a graphing group ending with More Plots and a class-action
     * group, each group preceded by a separator and skipped when empty. A class action named "-"
     * becomes a separator, so actions [A, "-", B] appear as A, separator, B.
     */
    protected void refreshObjectSpecificPopup() {
        MJPopupMenu rptm = getSelectionPopupMenu();
        if (rptm != null && rptm instanceof WorkspaceSelectionPopupMenu) {

            WorkspaceSelectionPopupMenu wptm = (WorkspaceSelectionPopupMenu) rptm;
            wptm.reinitialize(this);

            if(fGraphingActions.length > 0) {
                wptm.addSeparator();

                for (int i = 0; i < fGraphingActions.length; i++)
                    wptm.add(fGraphingActions[i]);

                wptm.add(fMorePlotsAction);
            }

            if(fObjectActions.length > 0) {
                wptm.addSeparator();

                for (int i = 0; i < fObjectActions.length; i++) {
                    MJAbstractAction action = fObjectActions[i];
                    if (action.getName().equals("-")) //$NON-NLS-1$
                        wptm.addSeparator();
                    else
                        wptm.add(action);
                }
            }
        }
    }

    /**
     * A fresh popup replaces the old one, as in the constructor; the graphing and class entries
     * are added again only on the next finished selection change.
     */
    public void setDefaultAction(MJAbstractAction action) {
        super.setDefaultAction(action);
        WorkspaceSelectionPopupMenu wrksppm = new WorkspaceSelectionPopupMenu(this);
        wrksppm.addSeparator();
        this.setSelectionPopupMenu(wrksppm);
    }

    /**
     * Acts only when getValueIsAdjusting is false, so a drag across several rows rebuilds the
     * actions once when it ends rather than for every intermediate row.
     */
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        if(!e.getValueIsAdjusting()) {
            int[] rows  = getSelectedRowsChron();
            // Names, sizes and classes are read for the same row array, so index i of each array
            // describes the same variable.
            fGraphingActions = GraphingActionFactory.getGraphingActions(getVariableNames(rows), 
                                                                        getVariableDims(rows),
                                                                        getVariableClasses(rows),
                                                                        false);
            fObjectActions = MatlabClassActionFactory.getClassActions(getVariableNames(rows), 
                                                                      getVariableClasses(rows));
            refreshObjectSpecificPopup();

            // If other object(s) are interested, notify them
            if (fGraphicListener != null) {
                for (int i = 0; i < fGraphicListener.size(); i++)
                    ((ListSelectionListener) fGraphicListener.elementAt(i)).valueChanged(e);
            }
        }
    }


    class MorePlotsAction extends MJAbstractAction {
        public MorePlotsAction() {
            ResourceBundle msgProps = WorkspaceResources.getBundle();
            setName(msgProps.getString("menu.morePlots")); //$NON-NLS-1$
            setTip(msgProps.getString("tip.morePlots")); //$NON-NLS-1$
        }

        /**
         * The dialog is fetched once, then given the names of the current selection each time
         * before being shown.
         */
        public void actionPerformed(ActionEvent e) {
            if (fMorePlotsDlg == null) {
                fMorePlotsDlg = PlotCatalog.getInstance();
            }
            fMorePlotsDlg.setPlottedVars(getVariableNames(getSelectedRowsChron()));
            fMorePlotsDlg.show();
        }
    }

    /**
     * The superclass is asked first; only when it returns null does the switch map ids 100 save
     * as, 110 import file, 120 save workspace, 130 page setup, 140 print, 200 import clipboard and
     * 210 clear workspace. Any other id stays null.
     */
    public MJAbstractAction getAction(int actionName) {
        MJAbstractAction action = super.getAction(actionName);

        if (action == null) switch (actionName) {
            case 110: {
                action = (MJAbstractAction) fImportFileAction;
                break;
            }
            case 100: {
                action = (MJAbstractAction) fSaveAsAction;
                break;
            }
            case 200: {
                action = (MJAbstractAction) fImportClipboardAction;
                break;
            }
            case 210: {
                action = (MJAbstractAction) fClearWorkspaceAction;
                break;
            }
            case 120: {
                action = (MJAbstractAction) fSaveWorkspaceAction;
                break;
            }
            case 130: {
                action = (MJAbstractAction) fPageSetupAction;
                break;
            }
            case 140: {
                action = (MJAbstractAction) fPrintAction;
                break;
            }
        }
        return action;
    }

    public DropTargetListener getDropTargetListener() {
        return fDropTargetListener;
    }

    /**
     * The frame passed on is null when the table is not inside a Frame.
     */
    void saveAsSelection() {
        WorkspaceCommands.saveVariables(getVariableNames(getSelectedRowsChron()), 
                getContainingFrame());
    }

    /**
     * Only the first selected name is used; with an empty selection nothing happens.
     */
    private void openTSToolSelection() {
        String[] selectedVariableNames = getVariableNames(getSelectedRowsChron());

        if (selectedVariableNames.length > 0) {
            WorkspaceCommands.openVariableInTSTool(selectedVariableNames[0], 
                    getContainingFrame());
        }
    }

    /**
     * Reads the primary field of each given row. Only the first entry is checked for null: rows
     * [3, 5] with no name at row 3 return an empty array, even if row 5 has a name.
     */
    public String[] getVariableNames(int[] varIdices) {
        String[] varNames = new String[varIdices.length];
        for (int i = 0; i < varIdices.length; i++)
            varNames[i] = (String)getModel().getValueAt(varIdices[i], getPrimaryFieldIndex());

        if(varNames.length > 0 && varNames[0] == null) {
            return new String[0];
        } else {
            return varNames;
        }
    }

    /**
     * Each superclass action is changed only when it exists, and only the creation action also
     * gets a new tip.
     */
    private void changePreexistingActions() {
        if (fCreationAction != null) {
            fCreationAction.setTip(WorkspaceResources.getBundle().getString("tip.newVariable")); //$NON-NLS-1$
            fCreationAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR + "variable_new.gif"))); //$NON-NLS-1$
        }

        if (fOpeningAction != null)
            fOpeningAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR + "variable_open.gif"))); //$NON-NLS-1$
        if (fDeletionAction != null)
            fDeletionAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR + "variable_delete.gif"))); //$NON-NLS-1$
    }

    /**
     * Offers the time-series tool only when exactly one variable is selected and its class, read
     * from column 4, is a timeseries type; otherwise the array is empty.
     */
    MJAbstractAction[] getAdditionalOpeningActions() {
        MJAbstractAction[] contributedActions = new MJAbstractAction[0];

        String [] selectedClassNames = getGraphableClasses();

        if ((selectedClassNames.length == 1) && WorkspaceCommands.isTimeseriesType(selectedClassNames[0])) {

            contributedActions = new MJAbstractAction [] {
                new OpenTsToolAction()
            };
        }
        return contributedActions;
    }

    private URL getImageURL(String resourcePath) {
        return WorkspaceTable.class.getResource(resourcePath);
    }

    /**
     * Print and page setup delegate to printCustom and pageSetup. Page setup and More Plots are
     * not registered with the input and action maps, while the other actions are.
     */
    private void createWorkspaceActions() {
        fSaveAsAction = new SaveAsAction();
        fImportClipboardAction = new ImportClipboardAction();
        fImportFileAction = new ImportFileAction();
        fClearWorkspaceAction = new ClearWorkspaceAction();
        fSaveWorkspaceAction = new SaveWorkspaceAction();

         fPrintAction = new AbstractPrintAction() {
             public void actionPerformed(ActionEvent arg0) {
                 printCustom();

             }
         };
         fPrintAction.setEnabled(true);

		 fPageSetupAction = new AbstractPageSetupAction() {
		 	public void actionPerformed(ActionEvent arg0) {
		 		pageSetup();	
		 	}
		 };
        fSaveWorkspaceAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR + "variable_save.gif"))); //$NON-NLS-1$
        fImportFileAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR + "variable_load.gif"))); //$NON-NLS-1$

        registerWithInputAndActionMaps(fClearWorkspaceAction);
        registerWithInputAndActionMaps(fImportClipboardAction);
        // Second registration, giving clipboard import Shift+Insert as well as its default
        // binding.
        registerWithInputAndActionMaps(fImportClipboardAction, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.SHIFT_MASK));
        registerWithInputAndActionMaps(fImportFileAction);
        registerWithInputAndActionMaps(fSaveAsAction);
        registerWithInputAndActionMaps(fSaveWorkspaceAction);
        registerWithInputAndActionMaps(fPrintAction);

        fMorePlotsAction = new MorePlotsAction();
    }

    /**
     * Yields null when the top-level ancestor is not a Frame, such as a dialog, or when the table
     * has no ancestor yet; the commands then receive a null parent.
     */
    private Frame getContainingFrame() {
        Container topLevelAncestor = getTopLevelAncestor();

        return topLevelAncestor instanceof Frame ? (Frame) topLevelAncestor
                : null;
    }

    /**
     * Enabled exactly when at least one row is selected. The constructor calls valueChanged(null)
     * to set the first state, which works because the body never reads the event.
     */
    class SaveAsAction extends MJAbstractAction implements ListSelectionListener {

        public SaveAsAction() {
            super(WorkspaceResources.getBundle().getString("menu.saveAs")); //$NON-NLS-1$
            setTip(WorkspaceResources.getBundle().getString("tip.saveAs")); //$NON-NLS-1$
            super.setComponentName("WorkspaceSaveAs"); //$NON-NLS-1$
            // Registered on the enclosing table's selection model, so the enabled state follows
            // every later selection change.
            getSelectionModel().addListSelectionListener(this);
            valueChanged(null);// Initialize the state
        }

        public void actionPerformed(ActionEvent e) {
            saveAsSelection();
        }

        public void valueChanged(ListSelectionEvent e) {
            setEnabled(WorkspaceTable.this.getSelectionModel()
                    .getMinSelectionIndex() != -1);
        }
    }

    /**
     * Imports clipboard data with the menu-shortcut+V accelerator and stays enabled regardless of
     * selection.
     */
    class ImportClipboardAction extends AbstractPasteAction {

        public ImportClipboardAction() {
            super.setComponentName("WorkspaceImportClipboard"); //$NON-NLS-1$
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, MENU_SHORTCUT_KEY_MASK));
            super.setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.importDataFromClipboard();
        }
    }

    class ImportFileAction extends AbstractOpenAction {

        public ImportFileAction() {
            // Clear the default Open accelerator set by the superclass.
            putValue(Action.ACCELERATOR_KEY, null);
            super.setComponentName("WorkspaceImportFile"); //$NON-NLS-1$
            super.setName(WorkspaceResources.getBundle().getString("menu.loadDataFile")); //$NON-NLS-1$		
            super.setTip(WorkspaceResources.getBundle().getString("tip.loadDataFile")); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.importDataWithDialog(getContainingFrame());
        }
    }

    /**
     * Clears all variables, passing true and the containing frame to clearAllVariables, and starts
     * enabled.
     */
    class ClearWorkspaceAction extends MJAbstractAction {

        public ClearWorkspaceAction() {
            super(WorkspaceResources.getBundle().getString("menu.clearWorkspace"), new ImageIcon(getImageURL(RESDIR + "variable_delete.gif"))); //$NON-NLS-1$ //$NON-NLS-2$			
            setTip(WorkspaceResources.getBundle().getString("tip.clearWorkspace")); //$NON-NLS-1$
            super.setComponentName("WorkspaceClearWorkspace"); //$NON-NLS-1$
            super.setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.clearAllVariables(true, getContainingFrame());
        }

        public void valueChanged(ListSelectionEvent e) {
            setEnabled(WorkspaceTable.this.getRowCount() != 0);

        }
    }

    /**
     * Saves every variable, not just the selection. It is enabled when the table has any rows,
     * recomputed on each selection change and once at construction.
     */
    class SaveWorkspaceAction extends AbstractSaveAction implements ListSelectionListener {
        public SaveWorkspaceAction() {
            super.setComponentName("WorkspaceSaveWorkspace"); //$NON-NLS-1$
            getSelectionModel().addListSelectionListener(this);
            valueChanged(null); // Initialize the state
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.saveAllVariables(getContainingFrame());
        }

        public void valueChanged(ListSelectionEvent e) {
            setEnabled(WorkspaceTable.this.getRowCount() != 0);
        }
    }

    /**
     * Opens the time-series tool on the first selected variable; it is offered only through
     * getAdditionalOpeningActions.
     */
    class OpenTsToolAction extends MJAbstractAction {

        public OpenTsToolAction() {
            super(WorkspaceResources.getBundle().
                    getString("menu.OpenTSTool")); //$NON-NLS-1$
            setTip(WorkspaceResources.getBundle().
                    getString("tip.OpenTSTool")); //$NON-NLS-1$

            super.setComponentName("WorkspaceOpenTSTool"); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e) {
            openTSToolSelection();
        }
    }

    /**
     * Sizes come from column 2 and classes from column 4, fixed positions. Unlike getVariableNames
     * there is no null check, so the result length equals the number of rows given.
     */
    public String[] getVariableDims(int[] varIdices) {
        String[] varDims = new String[varIdices.length];
        for (int i = 0; i < varIdices.length; i++) {
            varDims[i] = (String)getModel().getValueAt(varIdices[i], 2);
        }
        return varDims;
    }
    public String[] getVariableClasses(int[] varIdices) {
        String[] varClasses = new String[varIdices.length];
        for (int i = 0; i < varIdices.length; i++) {
            varClasses[i] = (String)getModel().getValueAt(varIdices[i], 4);
        }
        return varClasses;
    }

    /**
     * These getters answer IGraphableInfoProvider from the current selection in the same row order
     * as valueChanged uses.
     */
    public String[] getGraphableNames() {
        return getVariableNames(getSelectedRowsChron());
    }
    public String[] getGraphableSizes() {
        return getVariableDims(getSelectedRowsChron());
    }
    public String[] getGraphableClasses() {
        return getVariableClasses(getSelectedRowsChron());
    }

    public Action getMorePlotsAction() {
        return fMorePlotsAction;
    }

    /**
     * Vector.add keeps duplicates, so a listener added twice is called twice; remove drops only
     * its first occurrence.
     */
    public void addGraphableSelectionListener(ListSelectionListener listener) {
        fGraphicListener.add(listener);
    }
    public void removeGraphableSelectionListener(ListSelectionListener listener) {
        fGraphicListener.remove(listener);
    }

    /**
     * Formats the raw value with the stored Format, lets the table's default Object renderer build
     * the component, then italicizes text starting with "<", keeping bold if the font already had
     * it. For example "<...>" drawn in a bold font becomes bold italic.
     */
    class ItTableCellRenderer extends DefaultTableCellRenderer {
        private Format lFormat;
        ItTableCellRenderer(Format f) {
            lFormat = f;
        }
        public Component getTableCellRendererComponent(
       	        JTable table,
	        Object value,
	        boolean isSelected,
	        boolean hasFocus,
	        int row,
	        int column){

	        // Create a formatted version of the value
           value=SpreadsheetUtils.getFormattedObject(value,lFormat);

           Component c=WorkspaceTable.this.
           
           getDefaultRenderer(Object.class).
           
           getTableCellRendererComponent(table,
                         value,
                         isSelected,
                         hasFocus,
                         row,
                         column);

           if(value instanceof String) {
               if(((String)value).startsWith("<")) {
                   Font font=c.getFont();
                   if(!font.isBold()) {
                       c.setFont(font.deriveFont(Font.ITALIC));
                   }
                   else {
                       c.setFont(font.deriveFont(
                           Font.ITALIC|Font.BOLD));
                   }
               }
           }

           return c;
        }
    }
    
    /**
     * The printer is fetched on first use and then prints this table.
     */
    protected void printCustom() {
    	if(fPrinter == null){
    		fPrinter = WorkspacePrinter.getInstance();
    	}   	
    	fPrinter.print(this);    	
	}
    
    /**
     * Shares the printer field with printCustom, so whichever runs first fetches it for both.
     */
    protected void pageSetup(){
    	if(fPrinter == null){
    		fPrinter = WorkspacePrinter.getInstance();
    	}
    	fPrinter.pageSetup();
    }

	/**
	 * Does not change the table itself; it only starts a whos query through
	 * MatlabWorkspaceListener.
	 */
	public void refresh(){
	    MatlabWorkspaceListener.startWhosQuery();
	}		
	
    /**
     * Installs a new renderer through the same header lookup as the constructor, so if the value
     * column is not found the old renderer stays.
     */
    public void setFormat(Format f){
        setValueColumnRenderer(new ItTableCellRenderer(f));
    }
}
