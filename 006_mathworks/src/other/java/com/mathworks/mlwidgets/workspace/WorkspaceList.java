/*
 * A Swing list of workspace variables, built on RecordlistList, that adds its own save, import,
 * clear and plotting actions, a selection popup menu and a drop target. The constructor first
 * retitles and re-icons the inherited actions, then creates its own actions, builds the popup and
 * attaches a selection listener. Each finished selection change sends the selected names, sizes
 * and classes to GraphingActionFactory, rebuilds the popup from the returned actions and passes
 * the event on to registered graphable listeners. Names are read from the list model, sizes from
 * table column 2 and classes from column 4, always by the selected indices in chronological order.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.graphics.PlotCatalog;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.action.AbstractOpenAction;
import com.mathworks.mwswing.action.AbstractPasteAction;
import com.mathworks.mwswing.action.AbstractSaveAction;
import com.mathworks.widgets.recordlist.IRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistList;
import com.mathworks.widgets.recordlist.RecordlistTableModel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WorkspaceList extends RecordlistList
implements IWorkspaceActionProvider, IGraphableInfoProvider {

    /**
     * Directory prefix joined to icon file names before they are resolved through getImageURL.
     */
    private static final String RESDIR = "/com/mathworks/mlwidgets/workspace/resources/";

    protected WorkspaceSelectionPopupMenu fPopup = null;
    protected PlotCatalog fMorePlotsDlg = null;

    private MJAbstractAction fSaveAsAction = null;
    private MJAbstractAction fImportClipboardAction = null;
    private MJAbstractAction fImportFileAction = null;
    private MJAbstractAction fClearWorkspaceAction = null;
    private MJAbstractAction fSaveWorkspaceAction = null;

    /**
     * Null until the first finished selection event; refreshObjectSpecificPopup reads its length,
     * so it relies on SelListener having assigned it first.
     */
    protected MJAbstractAction[] fGraphingActions = null;
    /**
     * Starts empty, so the popup adds no object group; an entry named "-" becomes a separator
     * instead of a menu item.
     */
    protected MJAbstractAction[] fObjectActions = new MJAbstractAction[0];
    protected MJAbstractAction fMorePlotsAction = null;

    private DropTargetListener fDropTargetListener = null;

    private boolean fUsingGraphingActions;

    public WorkspaceList(IRecordlistModel rlm) {
		this(new RecordlistTableModel(rlm));
	}

	public WorkspaceList(RecordlistTableModel rltm) {
		super(rltm);
        fUsingGraphingActions = true;
        // The inherited creation, opening and deletion actions must already exist from the
        // superclass constructor before their tips and icons are replaced here.
        changePreexistingActions();
        // Actions are created before the popup is built and handed this list, so getAction already
        // returns them instead of null at that point.
        createWorkspaceActions();

        fPopup = new WorkspaceSelectionPopupMenu(this);
        fPopup.addSeparator();
        setSelectionPopupMenu(fPopup);  // use our own popup

        fDropTargetListener = new WorkspaceDnDListener(this, this);
        // The DropTarget constructor attaches itself to this component, so no reference to it
        // needs to be kept.
        new DropTarget(this, fDropTargetListener);

        this.addListSelectionListener(new SelListener());
	}
	
	/**
	 * Reinitializes the popup with the default actions and adds the individual
	 * graphing actions.
	 */
	protected void refreshObjectSpecificPopup() {
        // Returns early while no popup exists, for example if called before the constructor has
        // assigned fPopup.
        if (fPopup == null)
            return;
        
		// Clear out the current ones before adding new one.
        fPopup.reinitialize(this);
        
        // Graphing group: a separator, each graphing action, then More Plots; two graphing actions
        // add four entries in all.
        if (fGraphingActions.length > 0) {
            fPopup.addSeparator();
            for (int i = 0; i < fGraphingActions.length; i++)
            	fPopup.add(fGraphingActions[i]);
            fPopup.add(fMorePlotsAction);
        }

        if (fObjectActions.length > 0) {
            fPopup.addSeparator();
            for (int i = 0; i < fObjectActions.length; i++) {
            	MJAbstractAction a = fObjectActions[i];
                // For actions [A, "-", B] the popup gets A, a separator, B.
                if (a.getName().equals("-"))
                    fPopup.addSeparator();
                else
                    fPopup.add(a);
            }
        }
    }

    
    /**
     * Creates the plot catalog lazily on first use, then passes it the current selection's names
     * in chronological order before showing it.
     */
    class MorePlotsAction extends MJAbstractAction {
		public MorePlotsAction() {
			ResourceBundle res = WorkspaceResources.getBundle();
			setName(res.getString("menu.morePlots"));
			setTip(res.getString("menu.morePlots"));
		}
		
		public void actionPerformed(ActionEvent e) {
			if (fMorePlotsDlg == null)
				fMorePlotsDlg = PlotCatalog.getInstance();
			fMorePlotsDlg.setPlottedVars(getVariableNames(getSelectedIndicesInChronOrder()));
            fMorePlotsDlg.show();
		}
	}

	/** Return an action */
    public MJAbstractAction getAction(int actionId) {
        // The superclass is asked first, so its ids take precedence; the local ids 100 to 210 are
        // consulted only when it returns null, and any other id yields null.
        MJAbstractAction action = super.getAction(actionId);
        if (action == null)     // in case super doesn't understand it
            switch(actionId) {
                case 100:
                    action = fSaveAsAction;
                    break;
                case 110:
                    action = fImportFileAction;
                    break;
                case 120:
                    action = fSaveWorkspaceAction;
                    break;
                case 200:
                    action = fImportClipboardAction;
                    break;
                case 210:
                    action = fClearWorkspaceAction;
                    break;
                default:
                    break;
            }
        return action;
    }

    //----------------------------------------------------------------------
    public DropTargetListener getDropTargetListener() {
        return fDropTargetListener;
    }

    /**
     * "Save As" for selected.  Note: we use "get selected" methods from array.
     */
    void saveAsSelection() {
        String[] vars;
        vars = getVariableNames(getSelectedIndicesInChronOrder());

        // The frame is null when the top-level ancestor is not a Frame.
        WorkspaceCommands.saveVariables(vars, getContainingFrame());
    }

    /**
     * Helper function to return the names of variables indicated by a
     * collection of indices.
     * @param selections   Array of int indicating selections (array indices)
     * @return             String[] of variable names (from the recordlist model's
     *                     rows as plain strings)
     */
    public String[] getVariableNames(int[] selections) {
        ListModel vals = getModel();
        // An empty selection gives an empty array; each element is cast to String, so a non-String
        // model element throws ClassCastException.
        String[] rv = new String[selections.length];
        for (int i = 0; i < selections.length; i++)
            rv[i] = (String)vals.getElementAt(selections[i]);
        return rv;
    }

    // ----------------------------------------------------------------------
    // Revisions to built-in actions
    // ----------------------------------------------------------------------
    private void changePreexistingActions() {
        fCreationAction.setTip(WorkspaceResources.getBundle().getString("tip.newVariable"));
        fCreationAction.setButtonOnlyIcon(
            new ImageIcon(getImageURL("/com/mathworks/mlwidgets/workspace/resources/variable_new.gif")));
        fOpeningAction.setButtonOnlyIcon(
            new ImageIcon(getImageURL("/com/mathworks/mlwidgets/workspace/resources/variable_open.gif")));
        fDeletionAction.setButtonOnlyIcon(
            new ImageIcon(getImageURL("/com/mathworks/mlwidgets/workspace/resources/variable_delete.gif")));
    }

    // ---------------------------------------------------------------------------
    // Module-specific things
    // ---------------------------------------------------------------------------

    private URL getImageURL(String resFileName) {
        // Absolute resource paths are looked up through WorkspaceTable's class; Class.getResource
        // returns null when the file is absent.
        return WorkspaceTable.class.getResource(resFileName);
    }

    private void createWorkspaceActions() {
        fSaveAsAction = new SaveAsAction();
        fImportClipboardAction = new ImportClipboardAction();
        fImportFileAction = new ImportFileAction();
        fClearWorkspaceAction = new ClearWorkspaceAction();
        fSaveWorkspaceAction = new SaveWorkspaceAction();

        fSaveWorkspaceAction.setButtonOnlyIcon(new ImageIcon(
            getImageURL(RESDIR+"variable_save.gif")));
        fImportFileAction.setButtonOnlyIcon(new ImageIcon(
            getImageURL(RESDIR+"variable_load.gif")));

        // Configure the new actions to use the current input/action maps
        registerWithInputAndActionMaps(fClearWorkspaceAction);
        registerWithInputAndActionMaps(fImportClipboardAction);
        // Clipboard import is registered a second time, with an explicit Shift+Insert key stroke,
        // in addition to the plain registration above.
        registerWithInputAndActionMaps(fImportClipboardAction,
                                       KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_MASK));
        registerWithInputAndActionMaps(fImportFileAction);
        registerWithInputAndActionMaps(fSaveAsAction);
        registerWithInputAndActionMaps(fSaveWorkspaceAction);

        // More Plots is not registered in the input and action maps; it is reached through the
        // popup and getMorePlotsAction.
        fMorePlotsAction = new MorePlotsAction();
    }

    /**
     * Returns null when the list has no top-level ancestor or the ancestor is some other
     * container, such as a dialog.
     */
    private Frame getContainingFrame() {
        Container ta = getTopLevelAncestor();
        if (ta instanceof Frame)
            return (Frame)ta;
        return null;
    }

    // ----------------------------------------------------------------------
    // Popup menu
    // ----------------------------------------------------------------------

    class SaveAsAction extends MJAbstractAction implements ListSelectionListener {
        public SaveAsAction() {
            super(WorkspaceResources.getBundle().getString("menu.saveAs"));
            setTip(WorkspaceResources.getBundle().getString("tip.saveAs"));
            setComponentName("WorkspaceSaveAs");
            addListSelectionListener(this);
            // The event argument is ignored, so null is accepted here to set the initial enabled
            // state.
            valueChanged(null);     // initializes enable, etc.
        }
        public void actionPerformed(ActionEvent e) {
            saveAsSelection();
        }
        public void valueChanged(ListSelectionEvent e) {
            // getMinSelectionIndex returns -1 for an empty selection, so the action is enabled
            // only while at least one row is selected.
            boolean state = (getMinSelectionIndex() != -1);
            setEnabled(state);
        }
    }

    
    class ImportClipboardAction extends AbstractPasteAction {
        public ImportClipboardAction() {
            setComponentName("WorkspaceImportClipboard");
            setAccelerator(KeyStroke.getKeyStroke(
                               KeyEvent.VK_V, MENU_SHORTCUT_KEY_MASK));
            setEnabled(true);
        }
        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.importDataFromClipboard();
        }
    }

    class ImportFileAction extends AbstractOpenAction {
        public ImportFileAction() {
            // Clears the accelerator inherited from the open action, so loading a data file does
            // not take the Open shortcut.
            putValue(ImportFileAction.ACCELERATOR_KEY, null);
            setComponentName("WorkspaceImportFile");
            ResourceBundle res = WorkspaceResources.getBundle();
            setName(res.getString("menu.loadDataFile")); // instead of "open"
            setTip(res.getString("tip.loadDataFile"));
        }
        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.importDataWithDialog(getContainingFrame());
        }
    }

    class ClearWorkspaceAction extends MJAbstractAction {
        public ClearWorkspaceAction() {
            // Uses the same delete icon as the inherited deletion action.
            super(WorkspaceResources.getBundle().getString("menu.clearWorkspace"),
                  new ImageIcon(getImageURL("/com/mathworks/mlwidgets/workspace/resources/variable_delete.gif")));
            setTip(WorkspaceResources.getBundle().getString("tip.clearWorkspace"));
            setComponentName("WorkspaceClearWorkspace");
            setEnabled(true);
        }
        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.clearAllVariables(true, getContainingFrame());
        }
        public void valueChanged(ListSelectionEvent e) {
            boolean state = (getRowCount() != 0);
            setEnabled(state);
        }
    }

    /**
     * Action class implements the disposition of the whole workspace
     */
    class SaveWorkspaceAction extends AbstractSaveAction implements ListSelectionListener {
        public SaveWorkspaceAction() {
            setComponentName("WorkspaceSaveWorkspace");
            addListSelectionListener(this);
            // Enabled only while the list has rows; this is re-evaluated whenever a selection
            // event arrives, not on row changes alone.
            valueChanged(null);     // initializes enable, etc.
        }
        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.saveAllVariables(getContainingFrame());
        }
        public void valueChanged(ListSelectionEvent e) {
            boolean state = (getRowCount() != 0);
            setEnabled(state);
        }
    }
    
    //----------------------------------------------------------------------
    // Helpers to grab other kinds of selected variables
    //----------------------------------------------------------------------
    private String[] getVariableDims(int[] selections) {
        // Selected list indices are used directly as table-model rows, with column 2 holding the
        // size string for each variable.
        String[] rv = new String[selections.length];
        for (int i = 0; i < selections.length; i++)
            rv[i] = (String)fRLTM.getValueAt(selections[i], 2);
        return rv;
    }

    private String[] getVariableClasses(int[] selections) {
        String[] rv = new String[selections.length];
        for (int i = 0; i < selections.length; i++)
            rv[i] = (String)fRLTM.getValueAt(selections[i], 4);
        return rv;
    }

    // -----------------------------------------------------------------------
    // Interface to plotting utilities
    // -----------------------------------------------------------------------
    public String[] getGraphableNames() {
        // The three graphable getters return parallel arrays, with index i describing the same
        // selected variable in each.
        return getVariableNames(getSelectedIndicesInChronOrder());
    }
    public String[] getGraphableSizes() {
        return getVariableDims(getSelectedIndicesInChronOrder());
    }
    public String[] getGraphableClasses() {
        return getVariableClasses(getSelectedIndicesInChronOrder());
    }
    public Action getMorePlotsAction() {
        return fMorePlotsAction;
    }

    /**
     * Adding the same listener twice makes it notified twice; remove drops one occurrence.
     */
    private Vector fGraphicListener = new Vector();
    public void addGraphableSelectionListener(ListSelectionListener listener) {
        fGraphicListener.add(listener);
    }
    public void removeGraphableSelectionListener(ListSelectionListener listener) {
        fGraphicListener.remove(listener);
    }

    class SelListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // Intermediate events from a selection still being dragged are skipped, so actions and
            // popup are rebuilt once per finished change.
            if (! e.getValueIsAdjusting()) {    // when finished with changes
                int[] selections = getSelectedIndicesInChronOrder();

                // Names, sizes and classes are computed from one snapshot of the selection, so the
                // three arrays stay aligned.
                fGraphingActions = GraphingActionFactory.getGraphingActions(
                    getVariableNames(selections),
                    getVariableDims(selections),
                    getVariableClasses(selections),
                    false
                );

                // The popup is rebuilt only after fGraphingActions is replaced, because
                // refreshObjectSpecificPopup reads that field.
                refreshObjectSpecificPopup();

                if (fGraphicListener != null) {
                    // Each graphable listener receives the same event in the order it was added,
                    // after the popup has been refreshed.
                    for (int cnt = 0; cnt < fGraphicListener.size(); cnt++) {
                        ((ListSelectionListener)
                         fGraphicListener.elementAt(cnt)).valueChanged(e);
                    }
                }
            }
        }
    }
}
