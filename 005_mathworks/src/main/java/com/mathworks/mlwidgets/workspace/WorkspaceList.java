/*
 * Shows workspace variables as a record list and adds workspace commands, a selection popup and
 * drag and drop of variables. Each time the selection settles, SelListener rebuilds the graphing
 * actions for the selected variables, refills the popup and then forwards the event to the
 * registered graphable listeners. Selected rows are always read in chronological selection order:
 * names come from the list model, sizes from table column 2 and classes from column 4. The
 * constructor creates the actions first, then the popup, then drag and drop, and adds the
 * selection listener last.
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

/**
 * Workspace list component which allows actions (menu & toolbar) to be
 * dynamically modified based on the selected variables.
 */
public class WorkspaceList extends RecordlistList implements IWorkspaceActionProvider, IGraphableInfoProvider {
    /**
     * Absolute resource path prefix; getImageURL resolves it against the WorkspaceTable class, so
     * the leading slash makes lookups independent of that class's package.
     */
    private static final String RESDIR = "/com/mathworks/mlwidgets/workspace/resources/";

    protected WorkspaceSelectionPopupMenu	fPopup = null;
    protected PlotCatalog fMorePlotsDlg = null;

    private MJAbstractAction fSaveAsAction = null;
    private MJAbstractAction fImportClipboardAction = null;
    private MJAbstractAction fImportFileAction = null;
    private MJAbstractAction fClearWorkspaceAction = null;
    private MJAbstractAction fSaveWorkspaceAction = null;

    /**
     * Assigned by SelListener before it calls refreshObjectSpecificPopup, which reads this array's
     * length.
     */
    protected MJAbstractAction [] fGraphingActions = null;  // Recreated on every selection change
    /**
     * Not assigned in this class; refreshObjectSpecificPopup skips it while null, and entries
     * named "-" become separators.
     */
    protected MJAbstractAction [] fObjectActions = null;
    protected MJAbstractAction fMorePlotsAction = null;

    /**
     * Kept so getDropTargetListener can hand it out; the same object also recognizes drag gestures
     * started on this list.
     */
    private DropTargetListener fDropTargetListener = null;
    private boolean fUsingGraphingActions;

    /**
     * Holds ListSelectionListener objects; they are told of a selection change only after the
     * graphing actions and popup are rebuilt.
     */
    private Vector fGraphicListener = new Vector();

    /**
     * Create a WorkspaceList for the given record list model.
     */
    public WorkspaceList(IRecordlistModel model) {
        // Wraps the record model in a table model, then delegates to the table-model constructor.
        this(new RecordlistTableModel(model));
    }

    /**
     * Create a WorkspaceList that uses the given table model.
     */
    public WorkspaceList(RecordlistTableModel model) {
        // The DnD listener gets this list both as its component and as its IGraphableInfoProvider,
        // so a drag carries the names of the current selection.
        super(model);
        // We enable & disable, but no real need to "hide" them 
        fUsingGraphingActions = true;
        
        // Change some actions to have names and actual icons
        changePreexistingActions();
        // Create all new actions
        createWorkspaceActions();
        
        // Create Popup
        fPopup = new WorkspaceSelectionPopupMenu(this);
        // We always have structural actions here
        fPopup.addSeparator();
        // Assign popup....
        setSelectionPopupMenu(fPopup);
        // Set up drag and drop
        fDropTargetListener = new WorkspaceDnDListener(this, this); 
        // Constructing the DropTarget attaches it to this component, so drops of file lists reach
        // the listener without keeping a reference here.
        new DropTarget(this, fDropTargetListener);

        // Added last, after the popup exists, so the first selection event can refill it.
        addListSelectionListener(new SelListener());
    }

    protected void refreshObjectSpecificPopup() {
        // Returns quietly when the popup has not been created yet.
        if (fPopup == null)
            return;

        // The popup is rebuilt from its base items, then the graphing group and object group are
        // appended, each after its own separator.
        fPopup.reinitialize(this);

        if (fGraphingActions.length > 0) {
            fPopup.addSeparator();
            for (int i = 0; i < fGraphingActions.length; i++)
                fPopup.add(fGraphingActions[i]);

            // More Plots is offered only when at least one graphing action exists for the
            // selection.
            fPopup.add(fMorePlotsAction);
        }

        if (fObjectActions != null && fObjectActions.length > 0) {
            fPopup.addSeparator();
            for (int i = 0; i < fObjectActions.length; i++) {
                MJAbstractAction action = fObjectActions[i];
                // An action named "-" is a marker for a separator, not a real menu item.
                if (action.getName().equals("-"))
                    fPopup.addSeparator();
                else
                    fPopup.add(action);
            }
        }
    }
    
    /**
     * Return the action corresponding to the given id. The action
     * id is some constant of the form <action>_ID.
     */
    public MJAbstractAction getAction(int id) {
        // Actions from the superclass take priority; the local ids are checked only when super
        // returns null, and any other id yields null. For example getAction(200) gives the
        // clipboard import unless the superclass already maps 200.
        MJAbstractAction action = super.getAction(id);

        if (action == null) {
            switch (id) {
            case 110: action = fImportFileAction; break;
            case 200: action = fImportClipboardAction; break;
            case 100: action = fSaveAsAction; break;
            case 210: action = fClearWorkspaceAction; break;
            case 120: action = fSaveWorkspaceAction; break;
            }
        }

        return action;
    }

