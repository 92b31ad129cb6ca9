/*
 * Provides a syntax-aware text pane with an undo manager, a right-click context menu of editing
 * actions, and extra views that show the same document. The editing actions come from the nested
 * ActionManager, which wraps the installed editor kit's named actions and caches them until the
 * kit supplies a different action. A property listener handles changes in two ways: when the
 * editor kit changes, it builds or refreshes the menu, and when the document changes, it moves the
 * undo manager to the new document; in both cases it passes the change on to every cloned view.
 * One shared caret listener and one shared focus listener keep the selection-dependent actions in
 * step with whichever view has focus. Callers must call cleanup() when done, which detaches the
 * actions, the listeners and the clones.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.ActionUtils;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.ClipboardListener;
import com.mathworks.mwswing.ClipboardMonitor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WrapperAction;
import com.mathworks.mwswing.binding.KeyBindingRegistry;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.undo.MUndoManager;
import com.mathworks.mwswing.undo.UndoManagerListener;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.PrintableDocument;
import com.mathworks.widgets.text.STPInterface;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;

import org.netbeans.editor.BaseKit;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.Utilities;

/**
 * <B>This is an unsupported class.</B> SyntaxTextPane is a special subclass of
 * SyntaxTextPaneBase that adds undo management, a context menu and shared editing actions.
 */

public class SyntaxTextPane extends SyntaxTextPaneBase implements STPInterface
{
    /**
     * Each action getter passes this manager the kit that is installed at the time of the call, so
     * the actions returned always match the current editor kit.
     */
    private ActionManager fActionManager = new ActionManager();
    /**
     * Only one undo manager exists per pane, and it follows the document. The "document" listener
     * detaches and empties it for the old document and attaches it to the new one. Cloned views
     * share the same document, so edits made in any view are recorded here.
     */
    private MUndoManager fUndoManager = new MUndoManager();

    /**
     * List of views we create by calling getClonedView();
     */
    private List fClonedViews = new LinkedList();


    /**
     * Shared by this pane and its cloned views to update the selection dependent actions.
     */
    private CaretListener fSharedCaretListener = new SharedCaretListener();
    /**
     * Shared by this pane and its cloned views to refresh state when a view gains the focus.
     */
    private FocusListener fSharedFocusListener = new SharedFocusListener();

    /**
     * Caret listener implementation that is added to this pane and all of its cloned views
     */
    private class SharedCaretListener implements CaretListener
    {
        /**
         * If there are no clones, every caret event counts. If there are clones, only events from
         * the view that has focus count. This way, a caret move in a background view cannot change
         * the enabled state of the shared actions. For example, with one clone, a selection change
         * in the unfocused pane is ignored.
         */
        public void caretUpdate(CaretEvent e)
        {
            if (fClonedViews.size() == 0 || ((SyntaxTextPaneBase)e.getSource()).hasFocus())
            {
                // Both this pane and its clones are SyntaxTextPaneBase instances, so the cast
                // holds for every view this listener is added to.
                boolean hasSelection = ! ((SyntaxTextPaneBase)e.getSource()).isSelectionEmpty();
                getCopyAction().setEnabled(hasSelection);
                getCutAction().setEnabled(hasSelection);
                getToUpperCaseAction().setEnabled(hasSelection);
                getToLowerCaseAction().setEnabled(hasSelection);
                getReverseCaseAction().setEnabled(hasSelection);

                // On X Windows, a non-empty selection is also pushed to the X selection through
                // the shared clipboard.
                if (hasSelection && PlatformInfo.isXWindows())
                {
                    MJClipboard.getMJClipboard().setXSelectionContents(((SyntaxTextPaneBase)e.getSource()).getSelectedText());
                }
            }
        }
    }

