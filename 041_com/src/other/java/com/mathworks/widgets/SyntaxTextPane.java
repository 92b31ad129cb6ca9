/*
 * Provides a syntax-aware text pane that owns one undo manager, one context menu and one set of
 * edit, navigation and fold actions, and shares them with any cloned views that show the same
 * document. Each action getter passes the current editor kit to the nested ActionManager, which
 * looks up the kit's action by name and rebuilds its cached wrapper only when that action's class
 * or identity changed. A property-change listener reacts to kit and document swaps by re-seating
 * menu entries, refreshing enabled states, moving the undo manager to the new document and pushing
 * the same kit or document to every clone. Caret and focus listeners shared by this pane and every
 * clone keep the selection-dependent actions in step with the focused view. cleanup releases all
 * of this and throws if called a second time.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.ClipboardListener;
import com.mathworks.mwswing.ClipboardMonitor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.WrapperAction;
import com.mathworks.mwswing.api.ExtendedUndoManager;
import com.mathworks.mwswing.api.UndoabilityChangeListener;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.undo.MUndoManager;
import com.mathworks.mwswing.undo.UndoManagerListener;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.PrintableDocument;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.STPViewInterface;
import com.mathworks.widgets.text.plain.PlainLanguage;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.Utilities;

public class SyntaxTextPane extends SyntaxTextPaneBase implements STPInterface
{
    /**
     * When true and running under X Windows, each nonempty selection reported by the shared caret
     * listener is copied into the X selection buffer; setXSelectionSupport flips it and returns
     * the old value.
     */
    private boolean fXSelectionSupport = true;
    
    private ActionManager fActionManager;

    private MUndoManager fUndoManager;

    /**
     * Views made by getClonedView, each sharing this pane's kit, document, context menu and shared
     * listeners; entries leave through removeClonedView or cleanup, and kit, document and editable
     * changes are pushed to every entry.
     */
    private List<SyntaxTextPaneBase> fClonedViews;

    /**
     * Single instance added to this pane and to every clone, so cleanupClone can remove it from a
     * clone by identity.
     */
    private CaretListener fSharedCaretListener;
    
    private FocusListener fSharedFocusListener;

    /**
     * Set to null by cleanup and never reassigned there, so a null provider is the disposed marker
     * tested by cleanup and getUniqueKey.
     */
    private UniqueKeyProvider fUniqueKeyProvider;
    /**
     * Key read from the provider just before it is dropped in cleanup, so getUniqueKey can still
     * answer after disposal.
     */
    private String fCachedUniqueKey;
    
    private class SharedCaretListener implements CaretListener
    {
        public void caretUpdate(CaretEvent evt)
        {
            // With no clones every caret event updates the actions; with clones only the view that
            // has focus does, so caret activity in a background clone cannot disable copy or cut
            // for the view in use.
            if (fClonedViews.isEmpty() || ((Component)evt.getSource()).hasFocus()) {
                boolean selectionNonEmpty = !((STPViewInterface)evt.getSource()).isSelectionEmpty();
                getCopyAction().setEnabled(selectionNonEmpty);
                getCutAction().setEnabled(selectionNonEmpty);        
                getToUpperCaseAction().setEnabled(selectionNonEmpty);        
                getToLowerCaseAction().setEnabled(selectionNonEmpty);
            
                // Update the X selection (Move buffer)
                if (selectionNonEmpty && PlatformInfo.isXWindows() && fXSelectionSupport) {
                    // Only reached for a nonempty selection, so an empty selection never clears
                    // what was last placed in the X selection.
                    MJClipboard.getMJClipboard().setXSelectionContents(((JTextComponent)evt.getSource()).getSelectedText());
                }
            }
            
            // Runs for every caret event, focused or not, and requires the current kit to be a
            // BaseKit whose "kill-line" action is an MWKit.KillLineAction, since both casts are
            // unchecked.
            final BaseKit baseKit = (BaseKit)getEditorKit();
            MWKit.KillLineAction killAction = (MWKit.KillLineAction)baseKit.getActionByName("kill-line");
            killAction.resetClipboardAccumulation();
        }
    }

    private class SharedFocusListener implements FocusListener
    {

        public void focusGained(final FocusEvent e)
        {
            // Only needed when clones exist; a lone pane's own caret events already drive the
            // action state through the shared caret listener.
            if (e.getSource() instanceof SyntaxTextPaneBase && !fClonedViews.isEmpty()) {
                final SyntaxTextPaneBase stp = (SyntaxTextPaneBase)e.getSource();
                // Posted to the event queue so the update runs after the current focus event has
                // been delivered rather than inside it.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Fires through this outer pane's caret listeners with the focused view as
                        // source, so the shared caret listener recomputes the selection-dependent
                        // actions from that view even though its caret did not move.
                        fireCaretUpdate(new FocusCaretEvent(stp));
                        final EditorUI editorUI = Utilities.getEditorUI(stp);
                        if (editorUI instanceof MWEditorUI) {
                            // Sent with the focused view's own overwrite state, so listeners to
                            // "overwriteMode" show the mode of whichever view just gained focus.
                            final Boolean newVal = !stp.isInsertMode();
                            ((MWEditorUI) editorUI).fireFakePropertyChange("overwriteMode", newVal);
                        }
                    }
                });
            }
        }

        public void focusLost(FocusEvent e)
        {
        }
    }

    //This class is used to set off manually the caretUpdate when a view gets focus.
    private static class FocusCaretEvent extends CaretEvent
    {
        /**
         * Private so only the shared focus listener creates it; dot and mark are read from the
         * source's caret when asked, not captured when the event is made.
         */
        private FocusCaretEvent(SyntaxTextPaneBase stp)
        {
            super(stp);
        }

        public int getDot()
        {
            return ((JTextComponent)getSource()).getCaret().getDot();
        }

        public int getMark()
        {
            return ((JTextComponent)getSource()).getCaret().getMark();
        }
    }
    
    //-------------------------------------------------------------------------
    //    Contructors
    //-------------------------------------------------------------------------
    public SyntaxTextPane()
    {
        // These fields must be assigned before createContextMenu runs, because the menu is filled
        // through the action getters, which read fActionManager.
        fActionManager = new ActionManager();
        fUndoManager = new MUndoManager();
        fClonedViews = new LinkedList<SyntaxTextPaneBase>();
        fSharedCaretListener = new SharedCaretListener();
        fSharedFocusListener = new SharedFocusListener();
        fUniqueKeyProvider = new EmptyUniqueKeyProvider();

        // fContextMenu belongs to the base class; the same menu object is later handed to every
        // clone.
        fContextMenu = createContextMenu();
        // Registered before the setEditorKit call at the end of the constructor, so any
        // "editorKit" or "document" change that call fires is handled here as well.
        addPropertyChangeListener(new PropertyChangeListener(){
            public void propertyChange(PropertyChangeEvent evt)
            {
                // A new kit may make ActionManager build new wrappers; each updateContextMenuEntry
                // call swaps the new object into its existing menu slot so the menu never holds an
                // action bound to the old kit.
                if (evt.getPropertyName().equals("editorKit")) {
                    if (getEditorKit() instanceof MWKit) {
                        MWKit mwKit = (MWKit)getEditorKit();
                        updateContextMenuEntry(getCutAction());
                        updateContextMenuEntry(getCopyAction());
                        updateContextMenuEntry(getPasteAction());
                        updateContextMenuEntry(getUndoAction());
                        updateContextMenuEntry(getRedoAction());
                        updateContextMenuEntry(getCommentAction());
                        updateContextMenuEntry(getUncommentAction());
                        updateContextMenuEntry(getWrapCommentsAction());
                        updateContextMenuEntry(getSmartIndentAction());
                        updateContextMenuEntry(getUnindentAction());
                        updateContextMenuEntry(getIndentAction());

                        // Fresh wrappers do not know the current state, so smart indent follows
                        // the kit's support, undo and redo follow the undo manager, and copy, cut
                        // and the case actions follow the selection.
                        getSmartIndentAction().setEnabled(mwKit.supportSmartIndent());
                        getUndoAction().setEnabled(fUndoManager.canUndo());
                        getRedoAction().setEnabled(fUndoManager.canRedo());
                        boolean selectionNonEmpty = !isSelectionEmpty();
                        getCopyAction().setEnabled(selectionNonEmpty);
                        getCutAction().setEnabled(selectionNonEmpty);        
                        getToUpperCaseAction().setEnabled(selectionNonEmpty);        
                        getToLowerCaseAction().setEnabled(selectionNonEmpty);    
                    }

                    // Runs for any kit, MWKit or not, so clones always use the same kit and menu
                    // as this pane.
                    for(SyntaxTextPaneBase stp : fClonedViews) {
                        stp.setEditorKit((EditorKit)evt.getNewValue());
                        stp.fContextMenu = fContextMenu;
                    }
                } else if (evt.getPropertyName().equals("document")) {
                    Document oldDoc = (Document)evt.getOldValue();
                    Document newDoc = (Document)evt.getNewValue();
                    // The undo manager stops listening to the old document and drops its history,
                    // since edits recorded against the old document cannot be replayed on the new
                    // one.
                    if (oldDoc != null) {
                        oldDoc.removeUndoableEditListener(fUndoManager);
                        fUndoManager.discardAllEdits();
                    }
                    if (newDoc != null) {
                        // Stored as the document property "undo-manager" so code holding only the
                        // document can reach the same manager this pane uses.
                        newDoc.putProperty("undo-manager", fUndoManager);
                        newDoc.addUndoableEditListener(fUndoManager);
                        getUndoAction().setEnabled(fUndoManager.canUndo());
                        getRedoAction().setEnabled(fUndoManager.canRedo());
                        // The filename is carried over only when both old and new documents are
                        // PrintableDocument; otherwise the new document keeps its own.
                        if ((oldDoc instanceof PrintableDocument) && (newDoc instanceof PrintableDocument)) {
                            String filename = ((PrintableDocument)oldDoc).getFilename();
                            ((PrintableDocument)newDoc).setFilename(filename);
                        }
                    }
                    
                    // Clones receive the new document even when it is null, keeping every view on
                    // this pane's document.
                    for(SyntaxTextPaneBase stp : fClonedViews) 
                        stp.setDocument(newDoc);
                }
            }
        });
        addCaretListener(fSharedCaretListener);
        addFocusListener(fSharedFocusListener);
        
        // Undo and redo enabled states are posted with invokeLater so they are applied on the
        // event dispatch thread after the current edit handling ends, whichever thread the manager
        // reports from.
        fUndoManager.addUndoabilityChangeListener(new UndoabilityChangeListener(){

            public void undoabilityChanged(final boolean canUndo)
            {
                Runnable undoJob = new Runnable() {
                  public void run() {
                      getUndoAction().setEnabled(canUndo);
                  }
                };

                SwingUtilities.invokeLater(undoJob);
            }

            public void redoabilityChanged(final boolean canRedo)
            {
                Runnable redoJob = new Runnable() {
                    public void run() {
                        getRedoAction().setEnabled(canRedo);
                    }
                };

                SwingUtilities.invokeLater(redoJob);
            }
        });
        // Installed last, once the listeners above exist, so the first kit goes through the same
        // setup as any later swap.
        setEditorKit(createDefaultEditorKit());
    }

    //-------------------------------------------------------------------------
    //    Protected accessor methods
    //-------------------------------------------------------------------------
    protected EditorKit createDefaultEditorKit()
    {
        // Subclasses override this to choose another language; the default is a plain-text kit.
        return (new PlainLanguage()).createDefaultKit();
    }

    /**
     * Entries are later located by action command in updateContextMenuEntry, so this order only
     * fixes where each item sits; replacements keep the same index.
     */
    private MJPopupMenu createContextMenu()
    {
        MJPopupMenu popup = new MJPopupMenu();
        popup.add(getCutAction());
        popup.add(getCopyAction());
        popup.add(getPasteAction());
        popup.addSeparator();
        popup.add(getUndoAction());
        popup.add(getRedoAction());
        popup.addSeparator();
        popup.add(getWrapCommentsAction());
        popup.add(getCommentAction());
        popup.add(getUncommentAction());
        popup.addSeparator();
        popup.add(getSmartIndentAction());
        popup.add(getUnindentAction());
        popup.add(getIndentAction());
        return popup;
    }

    /**
     * Walks the menu items for the first one whose action command equals the action's
     * ACTION_COMMAND_KEY; if that item holds a different action object it is removed and the new
     * action inserted at the same index, then the search stops. For example, after a kit swap that
     * rebuilt the cut wrapper, the item at index 0 is replaced by one for the new wrapper. With no
     * matching item the menu is unchanged.
     */
    private void updateContextMenuEntry(MJAbstractAction action)
    {
        Component[] children = fContextMenu.getComponents();
        for (int i=0; i!=children.length; i++) {
            if ((children[i] instanceof JMenuItem) && 
                (((AbstractButton)children[i]).getActionCommand().equals(action.getValue(Action.ACTION_COMMAND_KEY)))) {
                if (!action.equals(((AbstractButton)children[i]).getAction())) {
                    fContextMenu.remove(children[i]);
                    fContextMenu.insert(action, i);
                }
                break;
            }
        }
    }

    public void cleanup()
    {
        // A null provider means cleanup already ran; the check keeps the second call from
        // detaching actions and clones twice.
        if (fUniqueKeyProvider == null) {
            throw new IllegalStateException("This SyntaxtTextPane has already been disposed of.");
        }
        
        // Detaches every cached action from its kit action and from the clipboard monitor before
        // the pane itself is torn down.
        fActionManager.cleanup();
        // The key is read while the provider still exists, then cached, so getUniqueKey keeps
        // returning it afterwards.
        fCachedUniqueKey = fUniqueKeyProvider.provideUniqueKey();
        fUniqueKeyProvider = null;
        removeCaretListener(fSharedCaretListener);
        removeFocusListener(fSharedFocusListener);
        super.cleanup();
        // Clones are cleaned and removed through the iterator, which allows removal during the
        // walk and leaves the list empty.
        Iterator it = fClonedViews.iterator();
        while(it.hasNext()) {
            cleanupClone((SyntaxTextPaneBase)it.next());
            it.remove();
        }
    }
    //-------------------------------------------------------------------------
    //    Implementation of STPInterface
    //-------------------------------------------------------------------------
    public MJAbstractAction getCutAction()
    {
        // Every getter below passes the kit installed right now; ActionManager hands back its
        // cached object unless the kit's action under that name differs, so callers may get a new
        // object after a kit swap.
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

    public MJAbstractAction getToUpperCaseAction()
    {
        return fActionManager.getToUpperCaseAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getToLowerCaseAction()
    {
        return fActionManager.getToLowerCaseAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getNextJumpAction()
    {
        return fActionManager.getNextJumpAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getPrevJumpAction()
    {
        return fActionManager.getPrevJumpAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getCollapseAllFoldsAction()
    {
        return fActionManager.getCollapseAllFoldsAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getExpandAllFoldsAction()
    {
        return fActionManager.getExpandAllFoldsAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getExpandFoldAction()
    {
        return fActionManager.getExpandFoldAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getCollapseFoldAction()
    {
        return fActionManager.getCollapseFoldAction((BaseKit)getEditorKit());
    }
    
    /**
     * Listeners go straight to the single undo manager, so they see edits made in this pane and in
     * every clone sharing its document.
     */
    public void addUndoManagerListener(UndoManagerListener ml)
    {
        fUndoManager.addUndoManagerListener(ml);
    }

    public void removeUndoManagerListener(UndoManagerListener ml)
    {
        fUndoManager.removeUndoManagerListener(ml);
    }

    public boolean isDirty()
    {
        // Dirty is the negation of the undo manager's clean state, which setUndoCleanMarker and
        // setUndoDirtyMarker move.
        return !fUndoManager.isClean();
    }

    public void setUndoCleanMarker()
    {
        fUndoManager.setCleanMarker();
    }

    public void setUndoDirtyMarker()
    {
        fUndoManager.setDirtyMarker();
    }

    public void discardAllUndoEdits()
    {
        fUndoManager.discardAllEdits();
    }

    /**
     * @param limit maximal number of undoable edits.
     * @see com.mathworks.mwswing.undo.MUndoManager#setLimit
     */
    public void setUndoManagerLimit(int limit)
    {
        fUndoManager.setLimit(limit);
    }

    public void setEditable(boolean b)
    {
        // fActionManager and fClonedViews are null until this class's constructor assigns them, so
        // a call arriving earlier, such as from superclass construction, only updates the base
        // class state.
        super.setEditable(b);
        // Only tells the wrappers built so far; copy and select-all are plain ChildActions and are
        // not touched.
        if (fActionManager != null)
            fActionManager.editableStatusChanged(b);
        
        // Propagate the editable state to the cloned views.
        if (fClonedViews != null) {
            for (SyntaxTextPaneBase stp : fClonedViews) {
                // Keeps every clone's editable flag equal to this pane's; new clones copy it when
                // created.
                stp.setEditable(b);
            }
        }
    }
    
    //-------------------------------------------------------------------------
    //    ActionManager
    //-------------------------------------------------------------------------
    private static class ActionManager
    {
        // Edit actions
        private WrapperAction fCutAction;
        private ChildAction fCopyAction;
        private WrapperAction fPasteAction;
        private WrapperAction fIndentAction;
        private WrapperAction fUnindentAction;
        private WrapperAction fSmartIndentAction;
        private ChildAction fSelectAllAction;
        private WrapperAction fUndoAction;
        private WrapperAction fRedoAction;
        private WrapperAction fDeleteAction;
        private WrapperAction fCommentAction;
        private WrapperAction fUncommentAction;
        private WrapperAction fWrapCommentsAction;
        
        // Block Case Action
        private WrapperAction fToUpperCaseAction;
        private WrapperAction fToLowerCaseAction;

        // Nav actions
        private WrapperAction fNextJumpAction;
        private WrapperAction fPrevJumpAction;

        // Fold actions
        private WrapperAction fCollapseAllFoldsAction;
        private WrapperAction fExpandAllFoldsAction;
        private WrapperAction fExpandFoldAction;
        private WrapperAction fCollapseFoldAction;

        /**
         * Called with the new editable flag: false disables each wrapper, true lifts that; the
         * jump actions and the two ChildAction fields are left out, so navigation, copy and
         * select-all stay usable in read-only mode.
         */
        public void editableStatusChanged(boolean b)
        {
            ActionManager.setAlwaysDisable(fCutAction, b);
            ActionManager.setAlwaysDisable(fPasteAction, b);
            ActionManager.setAlwaysDisable(fIndentAction, b);
            ActionManager.setAlwaysDisable(fUnindentAction, b);
            ActionManager.setAlwaysDisable(fSmartIndentAction, b);
            ActionManager.setAlwaysDisable(fUndoAction, b);
            ActionManager.setAlwaysDisable(fRedoAction, b);
            ActionManager.setAlwaysDisable(fDeleteAction, b);
            ActionManager.setAlwaysDisable(fCommentAction, b);
            ActionManager.setAlwaysDisable(fUncommentAction, b);
            ActionManager.setAlwaysDisable(fWrapCommentsAction, b);
            ActionManager.setAlwaysDisable(fToUpperCaseAction, b);
            ActionManager.setAlwaysDisable(fToLowerCaseAction, b);
            ActionManager.setAlwaysDisable(fCollapseAllFoldsAction, b);
            ActionManager.setAlwaysDisable(fExpandAllFoldsAction, b);
            ActionManager.setAlwaysDisable(fCollapseFoldAction, b);
            ActionManager.setAlwaysDisable(fExpandFoldAction, b);
        }

        /**
         * Null actions are skipped because each wrapper is only built on its first getter call;
         * the flag is inverted so that editable means not disabled.
         */
        private static void setAlwaysDisable(WrapperAction action, boolean b)
        {
            if (action != null)
                ((WrapperAction)action).setWrapperDisable(!b);
        }

        /**
         * All getters follow one pattern: fetch the kit's action by name, let createNewChildAction
         * decide whether the cached wrapper is stale, and if so build a new one and register it
         * for key bindings under the same name.
         */
        public WrapperAction getCutAction(BaseKit baseKit)
        {
            Action realCutAction = baseKit.getActionByName("cut-to-clipboard");
            
            if (createNewChildAction(fCutAction, realCutAction)) {
                // Cut is wrapped so editableStatusChanged can disable it, while copy below stays a
                // bare ChildAction because copying is allowed in read-only panes.
                fCutAction = new WrapperAction(new ChildAction(realCutAction, false));
                setNameCommandKey(fCutAction, "cut-to-clipboard");
            }
            return fCutAction;
        }
        public ChildAction getCopyAction(BaseKit baseKit)
        {
            Action realCopyAction = baseKit.getActionByName("copy-to-clipboard");
            if (createNewChildAction(fCopyAction, realCopyAction)) {
                fCopyAction = new ChildAction(realCopyAction, false);
                setNameCommandKey(fCopyAction, "copy-to-clipboard");
            }
            
            return fCopyAction;
        }
        
        public WrapperAction getPasteAction(BaseKit baseKit)
        {
            Action realPasteAction = baseKit.getActionByName("paste-from-clipboard");
            if (createNewChildAction(fPasteAction, realPasteAction)) {
                // Paste uses PasteAction inside the wrapper, so its enabled state also follows the
                // clipboard content type.
                fPasteAction = new WrapperAction(new PasteAction(realPasteAction));
                setNameCommandKey(fPasteAction, "paste-from-clipboard");
            }
            
            return fPasteAction;
        }
        
        public WrapperAction getUnindentAction(BaseKit baseKit)
        {
            Action realUnindentAction = baseKit.getActionByName("shift-line-left");
            if (createNewChildAction(fUnindentAction, realUnindentAction)) {
                fUnindentAction = new WrapperAction(new ChildAction(realUnindentAction));
                setNameCommandKey(fUnindentAction, "shift-line-left");
            }
            
            return fUnindentAction;
        }
        
        public WrapperAction getIndentAction(BaseKit baseKit)
        {
            Action realIndentAction = baseKit.getActionByName("shift-line-right");
            if (createNewChildAction(fIndentAction, realIndentAction)) {
                fIndentAction = new WrapperAction(new ChildAction(realIndentAction));
                setNameCommandKey(fIndentAction, "shift-line-right");
            }
            
            return fIndentAction;
        }
        
        public WrapperAction getSmartIndentAction(BaseKit baseKit)
        {
            Action realSmartIndentAction = baseKit.getActionByName("format");
            if (createNewChildAction(fSmartIndentAction, realSmartIndentAction)) {
                fSmartIndentAction = new WrapperAction(new ChildAction(realSmartIndentAction, false));
                setNameCommandKey(fSmartIndentAction, "format");
            }
            
            return fSmartIndentAction;
        }
        
        public ChildAction getSelectAllAction(BaseKit baseKit)
        {
            Action realSelectAllAction = baseKit.getActionByName("select-all");
            if (createNewChildAction(fSelectAllAction, realSelectAllAction)) {
                fSelectAllAction = new ChildAction(realSelectAllAction);
                setNameCommandKey(fSelectAllAction, "select-all");
            }
            
            return fSelectAllAction;
        }
        
        public WrapperAction getUndoAction(BaseKit baseKit)
        {
            Action realUndoAction = baseKit.getActionByName("undo");
            if (createNewChildAction(fUndoAction, realUndoAction)) {
                fUndoAction = new WrapperAction(new ChildAction(realUndoAction, false));
                setNameCommandKey(fUndoAction, "undo");
            }
            return fUndoAction;
        }

        public WrapperAction getRedoAction(BaseKit baseKit)
        {
            Action realRedoAction = baseKit.getActionByName("redo");
            if (createNewChildAction(fRedoAction, realRedoAction)) {
                fRedoAction = new WrapperAction(new ChildAction(realRedoAction, false));
                setNameCommandKey(fRedoAction, "redo");
            }
            return fRedoAction;
        }

        public WrapperAction getDeleteAction(BaseKit baseKit)
        {
            Action realDeleteAction = baseKit.getActionByName("delete-next");
            if (createNewChildAction(fDeleteAction, realDeleteAction)) {
                fDeleteAction = new WrapperAction(new ChildAction(realDeleteAction));
                setNameCommandKey(fDeleteAction, "delete-next");
            }
            return fDeleteAction;
        }

        public WrapperAction getCommentAction(BaseKit baseKit)
        {
            Action realCommentAction = baseKit.getActionByName("comment");
            if (createNewChildAction(fCommentAction, realCommentAction)) {
                fCommentAction = new WrapperAction(new ChildAction(realCommentAction));
                setNameCommandKey(fCommentAction, "comment");
            }
            return fCommentAction;
        }

        public WrapperAction getUncommentAction(BaseKit baseKit)
        {
            Action realUncommentAction = baseKit.getActionByName("uncomment");
            if (createNewChildAction(fUncommentAction, realUncommentAction)) {
                fUncommentAction = new WrapperAction(new ChildAction(realUncommentAction));
                setNameCommandKey(fUncommentAction, "uncomment");
            }
            return fUncommentAction;
        }
        
        public WrapperAction getWrapCommentsAction(BaseKit baseKit)
        {
            Action realWrapCommentsAction = baseKit.getActionByName("merge-comments");
            if (createNewChildAction(fWrapCommentsAction, realWrapCommentsAction)) {
                fWrapCommentsAction = new WrapperAction(new ChildAction(realWrapCommentsAction));
                setNameCommandKey(fWrapCommentsAction, "merge-comments");
            }
            return fWrapCommentsAction;
        }

        public WrapperAction getToUpperCaseAction(BaseKit baseKit)
        {
            Action realToUpperCaseAction = baseKit.getActionByName("to-upper-case");
            if (createNewChildAction(fToUpperCaseAction, realToUpperCaseAction)) {
                fToUpperCaseAction = new WrapperAction(new ChildAction(realToUpperCaseAction, false));
                setNameCommandKey(fToUpperCaseAction, "to-upper-case");
            }
            
            return fToUpperCaseAction;
        }

        public WrapperAction getToLowerCaseAction(BaseKit baseKit)
        {
            Action realToLowerCaseAction = baseKit.getActionByName("to-lower-case");
            if (createNewChildAction(fToLowerCaseAction, realToLowerCaseAction)) {
                fToLowerCaseAction = new WrapperAction(new ChildAction(realToLowerCaseAction, false));
                setNameCommandKey(fToLowerCaseAction, "to-lower-case");
            }
            
            return fToLowerCaseAction;
        }

        public WrapperAction getNextJumpAction(BaseKit baseKit)
        {
            Action realNextJumpAction = baseKit.getActionByName("jump-list-next");
            if (createNewChildAction(fNextJumpAction, realNextJumpAction)) {
                // Only the two jump actions pass true as the second ChildAction argument.
                fNextJumpAction = new WrapperAction((new ChildAction(realNextJumpAction, true)));
                setNameCommandKey(fNextJumpAction, "jump-list-next");
            }
            
            return fNextJumpAction;
        }

        public WrapperAction getPrevJumpAction(BaseKit baseKit)
        {
            Action realPrevJumpAction = baseKit.getActionByName("jump-list-prev");
            if (createNewChildAction(fPrevJumpAction, realPrevJumpAction)) {
                fPrevJumpAction = new WrapperAction(new ChildAction(realPrevJumpAction, true));
                setNameCommandKey(fPrevJumpAction, "jump-list-prev");
            }

            return fPrevJumpAction;
        }

        public WrapperAction getCollapseAllFoldsAction(BaseKit baseKit)
        {
            Action realCollapseAllFoldsAction = baseKit.getActionByName("collapse-all-folds");
            if (createNewChildAction(fCollapseAllFoldsAction, realCollapseAllFoldsAction)) {
                fCollapseAllFoldsAction = new WrapperAction(new ChildAction(realCollapseAllFoldsAction, false));
                setNameCommandKey(fCollapseAllFoldsAction, "collapse-all-folds");
            }

            return fCollapseAllFoldsAction;
        }

        public WrapperAction getExpandAllFoldsAction(BaseKit baseKit)
        {
            Action realExpandAllFoldsAction = baseKit.getActionByName("expand-all-folds");
            if (createNewChildAction(fExpandAllFoldsAction, realExpandAllFoldsAction)) {
                fExpandAllFoldsAction = new WrapperAction(new ChildAction(realExpandAllFoldsAction, false));
                setNameCommandKey(fExpandAllFoldsAction, "expand-all-folds");
            }

            return fExpandAllFoldsAction;
        }

        public WrapperAction getExpandFoldAction(BaseKit baseKit)
        {
            Action realExpandFoldAction = baseKit.getActionByName("expand-fold");
            if (createNewChildAction(fExpandFoldAction, realExpandFoldAction)) {
                fExpandFoldAction = new WrapperAction(new ChildAction(realExpandFoldAction, false));
                setNameCommandKey(fExpandFoldAction, "expand-fold");
            }
            
            return fExpandFoldAction;
        }


        public WrapperAction getCollapseFoldAction(BaseKit baseKit)
        {
            Action realCollapseFoldAction = baseKit.getActionByName("collapse-fold");
            if (createNewChildAction(fCollapseFoldAction, realCollapseFoldAction)) {
                fCollapseFoldAction = new WrapperAction(new ChildAction(realCollapseFoldAction, false));
                setNameCommandKey(fCollapseFoldAction, "collapse-fold");
            }
            
            return fCollapseFoldAction;
        }
        
        private static class PasteAction extends ChildAction implements ClipboardListener
        {
            /**
             * Paste is enabled only when the clipboard offers a flavor equal to one in this array;
             * the array holds just the plain string flavor.
             */
            private static DataFlavor[] sFlavors = {DataFlavor.stringFlavor};
            
            private PasteAction(Action action)
            {
                super(action);
                // On Unix the monitor is not used, so the paste state there is not tied to the
                // clipboard; elsewhere the current flavors are checked at once so the state is
                // correct before the first change arrives.
                if (! PlatformInfo.isUnix()) {
                    ClipboardMonitor.addListener(this);
                    clipboardContentTypeChanged(ClipboardMonitor.getFlavors());
                }
            }
            
            public void clipboardContentTypeChanged(DataFlavor[] flavors)
            {
                // Both loops stop on the first match; null flavors leave flavorOk false. For
                // example, flavors {imageFlavor, stringFlavor} match at the second entry and
                // enable paste, while {imageFlavor} alone disables it.
                if (sFlavors == null)
                    return;
                
                boolean flavorOk = false;
                for(int i=0; !flavorOk && (flavors != null) && i < sFlavors.length; i++) 
                    for(int ii=0; !flavorOk && (ii < flavors.length); ii++) 
                        flavorOk = sFlavors[i].equals(flavors[ii]);
                setEnabled(flavorOk);
            }
        }
        
        /**
         * Registers the action in the shared key binding manager under a fixed editor context and
         * the given kit action name, so the new object picks up the bindings for that name.
         */
        private static void setNameCommandKey(MJAbstractAction action, String actionName)
        {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABEditor", actionName, action);
        }
        
        /**
         * Clears every cached action, including wrappers whose inner child was already cleared,
         * since clearParent tolerates null parents and null actions.
         */
        private void cleanup()
        {
            clearParent(fCutAction);
            clearParent(fCopyAction); 
            clearParent(fPasteAction); 
            clearParent(fIndentAction); 
            clearParent(fUnindentAction); 
            clearParent(fSmartIndentAction); 
            clearParent(fSelectAllAction); 
            clearParent(fUndoAction); 
            clearParent(fRedoAction);
            clearParent(fDeleteAction);
            clearParent(fCommentAction);
            clearParent(fUncommentAction);
            clearParent(fToUpperCaseAction);
            clearParent(fToLowerCaseAction);
            clearParent(fNextJumpAction);
            clearParent(fPrevJumpAction);
            clearParent(fCollapseAllFoldsAction);
            clearParent(fExpandAllFoldsAction);
            clearParent(fExpandFoldAction);
            clearParent(fCollapseFoldAction);
            clearParent(fWrapCommentsAction);
        }
        
        /**
         * Recurses into a ChildAction parent first, so for the paste wrapper the inner PasteAction
         * is detached from the kit action and removed from the clipboard monitor, then the wrapper
         * itself is detached. Recursion stops at the kit action, which is not a ChildAction.
         */
        private static void clearParent(ChildAction ca)
        {
            if (ca != null) {
                if (ca.getParent() instanceof ChildAction)
                    clearParent(((ChildAction)ca.getParent()));
                ca.setParent(null);
                if (ca instanceof ClipboardListener)
                    ClipboardMonitor.removeListener((ClipboardListener)ca);
            }
        }
        
        /**
         * Used by the wrapper fields; the two ChildAction fields resolve to the other overload. A
         * missing wrapper or one already detached, such as after cleanup, is always rebuilt;
         * otherwise the inner ChildAction decides, and a rebuild also detaches the old wrapper.
         */
        private static boolean createNewChildAction(WrapperAction currentChild, Action parent)
        {
            if ((currentChild == null) || (currentChild.getParent() == null))
                return true;
            
            boolean newAction = createNewChildAction((ChildAction)currentChild.getParent(), parent);
            if (newAction)
                clearParent(currentChild);
            return newAction;
        }
        
        private static boolean createNewChildAction(ChildAction currentChild, Action parent)
        {
            // The kit must define an action under the requested name; this is only checked when
            // assertions are enabled.
            assert parent != null : "parent cannot be null";
            
            if (currentChild == null)
                return true;
            
            assert currentChild.getParent() != null : "currentChild's parent is null";
            
            // Rebuild when the kit action's class differs from the held parent's class, or when
            // the kit action implements InstancesNotEqual and the held parent is not an
            // InstancesNotEqual that areIdentical accepts. Otherwise the object is reused, so two
            // kits whose "undo" actions share a class without InstancesNotEqual share one wrapper
            // and the menu entry is left alone.
            if (! (currentChild.getParent().getClass().equals(parent.getClass())) || 
                    ((parent instanceof MWKit.InstancesNotEqual) &&
                     (! ((currentChild.getParent() instanceof MWKit.InstancesNotEqual) && 
                         ((MWKit.InstancesNotEqual)parent).areIdentical((MWKit.InstancesNotEqual)currentChild.getParent()))))) {
                clearParent(currentChild);
                return true;
            } else
                return false;
        }
    }

    /**
     * These document setters do nothing when the document is not a PrintableDocument.
     */
    public void setHighlightedLines(int[] lines)
    {
        if (getDocument() instanceof PrintableDocument)
            ((PrintableDocument)getDocument()).setHighlightedLines(lines);
    }
    
    public void setBoldLines(int[] lines)
    {
        if (getDocument() instanceof PrintableDocument)
            ((PrintableDocument)getDocument()).setBoldLines(lines);
    }
    
    public void setDrawAboveLines(int[] lines)
    {
        if (getDocument() instanceof PrintableDocument)
            ((PrintableDocument)getDocument()).setDrawAboveLines(lines);
    }
    
    public void setFilename(String filename)
    {
        if (getDocument() instanceof PrintableDocument)
            ((PrintableDocument)getDocument()).setFilename(filename);
    }

    public String getFilename()
    {
        String filename = null;
        // Returns null both when the document is not a PrintableDocument and when it has no
        // filename set.
        if (getDocument() instanceof PrintableDocument)
            filename = ((PrintableDocument)getDocument()).getFilename();
        return filename;
    }
    
    //-------------------------------------------------------------------------
    //    Views
    //-------------------------------------------------------------------------
    
    SyntaxTextPaneBase getClonedView()
    {
        // A clone is a plain SyntaxTextPaneBase showing the very same document; prepareClone is
        // called on that document before the clone is attached to it.
        SyntaxTextPaneBase stp = new SyntaxTextPaneBase();
        stp.setEditorKit(getEditorKit());
        BaseDocument doc = (BaseDocument)getDocument();
        ((MWKit)getEditorKit()).prepareClone(doc);
        stp.setDocument(doc);
        // Shared listeners let the clone's caret and focus drive this pane's actions, guarded in
        // the caret listener by the focus check.
        stp.addCaretListener(fSharedCaretListener);
        stp.addFocusListener(fSharedFocusListener);
        stp.setEditable(isEditable());
        stp.fContextMenu = fContextMenu;
        
        BaseKit baseKit = (BaseKit)getEditorKit();
        // Fold actions are the same objects this pane uses, taken from the manager for the current
        // kit, so a later kit swap can leave the clone holding older objects.
        stp.fCollapseAllFoldsAction = fActionManager.getCollapseAllFoldsAction(baseKit);
        stp.fCollapseFoldAction = fActionManager.getCollapseFoldAction(baseKit);
        stp.fExpandAllFoldsAction = fActionManager.getExpandAllFoldsAction(baseKit);
        stp.fExpandFoldAction = fActionManager.getExpandFoldAction(baseKit);
        
        fClonedViews.add(stp);
        // The suffix is the list size after adding: the first clone is named
        // "SyntaxTextPaneClone1". Because removals shrink the list, a later clone can reuse a
        // name.
        stp.setName("SyntaxTextPaneClone" + fClonedViews.size());
        return stp;
    }
    
    /**
     * Removes from the list first so no later kit or document change reaches the clone during or
     * after its cleanup.
     */
    void removeClonedView(SyntaxTextPaneBase stp)
    {
        fClonedViews.remove(stp);
        cleanupClone(stp);
    }

    private void cleanupClone(SyntaxTextPaneBase stp)
    {
        // Shared listeners come off before the clone's own cleanup so they stop receiving events
        // from the view being torn down.
        stp.removeCaretListener(fSharedCaretListener);
        stp.removeFocusListener(fSharedFocusListener);
        stp.cleanup();
    }

    public Component getDisplayComponent()
    {
        return SyntaxTextPaneBase.getDisplayComponent(this);
    }

	public ExtendedUndoManager getUndoManager() {
		return fUndoManager;
	}
    
    /**
     * Returns the key from the unique key provider, or the key cached at cleanup
     * once this pane has been disposed of.
     */
    public String getUniqueKey() {
        return (fUniqueKeyProvider == null)? fCachedUniqueKey : fUniqueKeyProvider.provideUniqueKey();
    }
    
    public void setUniqueKeyProvider(UniqueKeyProvider uniqueKeyProvider) {
        // A null provider is rejected with IllegalArgumentException, so null keeps meaning only
        // that cleanup ran.
        Validate.notNull(uniqueKeyProvider, "The given UniqueKeyProvider cannot be null.");
        fUniqueKeyProvider = uniqueKeyProvider;
    }
    
    private static class EmptyUniqueKeyProvider implements UniqueKeyProvider {
        /**
         * Default provider: panes without a configured provider report a null key.
         */
        public String provideUniqueKey() { return null; }
    }
    
public static interface UniqueKeyProvider {

    /**
     * Returns a String that uniquely identifies this object.
     */
	public String provideUniqueKey();
}

    /**
     * Sets whether the X11 selection support is enabled (default) or not.
     * 
     * @param enabled Whether the X11 selection support is enabled (default) or not.
     * @return the previous value for support of X selection.
     */
    public boolean setXSelectionSupport(boolean enabled)
    {
        // The new value applies to the next caret event; the previous value is returned so callers
        // can restore it.
        boolean oldState = fXSelectionSupport;
        fXSelectionSupport = enabled;
        return oldState;
    }
}