    public DropTargetListener getDropTargetListener() {
        return this.fDropTargetListener;
    }

    void saveAsSelection() {
        WorkspaceCommands.saveVariables(getVariableNames(getSelectedIndicesInChronOrder()), getContainingFrame());
    }

    /**
     * Result is parallel to selInd, so an empty array gives an empty result; each model element at
     * those indices must be a String or the cast fails.
     */
    public String [] getVariableNames(int [] selInd) {
        ListModel model = this.getModel();
        String [] selectedVariableNames = new String[selInd.length];
        for (int i = 0; i < selInd.length; i++) {
            Object valObj = model.getElementAt(selInd[i]);
            String vName = (String) valObj;
            selectedVariableNames[i] = vName;
        }
        return selectedVariableNames;
    }

    private void changePreexistingActions() {
        // New Variable (CREATION_ID)
        fCreationAction.setTip(WorkspaceResources.getBundle().getString("tip.newVariable"));
        // Only the button icon is replaced; menu items keep their existing look.
        fCreationAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR + "variable_new.gif")));
        // Edit Variable (OPENING_ID)
        fOpeningAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR + "variable_open.gif")));
        // Delete Variable (DELETION_ID)
        fDeletionAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR + "variable_delete.gif")));

    }

    private static Class workspaceTableClass;

    /**
     * The class is looked up once and cached in a static field shared by all lists.
     */
    private URL getImageURL(String name) {
        if (workspaceTableClass == null)
            workspaceTableClass = classForName( "com.mathworks.mlwidgets.workspace.WorkspaceTable" );
        return workspaceTableClass.getResource(name);
    }

    private void createWorkspaceActions() {
        fSaveAsAction = new SaveAsAction();
        fImportClipboardAction = new ImportClipboardAction();
        fImportFileAction = new ImportFileAction();
        fClearWorkspaceAction = new ClearWorkspaceAction();
        fSaveWorkspaceAction = new SaveWorkspaceAction();

        // Set Icons that are only appropriate as item icons...
        fSaveWorkspaceAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR + "variable_save.gif")));
        fImportFileAction.setButtonOnlyIcon(new ImageIcon(getImageURL(RESDIR + "variable_load.gif")));

        // We need a few keystrokes here....
        registerWithInputAndActionMaps(fClearWorkspaceAction);
        registerWithInputAndActionMaps(fImportClipboardAction);
        // Clipboard import gets its default keystroke plus Shift+Insert.
        registerWithInputAndActionMaps(fImportClipboardAction, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_MASK));

        registerWithInputAndActionMaps(fImportFileAction);
        registerWithInputAndActionMaps(fSaveAsAction);
        registerWithInputAndActionMaps(fSaveWorkspaceAction);
        // More Plots is not put in the input maps; it is reached only through the popup or
        // getMorePlotsAction.
        fMorePlotsAction = new MorePlotsAction();
    }

    private Frame getContainingFrame() {
        Container c = this.getTopLevelAncestor();
        // Returns null when the top-level ancestor is not a Frame, for example before the list is
        // placed in a window.
        if (c instanceof Frame)
            return (Frame) c;
        else
            return null;
    }

    private String [] getVariableDims( int[] selectedIndices ) {
        String [] selectedVariableDims = new String[selectedIndices.length];
        for (int i = 0; i < selectedIndices.length; i++) {
            // Reads column 2 of each selected row as that variable's size string; the result is
            // parallel to selectedIndices.
            Object valObj = fRLTM.getValueAt(selectedIndices[i], 2);
            String dName = (String) valObj;
            selectedVariableDims[i] = dName;
        }
        return selectedVariableDims;
    }

    private String [] getVariableClasses( int[] selectedIndices ) {
        String [] selectedVariableClasses = new String[selectedIndices.length];
        for (int i = 0; i < selectedIndices.length; i++) {
            // Column 4 of each selected row is taken as the class string.
            Object valObj = fRLTM.getValueAt(selectedIndices[i], 4);
            selectedVariableClasses[i] = (String) valObj;
        }
        return selectedVariableClasses;
    }

    /**
     * Each getGraphable method recomputes the selection, so the name, size and class arrays line
     * up index by index only while the selection is unchanged between calls.
     */
    public String [] getGraphableNames() {
        return getVariableNames(getSelectedIndicesInChronOrder());
    }

    public String [] getGraphableSizes() {
        return getVariableDims(getSelectedIndicesInChronOrder());
    }

    public String [] getGraphableClasses() {
        return getVariableClasses(getSelectedIndicesInChronOrder());
    }

    public Action getMorePlotsAction() {
        return fMorePlotsAction;
    }

    /** This list has no plot picker, so null */
    public Action getPlotPickerAction() {
        return null;
    }

    public void addGraphableSelectionListener( ListSelectionListener listener )
    {
        // A listener added twice is notified twice; removeGraphableSelectionListener removes one
        // occurrence at a time.
        fGraphicListener.add( listener );
    }

    public void removeGraphableSelectionListener( ListSelectionListener listener )
    {
        fGraphicListener.remove( listener );
    }

    class SelListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {

            // Intermediate events while the user is still dragging the selection are ignored, so
            // the actions are rebuilt once per finished change.
            if (e.getValueIsAdjusting())
                return;

            int[] selectedIndices = getSelectedIndicesInChronOrder();

            fGraphingActions = GraphingActionFactory.getGraphingActions(
                    getVariableNames(selectedIndices),
                    getVariableDims(selectedIndices),
                    getVariableClasses(selectedIndices),
                    false);

            refreshObjectSpecificPopup();

            //  Notify graphing action listeners
            if(fGraphicListener != null)
            {
                // Listeners receive the original event after the popup has been refreshed.
                for(int i = 0; i < fGraphicListener.size(); i++)
                {
                    ((ListSelectionListener) fGraphicListener.elementAt(i)).valueChanged( e );
                }
            }
            
        }
    }

    class SaveWorkspaceAction extends AbstractSaveAction implements ListSelectionListener {
        public SaveWorkspaceAction() {
            setComponentName( "WorkspaceSaveWorkspace" );
            addListSelectionListener(this);
            // valueChanged ignores its event, so passing null just sets the initial state from the
            // row count.
            valueChanged(null);
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.saveAllVariables(getContainingFrame());
        }

        /**
         * Enabled whenever the list has at least one row, regardless of what is selected.
         */
        public void valueChanged(ListSelectionEvent e) {
            // We want it to respond to any change in the # of selections....
            if (getRowCount() == 0)
                setEnabled(false);
            else
                setEnabled(true);
        }
    }

    class ClearWorkspaceAction extends MJAbstractAction {
        public ClearWorkspaceAction() {
            // Uses the same delete icon as the Delete Variable button.
            super(WorkspaceResources.getBundle().getString("menu.clearWorkspace"), new ImageIcon(WorkspaceList.this.getImageURL(RESDIR + "variable_delete.gif")));

            setTip(WorkspaceResources.getBundle().getString("tip.clearWorkspace"));
            setComponentName( "WorkspaceClearWorkspace" );

            // Starts enabled; nothing in this class changes that state later.
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.clearAllVariables(true, getContainingFrame());
        }

        public void valueChanged(ListSelectionEvent e) {
            // We want it to respond to any change in the # of selections....
            if (getRowCount() == 0)
                setEnabled(false);
            else
                setEnabled(true);
        }
    }

    class ImportFileAction extends AbstractOpenAction {
        public ImportFileAction() {
            // Clears any accelerator the base open action defines, so this action has no menu
            // shortcut key.
            putValue("AcceleratorKey", null);
            setComponentName("WorkspaceImportFile");
            ResourceBundle msgs = WorkspaceResources.getBundle();
            setName(msgs.getString("menu.loadDataFile"));
            setTip(msgs.getString("tip.loadDataFile"));
        }

        public void actionPerformed(ActionEvent evt) {
            WorkspaceCommands.importDataWithDialog(getContainingFrame());
        }
    }

    class ImportClipboardAction extends AbstractPasteAction {
        public ImportClipboardAction() {
            setComponentName( "WorkspaceImportClipboard" );
            // Uses the platform menu shortcut modifier with V, Ctrl+V or Cmd+V.
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,
                                                  MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent evt) {
            // Handle all of the load-from-clipboard details...
            WorkspaceCommands.importDataFromClipboard();
        }
    }

    class SaveAsAction extends MJAbstractAction implements ListSelectionListener {
        public SaveAsAction() {
            super(WorkspaceResources.getBundle().getString("menu.saveAs"));
            setTip(WorkspaceResources.getBundle().getString("tip.saveAs"));
            setComponentName( "WorkspaceSaveAs" );

            // disabled until a selection occurs.
            addListSelectionListener(this);
            // Called once with null to start disabled when nothing is selected.
            valueChanged(null);
        }

        public void actionPerformed(ActionEvent e) {
            saveAsSelection();
        }

        public void valueChanged(ListSelectionEvent e) {
            // getMinSelectionIndex returns -1 only when nothing is selected.
            setEnabled(getMinSelectionIndex() != -1);
        }
    }

    class MorePlotsAction extends MJAbstractAction {
        public MorePlotsAction() {
             ResourceBundle msgs = WorkspaceResources.getBundle();
             setName(msgs.getString("menu.morePlots"));
             setTip(msgs.getString("menu.morePlots"));
        }

        public void actionPerformed(ActionEvent evt) {
            // The plot catalog is fetched on first use and reused; its plotted variables are reset
            // to the current selection on every invocation.
            if(fMorePlotsDlg == null)
                fMorePlotsDlg = PlotCatalog.getInstance();

            fMorePlotsDlg.setPlottedVars( getVariableNames(getSelectedIndicesInChronOrder()) );

            fMorePlotsDlg.show();
             
        }
    }

    static Class classForName( String className ) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrows as an Error so callers, including the static field initialisation in
            // getImageURL, need not handle a checked exception.
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