    /**
     * Replays state from a view that has just gained focus, but only when clones exist. With a
     * single view, the state already belongs to that view.
     */
    private class SharedFocusListener implements FocusListener
    {
        public void focusGained(FocusEvent evt)
        {
            if (evt.getSource() instanceof SyntaxTextPaneBase)
            {
                if (fClonedViews.size() > 0)
                {
                    final SyntaxTextPaneBase stp = (SyntaxTextPaneBase)evt.getSource();
                    // The replay runs later on the event thread, after the current focus event has
                    // been dispatched.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Report the focused view's caret to the caret listeners.
                            fireCaretUpdate(new FocusCaretEvent(stp));

                            EditorUI editorUI = Utilities.getEditorUI(stp);
                            // Only an MWEditorUI can fire the overwrite-mode change; views with
                            // any other EditorUI skip this step.
                            if (editorUI instanceof MWEditorUI)
                            {
                                // Report the overwrite mode of the view that gained the focus.
                                Boolean overwrite = new Boolean(! stp.isInsertMode());
                                ((MWEditorUI)editorUI).fireFakePropertyChange("overwriteMode", overwrite);
                            }
                        }
                    });
                }
            }
        }

        public void focusLost(FocusEvent evt)
        {
            // nothing to do here
        }
    }

    /**
     * A caret event that reads dot and mark live from its source view's caret each time they are
     * asked for, instead of storing them when it is created.
     */
    private static class FocusCaretEvent extends CaretEvent
    {
        public FocusCaretEvent(SyntaxTextPaneBase stp)
        {
            super(stp);
        }

        public int getDot()
        {
            return ((SyntaxTextPaneBase)getSource()).getCaret().getDot(); 
        }

        public int getMark()
        {
            return ((SyntaxTextPaneBase)getSource()).getCaret().getMark();
        }
    }

    /*========
     *
     * SyntaxTextPane methods (Constructors, cleanup, etc)
     *
     ========*/
    public SyntaxTextPane()
    {
        // By default, the pane is editable.
        this(true);
    }

    public SyntaxTextPane(boolean editable)
    {
        super();

        // This listener is registered before the content-type check at the end of the constructor,
        // so a kit installed by setContentType there is handled here.
        addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                if (evt.getPropertyName().equals("editorKit"))
                {
                    // Menu and action setup happens only for MWKit kits. Cloned views still
                    // receive any new kit in the loop below.
                    if (getEditorKit() instanceof MWKit)
                    {
                        final MWKit kit = (MWKit)getEditorKit();

                        // The first MWKit builds the shared menu once. Later kits keep the same
                        // menu and swap only the entries whose action objects the ActionManager
                        // has rebuilt for the new kit.
                        if (fContextMenu == null)
                        {
                            fContextMenu = new MJPopupMenu();

                            fContextMenu.add(getCutAction());
                            fContextMenu.add(getCopyAction());
                            fContextMenu.add(getPasteAction());
                            fContextMenu.addSeparator();

                            fContextMenu.add(getUndoAction());
                            fContextMenu.add(getRedoAction());
                            fContextMenu.addSeparator();

                            fContextMenu.add(getCommentAction());
                            fContextMenu.add(getUncommentAction());
                            fContextMenu.addSeparator();

                            fContextMenu.add(getSmartIndentAction());
                            fContextMenu.add(getUnindentAction());
                            fContextMenu.add(getIndentAction());
                        }

                        else
                        {
                            // update the new editor kit's fields
                            updateContextMenuEntry(fActionManager.getCutAction((BaseKit)getEditorKit()));
                            // Each call finds the menu item by action command and replaces it only
                            // if the manager returned a different object.
                            updateContextMenuEntry(fActionManager.getCopyAction((BaseKit)getEditorKit()));
                            updateContextMenuEntry(fActionManager.getPasteAction((BaseKit)getEditorKit()));

                            updateContextMenuEntry(fActionManager.getUndoAction((BaseKit)getEditorKit()));
                            updateContextMenuEntry(fActionManager.getRedoAction((BaseKit)getEditorKit()));

                            updateContextMenuEntry(fActionManager.getCommentAction((BaseKit)getEditorKit()));
                            updateContextMenuEntry(fActionManager.getUncommentAction((BaseKit)getEditorKit()));

                            updateContextMenuEntry(fActionManager.getSmartIndentAction((BaseKit)getEditorKit()));
                            updateContextMenuEntry(fActionManager.getUnindentAction((BaseKit)getEditorKit()));
                            updateContextMenuEntry(fActionManager.getIndentAction((BaseKit)getEditorKit()));
                        }

                        // Enablement is recomputed after either branch, because newly built
                        // actions start without it. Smart indent follows the kit's support, undo
                        // and redo follow the undo manager, and the selection-dependent actions
                        // follow the current selection.
                        getSmartIndentAction().setEnabled(kit.supportSmartIndent());
                        getUndoAction().setEnabled(fUndoManager.canUndo());
                        getRedoAction().setEnabled(fUndoManager.canRedo());

                        boolean hasSelection = ! isSelectionEmpty();
                        getCopyAction().setEnabled(hasSelection);
                        getCutAction().setEnabled(hasSelection);
                        getToUpperCaseAction().setEnabled(hasSelection);
                        getToLowerCaseAction().setEnabled(hasSelection);
                        getReverseCaseAction().setEnabled(hasSelection);
                    }

                    // Give the cloned views the new editor kit and the shared context menu.
                    Iterator it = fClonedViews.iterator();
                    while (it.hasNext())
                    {
                        SyntaxTextPaneBase clone = (SyntaxTextPaneBase)it.next();
                        // Clones receive the new kit exactly as it was set, even when it is not an
                        // MWKit.
                        clone.setEditorKit((EditorKit)evt.getNewValue());
                        // All views share one menu object, so a clone's right-click shows the same
                        // entries as this pane.
                        clone.fContextMenu = fContextMenu;
                    }
                }

                else if (evt.getPropertyName().equals("document"))
                {
                    final Document oldDoc = (Document)evt.getOldValue();
                    final Document newDoc = (Document)evt.getNewValue();

                    // The old document's edits are dropped because they cannot be undone against
                    // the new document.
                    if (oldDoc != null)
                    {
                        oldDoc.removeUndoableEditListener(fUndoManager);
                        fUndoManager.discardAllEdits();
                    }

                    if (newDoc != null)
                    {
                        // Storing the manager under "undo-manager" lets code that has only the
                        // document look it up by that key.
                        newDoc.putProperty("undo-manager", fUndoManager);

                        // register for UndoableEditEvents
                        newDoc.addUndoableEditListener(fUndoManager);

                        // Because the manager was emptied above when an old document existed, both
                        // actions normally turn off here.
                        getUndoAction().setEnabled(fUndoManager.canUndo());
                        getRedoAction().setEnabled(fUndoManager.canRedo());
                    }

                    // Clones are plain SyntaxTextPaneBase instances without this listener, so
                    // setting their document does not loop back here.
                    Iterator it = fClonedViews.iterator();
                    while (it.hasNext())
                    {
                        ((SyntaxTextPaneBase)it.next()).setDocument(newDoc);
                    }
                }
            }
        });

        // The same listener instances are added to every clone, so that cleanup() and
        // cleanupClone() can remove them by identity.
        addCaretListener(fSharedCaretListener);
        addFocusListener(fSharedFocusListener);

        //connect UndoManagerListener to easily update undo & redo menu
        //and edit information
        fUndoManager.addUndoManagerListener(new UndoManagerListener() {
            // Dirty-state changes are ignored here. Callers that need them can register their own
            // listener with addUndoManagerListener.
            public void dirtyStateChanged(boolean dirtyState) {
            }

            public void undoabilityChanged(boolean undoable)
            {
                getUndoAction().setEnabled(undoable);
            }

            public void redoabilityChanged(boolean redoable)
            {
                getRedoAction().setEnabled(redoable);
            }
        });

        // Any content type outside the five accepted ones is replaced with the plain-text one. If
        // that replacement installs a new kit, the listener above fires.
        String contentType = getContentType();

        if (! contentType.equals("text/txt-MATLAB") &&
                ! contentType.equals("text/m-MATLAB") &&
                ! contentType.equals("text/java-MATLAB") &&
                ! contentType.equals("text/c-MATLAB") &&
                ! contentType.equals("text/html-MATLAB"))
        {
            setContentType("text/txt-MATLAB");
        }

        // Called last, so it reaches the overridden setEditable, which also updates the actions
        // and any clones.
        setEditable(editable);
    }

    // update an element in the context menu (for instance, a new action has been created or the keybindings
    // have changed)
    private void updateContextMenuEntry(MJAbstractAction entry)
    {
        // find the current entry
        Component[] menuItems = fContextMenu.getComponents();

        // Matches the entry against each menu component by action command. Separators are skipped
        // but still count toward i, so i is the component index that insert needs. At the first
        // match, the old item is replaced in place only if its action differs. For example, a
        // rebuilt cut action replaces the "cut-to-clipboard" item at index 0. If nothing matches,
        // nothing is added.
        for (int i = 0; i != menuItems.length; ++i)
        {
            if (menuItems[i] instanceof JMenuItem)
            {
                // The entry's command key was set by setNameCommandKey, and each menu item takes
                // its action command from its action.
                if (entry.getValue(MJAbstractAction.ACTION_COMMAND_KEY).equals(((JMenuItem)menuItems[i]).getActionCommand()))
                {
                    if (! (((JMenuItem)menuItems[i]).getAction()).equals(entry))
                    {
                        fContextMenu.remove(menuItems[i]);
                        fContextMenu.insert(entry, i);
                    }

                    // Only the first item with a matching command is considered.
                    break;
                }
            }
        }
    }

    // Be sure to call cleanup() when a SyntaxTextPane Object is no longer needed
    public void cleanup()
    {
        // The actions are detached first, which clears their parent chains and removes the paste
        // action from the clipboard monitor. Then the shared listeners are removed, before the
        // base cleanup and before the clones are destroyed.
        fActionManager.cleanup();

        removeCaretListener(fSharedCaretListener);
        removeFocusListener(fSharedFocusListener);

        super.cleanup();

        // cleanup and destroy clones
        Iterator it = fClonedViews.iterator();
        while (it.hasNext())
        {
            cleanupClone((SyntaxTextPaneBase)it.next());
            // Removing through the iterator empties the list without a concurrent-modification
            // error while it is being walked.
            it.remove();
        }
    }

    /**
     * Each getter casts the current kit to BaseKit, which throws ClassCastException for any other
     * kit. It returns the cached action, or a new one if the kit's named action has changed.
     */
    public MJAbstractAction getCutAction()
    {
        return fActionManager.getCutAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getCopyAction()
    {
        return fActionManager.getCopyAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getPasteAction()
    {
        return fActionManager.getPasteAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getUndoAction()
    {
        return fActionManager.getUndoAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getRedoAction()
    {
        return fActionManager.getRedoAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getIndentAction()
    {
        return fActionManager.getIndentAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getUnindentAction()
    {
        return fActionManager.getUnindentAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getSmartIndentAction()
    {
        return fActionManager.getSmartIndentAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getBalanceAction()
    {
        return fActionManager.getBalanceAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getSelectAllAction()
    {
        return fActionManager.getSelectAllAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getDeleteAction()
    {
        return fActionManager.getDeleteAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getCommentAction()
    {
        return fActionManager.getCommentAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getUncommentAction()
    {
        return fActionManager.getUncommentAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getWrapCommentsAction()
    {
        return fActionManager.getWrapCommentsAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getCollapseAllFoldsAction()
    {
        // The four fold getters share one generic lookup and pass the index of the fold action
        // they want.
        return fActionManager.getFoldAction(ActionManager.COLLAPSE_ALL, (BaseKit)getEditorKit());
    }

    public MJAbstractAction getExpandAllFoldsAction()
    {
        return fActionManager.getFoldAction(ActionManager.EXPAND_ALL, (BaseKit)getEditorKit());
    }

    public MJAbstractAction getExpandFoldAction()
    {
        return fActionManager.getFoldAction(ActionManager.EXPAND, (BaseKit)getEditorKit());
    }

    public MJAbstractAction getCollapseFoldAction()
    {
        return fActionManager.getFoldAction(ActionManager.COLLAPSE, (BaseKit)getEditorKit());
    }

    public MJAbstractAction getToUpperCaseAction()
    {
        return fActionManager.getToUpperCaseAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getToLowerCaseAction()
    {
        return fActionManager.getToLowerCaseAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getReverseCaseAction()
    {
        return fActionManager.getReverseCaseAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getNextJumpAction()
    {
        return fActionManager.getNextJumpAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getPrevJumpAction()
    {
        return fActionManager.getPrevJumpAction((BaseKit)getEditorKit());
    }

    /** The undo manager of this pane's documents. */
    public MUndoManager getUndoManager() {
        return fUndoManager;
    }

    /*========
     *
     * UndoManager methods
     *
     ========*/

    public void addUndoManagerListener(UndoManagerListener l)
    {
        fUndoManager.addUndoManagerListener(l);
    }

    public void removeUndoManagerListener(UndoManagerListener l)
    {
        fUndoManager.removeUndoManagerListener(l);
    }

    public boolean isDirty()
    {
        // The pane is dirty whenever the undo manager is not at its clean marker.
        return ! fUndoManager.isClean();
    }

    public void setUndoCleanMarker()
    {
        // Marks the current undo position as clean, so isDirty() returns false until further edits
        // are made.
        fUndoManager.setCleanMarker();
    }

    public void setUndoDirtyMarker()
    {
        // Marks the current position as dirty, so isDirty() returns true even without new edits.
        fUndoManager.setDirtyMarker();
    }

    public void discardAllUndoEdits()
    {
        fUndoManager.discardAllEdits();
    }

    public void setUndoManagerLimit(int limit)
    {
        // Passes the limit on unchanged to the undo manager.
        fUndoManager.setLimit(limit);
    }

    public void setEditable(boolean editable)
    {
        // Editability is set on this pane first, then on its actions, then on every clone.
        super.setEditable(editable);

        // Field initializers run only after super() returns. If this override is reached during
        // superclass construction, these fields are still null, and the checks reduce the call to
        // super.setEditable.
        if (fActionManager != null)
        {
            fActionManager.editableStatusChanged(editable);
        }

        if (fClonedViews != null)
        {
            Iterator it = fClonedViews.iterator();
            while (it.hasNext())
            {
                ((SyntaxTextPaneBase)it.next()).setEditable(editable);
            }
        }
    }

    /**
     * Holds one cached action per editing command for a pane. Each getter looks up the kit's
     * action by name and reuses the cached wrapper unless that action no longer matches. Most
     * entries are a WrapperAction around a ChildAction whose parent is the kit's action.
     */
    private static class ActionManager
    {
        /**
         * Each field is null until its getter first runs, and afterwards holds the most recently
         * built action. Copy, balance and select-all are stored as bare ChildActions, without a
         * wrapper.
         */
        private WrapperAction fCutAction;
        private ChildAction fCopyAction;

        private WrapperAction fPasteAction;        
        private WrapperAction fIndentAction;        
        private WrapperAction fUnindentAction;        
        private WrapperAction fSmartIndentAction;        
        private ChildAction fBalanceAction;
        private ChildAction fSelectAllAction;
        private WrapperAction fUndoAction;
        private WrapperAction fRedoAction;
        private WrapperAction fDeleteAction;
        private WrapperAction fCommentAction;
        private WrapperAction fUncommentAction;
        private WrapperAction fToUpperCaseAction;
        private WrapperAction fToLowerCaseAction;
        private WrapperAction fReverseCaseAction;
        private WrapperAction fNextJumpAction;
        private WrapperAction fPrevJumpAction;
        private WrapperAction fWrapCommentsAction;

        // Fold actions: the kit's action names and the resource keys of their names, by index
        private static final int COLLAPSE_ALL = 0;
        private static final int EXPAND_ALL = 1;
        private static final int EXPAND = 2;
        private static final int COLLAPSE = 3;
        /**
         * These arrays are parallel and indexed by COLLAPSE_ALL through COLLAPSE (0 to 3). Adding
         * a fold action means extending both arrays and adding a new index constant.
         */
        private static final String[] FOLD_COMMANDS = {"collapse-all-folds", "expand-all-folds", "expand-fold", "collapse-fold"};
        private static final String[] FOLD_NAME_KEYS = {"action.CollapseAllFolds", "action.ExpandAllFolds", "action.ExpandFold", "action.CollapseFold"};
        /**
         * There is one cached slot per fold command, and all slots are empty until their getter
         * runs.
         */
        private final WrapperAction[] fFoldActions = new WrapperAction[FOLD_COMMANDS.length];

        /**
         * Called by the manager's parent STP when its documents editable status changes.
         */
        public void editableStatusChanged(boolean editable)
        {
            // A read-only pane sets wrapper-disable on every editing wrapper. Actions not yet
            // built are skipped. Copy, balance, select-all, jump, wrap-comments and fold actions
            // are not touched.
            setAlwaysDisable(fCutAction, editable);
            setAlwaysDisable(fPasteAction, editable);
            setAlwaysDisable(fIndentAction, editable);
            setAlwaysDisable(fUnindentAction, editable);
            setAlwaysDisable(fSmartIndentAction, editable);
            setAlwaysDisable(fUndoAction, editable);
            setAlwaysDisable(fRedoAction, editable);
            setAlwaysDisable(fDeleteAction, editable);
            setAlwaysDisable(fCommentAction, editable);
            setAlwaysDisable(fUncommentAction, editable);
            setAlwaysDisable(fToUpperCaseAction, editable);
            setAlwaysDisable(fToLowerCaseAction, editable);
            setAlwaysDisable(fReverseCaseAction, editable);
        }
            
        private static void setAlwaysDisable(WrapperAction action, boolean editable)
        {
            if (action != null)
            {
                action.setWrapperDisable(! editable);
            }
        }

        /**
         * Each getter looks up the kit's action by name and creates a new child action
         * whenever the cached one no longer wraps an equivalent parent action.
         */


        public WrapperAction getCutAction(BaseKit kit)
        {
            // This is the same pattern every getter follows: fetch the kit's action by name, ask
            // createNewChildAction whether the cache is stale, and if it is, build and label a new
            // chain. The icon is loaded from the classpath.
            Action nextAction = kit.getActionByName("cut-to-clipboard");
            if (createNewChildAction(fCutAction, nextAction))
            {
                fCutAction = new WrapperAction(new ChildAction(nextAction, false));
                setNameCommandKey(fCutAction, MJUtilities.intlString("action.Cut"), "cut-to-clipboard");
                fCutAction.setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/cut.gif")));
            }

            return fCutAction;
        }

        public ChildAction getCopyAction(BaseKit kit)
        {
            Action nextAction =  kit.getActionByName("copy-to-clipboard");
            if (createNewChildAction(fCopyAction, nextAction))
            {
                fCopyAction = new ChildAction(nextAction, false);
                setNameCommandKey(fCopyAction, MJUtilities.intlString("action.Copy"), "copy-to-clipboard");
                fCopyAction.setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/copy.gif")));
            }

            return fCopyAction;
        }

        public WrapperAction getPasteAction(BaseKit kit)
        {
            Action nextAction =  kit.getActionByName("paste-from-clipboard");
            if (createNewChildAction(fPasteAction, nextAction))
            {
                // Paste wraps a PasteAction, so its enabled state also follows the clipboard
                // contents.
                fPasteAction = new WrapperAction(new PasteAction(nextAction));
                setNameCommandKey(fPasteAction, MJUtilities.intlString("action.Paste"), "paste-from-clipboard");
                fPasteAction.setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/paste.gif")));
            }

            return fPasteAction;
        }

        public WrapperAction getUnindentAction(BaseKit kit)
        {
            Action nextAction = kit.getActionByName("shift-line-left");

            if (createNewChildAction(fUnindentAction, nextAction))
            {
                fUnindentAction = new WrapperAction(new ChildAction(nextAction));
                setNameCommandKey(fUnindentAction,
                                        MJUtilities.intlString("menuitem.Text.DecreaseIndent"),
                                        "shift-line-left");
            }

            return fUnindentAction;
        }

        public WrapperAction getIndentAction(BaseKit kit)
        {
            Action nextAction = kit.getActionByName("shift-line-right");

            if (createNewChildAction(fIndentAction, nextAction))
            {
                fIndentAction = new WrapperAction(new ChildAction(nextAction));
                setNameCommandKey(fIndentAction,
                                               MJUtilities.intlString("menuitem.Text.IncreaseIndent"),
                                               "shift-line-right");
            }

            return fIndentAction;
        }

        public WrapperAction getSmartIndentAction(BaseKit kit)
        {
            Action nextAction = kit.getActionByName("format");

            if (createNewChildAction(fSmartIndentAction, nextAction))
            {
                fSmartIndentAction = new WrapperAction(new ChildAction(nextAction, false));
                setNameCommandKey(fSmartIndentAction,
                                               MJUtilities.intlString("menuitem.Text.SmartIndent"),
                                               "format");
           }

            return fSmartIndentAction;
        }

        public ChildAction getBalanceAction(BaseKit kit)
        {
            Action nextAction = kit.getActionByName("selection-match-brace");

            if (createNewChildAction(fBalanceAction, nextAction))
            {
                fBalanceAction = new ChildAction(nextAction);
                setNameCommandKey(fBalanceAction,
                                    MJUtilities.intlString("menuitem.Text.BalanceDelimiters"),
                                    "selection-match-brace");
            }

            return fBalanceAction;
        }

        public ChildAction getSelectAllAction(BaseKit kit)
        {
            Action nextAction =  kit.getActionByName("select-all");

            if (createNewChildAction(fSelectAllAction, nextAction))
            {
                fSelectAllAction = new ChildAction(nextAction);
                setNameCommandKey(fSelectAllAction,
                                               MJUtilities.intlString("menuitem.SelectAll"),
                                               "select-all");
           }

            return fSelectAllAction;
        }

        public WrapperAction getUndoAction(BaseKit kit)
        {
            Action nextAction =  kit.getActionByName("undo");

            if (createNewChildAction(fUndoAction, nextAction))
            {
                fUndoAction = new WrapperAction(new ChildAction(nextAction, false));
                setNameCommandKey(fUndoAction, MJUtilities.intlString("action.Undo"), "undo");
                fUndoAction.setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/undo.gif")));
            }            

            return fUndoAction;
        }

        public WrapperAction getRedoAction(BaseKit kit)
        {
            Action nextAction =  kit.getActionByName("redo");

            if (createNewChildAction(fRedoAction, nextAction))
            {                
                fRedoAction = new WrapperAction(new ChildAction(nextAction, false));
                setNameCommandKey(fRedoAction, MJUtilities.intlString("action.Redo"), "redo");
                fRedoAction.setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/redo.gif")));
            }            

            return fRedoAction;
        }

        public WrapperAction getDeleteAction(BaseKit kit)
        {
            Action nextAction =  kit.getActionByName("delete-next");

            if (createNewChildAction(fDeleteAction, nextAction))
            {
                fDeleteAction = new WrapperAction(new ChildAction(nextAction));
                setNameCommandKey(fDeleteAction, MJUtilities.intlString("menuitem.Delete"),
                                  "delete-next");
            }            

            return fDeleteAction;
        }

        public WrapperAction getCommentAction(BaseKit kit)
        {
            Action nextAction = kit.getActionByName("comment");

            if (createNewChildAction(fCommentAction, nextAction))
            {
                fCommentAction = new WrapperAction(new ChildAction(nextAction));
                setNameCommandKey(fCommentAction, MJUtilities.intlString("menuitem.Text.Comment"),
                                "comment");
                // setNameCommandKey has already set the component name to "comment"; this call
                // replaces it.
                fCommentAction.setComponentName("Comment");
            }            

            return fCommentAction;
        }

        public WrapperAction getUncommentAction(BaseKit kit)
        {
            Action nextAction = kit.getActionByName("uncomment");

            if (createNewChildAction(fUncommentAction, nextAction))
            {
                fUncommentAction = new WrapperAction(new ChildAction(nextAction));
                setNameCommandKey(fUncommentAction,
                                    MJUtilities.intlString("menuitem.Text.Uncomment"),
                                    "uncomment");
                // This overrides the component name "uncomment" that setNameCommandKey assigned.
                fUncommentAction.setComponentName("Uncomment");
            }            

            return fUncommentAction;
        }

        public WrapperAction getWrapCommentsAction(BaseKit kit)
        {
            Action nextAction = kit.getActionByName("merge-comments");

            if (createNewChildAction(fWrapCommentsAction, nextAction))
            {
                fWrapCommentsAction = new WrapperAction(new ChildAction(nextAction));
                setNameCommandKey(fWrapCommentsAction,
                                  SyntaxTextPaneUtilities.intlString("action.WrapComments"),
                                  "merge-comments");
            }

            return fWrapCommentsAction;
        }

        public WrapperAction getFoldAction(int which, BaseKit kit)
        {
            // which must be between 0 and 3, or the array access throws. For example,
            // getExpandFoldAction passes EXPAND = 2, which selects "expand-fold", the
            // "action.ExpandFold" name key and cache slot 2.
            Action nextAction = kit.getActionByName(FOLD_COMMANDS[which]);

            if (createNewChildAction(fFoldActions[which], nextAction))
            {
                fFoldActions[which] = new WrapperAction(new ChildAction(nextAction, false));
                setNameCommandKey(fFoldActions[which],
                                  SyntaxTextPaneUtilities.intlString(FOLD_NAME_KEYS[which]),
                                  FOLD_COMMANDS[which]);
            }

            return fFoldActions[which];
        }

        public WrapperAction getToUpperCaseAction(BaseKit kit)
        {
            Action nextAction =  kit.getActionByName("to-upper-case");

            if (createNewChildAction(fToUpperCaseAction, nextAction))
            {
                fToUpperCaseAction = new WrapperAction(new ChildAction(nextAction, false));
                setNameCommandKey(fToUpperCaseAction,
                                  SyntaxTextPaneUtilities.intlString("action.ToUpperCase"),
                                  "to-upper-case");
            }            

            return fToUpperCaseAction;
        }

        public WrapperAction getToLowerCaseAction(BaseKit kit)
        {
            Action nextAction =  kit.getActionByName("to-lower-case");

            if (createNewChildAction(fToLowerCaseAction, nextAction))
            {
                fToLowerCaseAction = new WrapperAction(new ChildAction(nextAction, false));
                setNameCommandKey(fToLowerCaseAction,
                                  SyntaxTextPaneUtilities.intlString("action.ToLowerCase"),
                                  "to-lower-case");
            }            

            return fToLowerCaseAction;
        }

        public WrapperAction getReverseCaseAction(BaseKit kit)
        {
            Action nextAction =  kit.getActionByName("switch-case");

            if (createNewChildAction(fReverseCaseAction, nextAction))
            {
                fReverseCaseAction = new WrapperAction(new ChildAction(nextAction, false));
                setNameCommandKey(fReverseCaseAction,
                                  SyntaxTextPaneUtilities.intlString("action.ReverseCase"),
                                  "switch-case");
            }            

            return fReverseCaseAction;
        }

        public WrapperAction getNextJumpAction(BaseKit kit)
        {
            Action nextAction =  kit.getActionByName("jump-list-next");

            if (createNewChildAction(fNextJumpAction, nextAction))
            {
                fNextJumpAction = new WrapperAction(new ChildAction(nextAction, true));
                setNameCommandKey(fNextJumpAction,
                                  SyntaxTextPaneUtilities.intlString("action.Next"),
                                  "jump-list-next");
                fNextJumpAction.setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/arrow_move_right_lg.gif")));
            }            

            return fNextJumpAction;
        }

        public WrapperAction getPrevJumpAction(BaseKit kit)
        {
            Action nextAction =  kit.getActionByName("jump-list-prev");

            if (createNewChildAction(fPrevJumpAction, nextAction))
            {
                fPrevJumpAction = new WrapperAction(new ChildAction(nextAction, true));
                setNameCommandKey(fPrevJumpAction,
                                  SyntaxTextPaneUtilities.intlString("action.Prev"),
                                  "jump-list-prev");
                fPrevJumpAction.setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/arrow_move_left_lg.gif")));
            }            

            return fPrevJumpAction;
        }

        /**
         * Paste action that listens to the ClipboardMonitor (except on Unix) and
         * enables itself only while the clipboard offers a supported flavor.
         */
        private static class PasteAction extends ChildAction implements ClipboardListener
        {
            /**
             * Only plain string data counts as pasteable.
             */
            private static DataFlavor[] sFlavors = new DataFlavor[] {DataFlavor.stringFlavor};

            public PasteAction(Action parent)
            {
                super(parent);

                // On Unix, no clipboard listener is registered and no initial check is made, so
                // this code does not drive enablement there.
                if (!PlatformInfo.isUnix())
                {
                    ClipboardMonitor.addListener(this);
                    // Syncs enablement immediately with whatever the clipboard holds now, instead
                    // of waiting for the first change.
                    clipboardContentTypeChanged(ClipboardMonitor.getFlavors());
                }
            }

            /**
             * If the available copied items includes a String flavor, enable paste.
             * Disable paste otherwise.
             */
            public void clipboardContentTypeChanged(DataFlavor[] flavors)
            {
                if (sFlavors == null)
                {
                    return;
                }

                boolean foundFlavor = false;
                // Each supported flavor is compared with each offered flavor, and the search stops
                // at the first match. Null flavors leave foundFlavor false. For example,
                // {imageFlavor} disables paste and {stringFlavor} enables it.
                for (int i = 0; ! foundFlavor && flavors != null && i < sFlavors.length; ++i)
                {
                    for (int j = 0; ! foundFlavor && j < flavors.length; ++j)
                    {
                        foundFlavor = sFlavors[i].equals(flavors[j]);
                    }
                }

                setEnabled(foundFlavor);
            }
        }

        /**
         * Used to set the title(name), action-command-key & accelerator of action.
         */
        private void setNameCommandKey(MJAbstractAction action,
                                       String name,
                                       String commandKey)
        {
            // default names
            action.setName(name);
            // The command key is what updateContextMenuEntry matches on and what the key binding
            // lookup below uses.
            action.putValue(MJAbstractAction.ACTION_COMMAND_KEY, commandKey);            

            // default context
            action.putValue("ActionContext", "SyntaxTextPane");
            // The tooltip is built from the name, so setName must run before this.
            ActionUtils.setTooltipFromName(action);
            action.setComponentName(commandKey);

            // default accelerators
            List strokeList = KeyBindingRegistry.getInstance().getBindingFor(commandKey, "SyntaxTextPane").fStrokeList;
            // Only the first binding for the command in the "SyntaxTextPane" context is used. A
            // list entry is a multi-stroke sequence, and a single entry is one KeyStroke.
            if ((strokeList != null) && (strokeList.size() > 0))
            {
                Object o = strokeList.get(0);
                if (o instanceof List)
                {
                    action.setAcceleratorSequence((KeyStroke[])((List)strokeList.get(0)).toArray(new KeyStroke[0]));
                }
                else
                {
                    action.setAccelerator((KeyStroke)o);
                }
            }
            // Registration runs after the accelerator has been set. If no binding was found, the
            // action is registered with no accelerator.
            action.registerAccelerator();
        }

        private void cleanup()
        {
            // Every cached chain is cut, including each of the four fold slots, whether or not it
            // was ever built.
            clearParent(fCutAction);
            clearParent(fCopyAction);
            clearParent(fPasteAction);
            clearParent(fIndentAction);
            clearParent(fUnindentAction);
            clearParent(fSmartIndentAction);
            clearParent(fBalanceAction);
            clearParent(fSelectAllAction);
            clearParent(fUndoAction);
            clearParent(fRedoAction);
            clearParent(fDeleteAction);
            clearParent(fCommentAction);
            clearParent(fUncommentAction);
            clearParent(fToUpperCaseAction);
            clearParent(fToLowerCaseAction);
            clearParent(fReverseCaseAction);
            clearParent(fNextJumpAction);
            clearParent(fPrevJumpAction);            
            clearParent(fWrapCommentsAction);
            for (WrapperAction action : fFoldActions)
            {
                clearParent(action);
            }
        }

        /**
         * Remove all parent links from this ChildAction and all parents in the
         * ChildAction hierarchy.  Also, if this is a PasteAction, remove itself from
         * ClipboardMonitor's list of ClipboardListeners to be updated when the types of
         * data in the clipboard changes.
         */
        private static void clearParent(ChildAction action)
        {
            // Works from the top of the chain down, clearing parent links first. For example,
            // Wrapper→PasteAction→kit action: the PasteAction's parent is the kit action, which is
            // not a ChildAction, so recursion stops there. The PasteAction is then detached and
            // removed from the monitor, and finally the wrapper is detached.
            if (action != null)
            {
                if (action.getParent() instanceof ChildAction)
                {
                    clearParent((ChildAction)action.getParent());
                }

                action.setParent(null);

                if (action instanceof PasteAction)
                {
                    ClipboardMonitor.removeListener((PasteAction)action);
                }
            }
        }

        /**
         * Checks the child wrapped by the given WrapperAction and clears the whole
         * chain if a new action has to be created.
         */
        private static boolean createNewChildAction(WrapperAction currentWrapper, Action nextAction)
        {
            // WrapperAction is a ChildAction subtype, so wrapper fields resolve to this overload
            // and bare ChildAction fields resolve to the one below. A null or already-detached
            // wrapper always needs rebuilding.
            if (currentWrapper == null || currentWrapper.getParent() == null)
            {
                return true;
            }

            else
            {
                // The wrapper's parent is the ChildAction built in the getters. If it must be
                // replaced, the wrapper is detached as well.
                boolean result = createNewChildAction((ChildAction)currentWrapper.getParent(), nextAction);
                if (result)
                {
                    clearParent(currentWrapper);
                }

                return result;
            }
        }

        /**
         * Should a new child action be created given the current child's current parent and
         * the parent we plan on setting it to be?  Parents of different classes always need a
         * new child; InstancesNotEqual parents additionally have to be identical to be reused.
         */
        private static boolean createNewChildAction(ChildAction currentChild, Action newChildParent)
        {
            // These assertions are checked only when assertions are enabled. Without them, a null
            // argument would fail at getClass() below.
            assert newChildParent != null : "parent cannot be null";

            if (currentChild == null)
            {
                return true;
            }

            assert currentChild.getParent() != null : "currentChild's parent is null";

            // The cached child is reused only when the new kit action has the same class and, if
            // it is InstancesNotEqual, is also identical to the current parent. A reused child
            // keeps its old parent instance. Any other case clears the chain and asks for a new
            // child.
            if (! currentChild.getParent().getClass().equals(newChildParent.getClass()) ||
                (newChildParent instanceof MWKit.InstancesNotEqual &&
                 ! (currentChild.getParent() instanceof MWKit.InstancesNotEqual  &&
                    ((MWKit.InstancesNotEqual)newChildParent).areIdentical((MWKit.InstancesNotEqual)currentChild.getParent()))))
            {
                clearParent(currentChild);
            }

            else
            {
                return false;
            }

            return true;
        }
    }

    /*===========================================================
     *
     *  New methods
     *
     ===========================================================*/

    public void setHighlightedLines(int[] lines)
    {
        // This and the three setters below do nothing unless the document is a PrintableDocument.
        if (getDocument() instanceof PrintableDocument)
        {
            ((PrintableDocument)getDocument()).setHighlightedLines(lines);
        }
    }

    public void setBoldLines(int[] lines)
    {
        if (getDocument() instanceof PrintableDocument)
        {
            ((PrintableDocument)getDocument()).setBoldLines(lines);
        }
    }

    public void setDrawAboveLines(int[] lines)
    {
        if (getDocument() instanceof PrintableDocument)
        {
            ((PrintableDocument)getDocument()).setDrawAboveLines(lines);
        }
    }

    public void setFilename(String filename)
    {
        if (getDocument() instanceof PrintableDocument)
        {
            ((PrintableDocument)getDocument()).setFilename(filename);
        }
    }

    /**
     * Returns null when the document is not a PrintableDocument.
     */
    public String getFilename()
    {
        String filename = null;

        if (getDocument() instanceof PrintableDocument)
        {
            filename = ((PrintableDocument)getDocument()).getFilename();
        }

        return filename;
    }

    /** The file's path, which keys the pane's saved state; null for a buffer with no file. */
    public String getUniqueKey()
    {
        // Returns the same value as getFilename, including null for a document that is not
        // printable.
        return getFilename();
    }

    /**
     * Create another SyntaxTextPaneBase that uses the same editor kit and document for this
     * SyntaxTextPane.
     */
    SyntaxTextPaneBase getClonedView()
    {
        // The clone shares this pane's kit, document, shared listeners, editability and menu, so
        // it stays in step with this pane through the property listener and setEditable.
        SyntaxTextPaneBase clonedSTP = new SyntaxTextPaneBase();
        clonedSTP.setEditorKit(getEditorKit());
        clonedSTP.setDocument(getDocument());

        clonedSTP.addCaretListener(fSharedCaretListener);
        clonedSTP.addFocusListener(fSharedFocusListener);

        clonedSTP.setEditable(isEditable());

        clonedSTP.fContextMenu = fContextMenu;
        // Clones use the same fold actions as this pane.
        clonedSTP.fCollapseAllFoldsAction = getCollapseAllFoldsAction();
        // The fold getters run against this pane's current kit, and the clone receives the cached
        // actions.
        clonedSTP.fExpandAllFoldsAction = getExpandAllFoldsAction();
        clonedSTP.fExpandFoldAction = getExpandFoldAction();
        clonedSTP.fCollapseFoldAction = getCollapseFoldAction();

        // The clone is added before it is named, so the first clone is named
        // "SyntaxTextPaneClone1".
        fClonedViews.add(clonedSTP);

        clonedSTP.setName("SyntaxTextPaneClone" + fClonedViews.size());
        return clonedSTP;
    }

    void removeClonedView(SyntaxTextPaneBase clonedSTP)
    {
        // The clone is dropped from the list before it is cleaned up, so later kit, document and
        // editability changes no longer reach it.
        fClonedViews.remove(clonedSTP);
        cleanupClone(clonedSTP);
    }

    private void cleanupClone(SyntaxTextPaneBase clonedSTP)
    {
        // The shared listeners must be removed by identity before the clone's own cleanup runs.
        clonedSTP.removeCaretListener(fSharedCaretListener);
        clonedSTP.removeFocusListener(fSharedFocusListener);
        clonedSTP.cleanup();
    }

    public Component getDisplayComponent()
    {
        // Delegates to the base class's static helper, passing this pane.
        return SyntaxTextPaneBase.getDisplayComponent(this);
    }
}
