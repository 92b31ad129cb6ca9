/*
 * Provides a syntax text pane whose editing actions, undo history, context menu and cloned views
 * all stay bound to whichever editor kit and document it currently holds. Property change events
 * for "editorKit" and "document" drive the rebinding: a kit change builds or patches the context
 * menu, refreshes enabled states and pushes the kit to every clone, while a document change moves
 * the single undo manager from the old document to the new one. The inner ActionManager caches one
 * action per command and replaces it only when the kit's underlying action changes class or
 * identity. Caret and focus listeners, shared by this pane and its clones, make
 * selection-dependent actions follow the focused view, and cleanup detaches listeners, releases
 * action parents and disposes every clone.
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
import org.netbeans.editor.LocaleSupport;
import org.netbeans.editor.Utilities;

public class SyntaxTextPane extends SyntaxTextPaneBase implements STPInterface {

    /**
     * Every get*Action method goes through this manager with the current kit, so the object it
     * returns can change after a kit change; code holding an older reference keeps the older
     * action.
     */
    private ActionManager fActionManager = new ActionManager();
    /**
     * One undo manager serves the pane for its whole life; the "document" handler detaches it from
     * each old document, discards its history and attaches it to the new one, and isDirty reads
     * its clean marker.
     */
    private MUndoManager fUndoManager = new MUndoManager();
    /**
     * Raw list of SyntaxTextPaneBase views made by getClonedView; each one is kept in step with
     * this pane's kit, document, editable flag and context menu until removeClonedView or cleanup
     * takes it out.
     */
    private List fClonedViews = new LinkedList();
    /**
     * The same listener instances are attached to this pane and to every clone, so each can be
     * removed again by identity in cleanup and cleanupClone.
     */
    private CaretListener fSharedCaretListener  = new SharedCaretListener();
    private FocusListener fSharedFocusListener = new SharedFocusListener();

    /**
     * Creates a syntax highlighting textpane.
     */
    public SyntaxTextPane() {
        this(true);
    }

    public SyntaxTextPane(boolean highlightCurrentLine) {
        // Listen for changes in the editorKit, document
        addPropertyChangeListener(new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        // The "editorKit" event fires whenever setEditorKit or setContentType
                        // installs a kit; asking the getters again here makes the ActionManager
                        // compare the new kit's actions with its cached ones.
                        if(evt.getPropertyName().equals("editorKit")) {
                            //called any time the document type changes
                            EditorKit kit = SyntaxTextPane.this.getEditorKit();
                            // Only MWKit kits get the menu and enabled-state work; for any other
                            // kit the handler goes straight to syncing the clones.
                            if(kit instanceof MWKit){
                                MWKit mwkit = (MWKit)kit;

                                // Set the base context menu for this kit.
                                if (fContextMenu == null) {
                                    // The first MWKit install builds the menu in four groups
                                    // (clipboard, undo/redo, comment, indent) divided by
                                    // separators.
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
                                } else {
                                    // On later kit changes the menu keeps its layout and each
                                    // entry is swapped in place only when the getter now returns a
                                    // different action object.
                                    updateContextMenuEntry(getCutAction());
                                    updateContextMenuEntry(getCopyAction());
                                    updateContextMenuEntry(getPasteAction());
                                    updateContextMenuEntry(getUndoAction());
                                    updateContextMenuEntry(getRedoAction());
                                    updateContextMenuEntry(getCommentAction());
                                    updateContextMenuEntry(getUncommentAction());
                                    updateContextMenuEntry(getSmartIndentAction());
                                    updateContextMenuEntry(getUnindentAction());
                                    updateContextMenuEntry(getIndentAction());
                                }
                                // New action objects start with their own enabled state, so every
                                // state is set again: smart indent from what the kit supports,
                                // undo and redo from the undo manager, and copy, cut and the three
                                // case actions from whether text is selected.
                                getSmartIndentAction().setEnabled(mwkit.supportSmartIndent());
                                getUndoAction().setEnabled(fUndoManager.canUndo());
                                getRedoAction().setEnabled(fUndoManager.canRedo());
                                boolean selected = !isSelectionEmpty();
                                getCopyAction().setEnabled(selected);
                                getCutAction().setEnabled(selected);
                                getToUpperCaseAction().setEnabled(selected);
                                getToLowerCaseAction().setEnabled(selected);
                                getReverseCaseAction().setEnabled(selected);
                            }

                            // Clones receive the kit carried by the event and share this pane's
                            // menu object; the menu is handed over even when the new kit is not an
                            // MWKit.
                            for(Iterator it = fClonedViews.iterator(); it.hasNext(); ) {
                                SyntaxTextPaneBase stpb = (SyntaxTextPaneBase)it.next();
                                stpb.setEditorKit((EditorKit)evt.getNewValue());
                                stpb.fContextMenu = fContextMenu;
                            }

                        } else if(evt.getPropertyName().equals("document")) {
                            // called any time the document changes
                            Document oldDoc = (Document)evt.getOldValue();
                            Document newDoc = (Document)evt.getNewValue();
                            // Edits recorded against the old document are dropped so undo can
                            // never apply them to a different document.
                            if ( oldDoc != null ) {
                                oldDoc.removeUndoableEditListener(fUndoManager);
                                fUndoManager.discardAllEdits();
                            }

                            if ( newDoc != null ) {
                                // The manager is also stored under the "undo-manager" document
                                // property, then registered to record every undoable edit of the
                                // new document.
                                newDoc.putProperty("undo-manager", fUndoManager);
                                newDoc.addUndoableEditListener(fUndoManager);

                                // The discard above has just emptied the history, so undo and redo
                                // normally end up disabled here.
                                getUndoAction().setEnabled(fUndoManager.canUndo());
                                getRedoAction().setEnabled(fUndoManager.canRedo());
                            }

                            // Every clone is given the same document object, and a null newDoc is
                            // passed on as well.
                            for(Iterator it = fClonedViews.iterator(); it.hasNext(); ) {
                                ((SyntaxTextPaneBase)it.next()).setDocument(newDoc);
                            }
                        }
                    }
                });

        // Keeps cut, copy and the case actions enabled only while text is selected.
        addCaretListener(fSharedCaretListener);

        addFocusListener(fSharedFocusListener);

        // Keeps undo and redo enabled in step with the history; the dirty-state callback is left
        // empty here, and callers can add their own listener through addUndoManagerListener.
        fUndoManager.addUndoManagerListener(new UndoManagerListener() {
                    public void dirtyStateChanged(boolean isDirty) {
                    }

                    public void undoabilityChanged(boolean canUndo) {
                        getUndoAction().setEnabled(canUndo);
                    }

                    public void redoabilityChanged(boolean canRedo) {
                        getRedoAction().setEnabled(canRedo);
                    }
                });

        // Any content type other than the five accepted ones, for example JEditorPane's usual
        // "text/plain", is replaced by "text/txt-MATLAB"; that installs a new kit, so the
        // "editorKit" handler registered above runs and builds the context menu.
        String type = getContentType();
        if( !type.equals("text/txt-MATLAB") &&
            !type.equals("text/m-MATLAB") &&
            !type.equals("text/java-MATLAB") &&
            !type.equals("text/c-MATLAB") &&
            !type.equals("text/html-MATLAB") ) {
            setContentType("text/txt-MATLAB");
        }
    }

    /**
     * Scans every menu component but only looks at JMenuItems, so separators are skipped while
     * still counting toward i, and the new item is inserted at the exact position of the old one.
     * Matching is by action command against the action's ActionCommandKey, set in
     * setNameCommandKey; only the first match is looked at, and an entry whose action is already
     * equal is left alone. If nothing matches, the menu is unchanged.
     */
    private void updateContextMenuEntry(MJAbstractAction action) {
        Component[] comps = fContextMenu.getComponents();
        for(int i = 0; i != comps.length; ++i) {
            if(comps[i] instanceof JMenuItem) {
                if(((JMenuItem)comps[i]).getActionCommand().equals(action.getValue("ActionCommandKey"))) {
                    if(!((JMenuItem)comps[i]).getAction().equals(action)) {
                        fContextMenu.remove(comps[i]);
                        fContextMenu.insert(action, i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Action parents are released first, then this pane's shared listeners and the base class
     * state, then each clone is cleaned and dropped through the iterator so the list can be
     * emptied while it is walked.
     */
    public void cleanup() {
        fActionManager.cleanup();
        removeCaretListener(fSharedCaretListener);
        removeFocusListener(fSharedFocusListener);
        super.cleanup();
        for(Iterator it = fClonedViews.iterator(); it.hasNext(); ) {
            cleanupClone((SyntaxTextPaneBase)it.next());
            it.remove();
        }
    }

    /**
     * All action getters cast the current kit to BaseKit, so a kit that is not a BaseKit makes
     * them throw ClassCastException.
     */
    public MJAbstractAction getCutAction(){
        return fActionManager.getCutAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getCopyAction(){
        return fActionManager.getCopyAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getPasteAction(){
        return fActionManager.getPasteAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getUndoAction() {
        return fActionManager.getUndoAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getRedoAction() {
        return fActionManager.getRedoAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getIndentAction(){
        return fActionManager.getIndentAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getUnindentAction(){
        return fActionManager.getUnindentAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getSmartIndentAction(){
        return fActionManager.getSmartIndentAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getBalanceAction(){
        return fActionManager.getBalanceAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getSelectAllAction(){
        return fActionManager.getSelectAllAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getDeleteAction() {
        return fActionManager.getDeleteAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getCommentAction() {
        return fActionManager.getCommentAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getUncommentAction() {
        return fActionManager.getUncommentAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getToUpperCaseAction(){
        return fActionManager.getToUpperCaseAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getToLowerCaseAction(){
        return fActionManager.getToLowerCaseAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getReverseCaseAction() {
        return fActionManager.getReverseCaseAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getNextJumpAction() {
        return fActionManager.getNextJumpAction((BaseKit)getEditorKit());
    }

    public MJAbstractAction getPrevJumpAction() {
        return fActionManager.getPrevJumpAction((BaseKit)getEditorKit());
    }

    /**
     * Lets callers follow undo, redo and dirty-state changes without reaching the manager itself.
     */
    public void addUndoManagerListener(UndoManagerListener listener) {
        fUndoManager.addUndoManagerListener( listener );
    }

    public void removeUndoManagerListener(UndoManagerListener listener) {
        fUndoManager.removeUndoManagerListener( listener );
    }

    /**
     * The pane counts as dirty whenever the undo manager is away from its clean marker, for
     * example after one edit following setUndoCleanMarker, and clean again if that edit is undone.
     */
    public boolean isDirty() {
        return !fUndoManager.isClean();
    }

    public void setUndoCleanMarker() {
        fUndoManager.setCleanMarker();
    }

    public void setUndoDirtyMarker() {
        fUndoManager.setDirtyMarker();
    }

    public void discardAllUndoEdits() {
        fUndoManager.discardAllEdits();
    }

    /**
     * Caps how many edits the undo manager keeps.
     */
    public void setUndoManagerLimit(int limit) {
        fUndoManager.setLimit(limit);
    }

    public void setEditable(boolean editable) {
        super.setEditable(editable);
        // May be called before the fields are initialized.
        if(fActionManager != null)
          fActionManager.editableStatusChanged(editable);
        // Clones follow the editable flag; the same null guard applies because the list is also a
        // field set by an initializer.
        if(fClonedViews != null) {
            for(Iterator it = fClonedViews.iterator(); it.hasNext(); ) {
                 SyntaxTextPaneBase stpb = (SyntaxTextPaneBase)it.next();
                 stpb.setEditable(editable);
            }
        }
    }

    /**
     * The line-marking setters and the filename accessors act only on a PrintableDocument; on any
     * other document they do nothing.
     */
    public void setHighlightedLines(int[] lines) {
        if( getDocument() instanceof PrintableDocument ) {
            ((PrintableDocument)getDocument()).setHighlightedLines( lines );
        }
    }

    public void setBoldLines(int[] lines) {
        if( getDocument() instanceof PrintableDocument ) {
            ((PrintableDocument)getDocument()).setBoldLines( lines );
        }
    }

    public void setDrawAboveLines(int[] lines) {
        if( getDocument() instanceof PrintableDocument ) {
            ((PrintableDocument)getDocument()).setDrawAboveLines( lines );
        }
    }

    public void setFilename(String fname) {
        if( getDocument() instanceof PrintableDocument ) {
            ((PrintableDocument) getDocument()).setFilename(fname);
        }
    }

    /**
     * Returns null when the current document is not a PrintableDocument.
     */
    public String getFilename() {
        String fileName = null;
        if( getDocument() instanceof PrintableDocument ) {
            fileName = ((PrintableDocument) getDocument()).getFilename();
        }

        return fileName;
    }

    // Clone and Dispose Document methods.

    SyntaxTextPaneBase getClonedView() {
        // A clone shares this pane's kit, document, shared listeners, editable flag and context
        // menu, so edits in either view land in one document and one undo history. The name is
        // taken from the list size after adding, so the first clone is called
        // "SyntaxTextPaneClone1".
        SyntaxTextPaneBase stpb = new SyntaxTextPaneBase();
        stpb.setEditorKit(getEditorKit());
        stpb.setDocument(getDocument());
        stpb.addCaretListener(fSharedCaretListener);
        stpb.addFocusListener(fSharedFocusListener);
        stpb.setEditable(isEditable());
        stpb.fContextMenu = fContextMenu;
        fClonedViews.add(stpb);
        stpb.setName("SyntaxTextPaneClone" + fClonedViews.size());
        return stpb;
    }

    /**
     * Takes the view out of the sync list before cleaning it, so later kit, document or editable
     * changes no longer reach it.
     */
    void removeClonedView(final SyntaxTextPaneBase view) {
        fClonedViews.remove(view);
        cleanupClone(view);
    }

    /**
     * Removes the shared listeners before the clone's own cleanup, so the clone no longer drives
     * action states.
     */
    private void cleanupClone(SyntaxTextPaneBase view) {
        view.removeCaretListener(fSharedCaretListener);
        view.removeFocusListener(fSharedFocusListener);
        view.cleanup();
    }

    /**
     * Delegates to the base class's static lookup, passing this pane.
     */
    public Component getDisplayComponent() {
        return SyntaxTextPaneBase.getDisplayComponent(this);
    }

    /**
     * Holds one lazily created action per editor command, each built around the current kit's
     * action of that name. Every getter follows the same steps: look up the kit action, ask
     * createNewChildAction whether the cached action still fits, and if not build a new one and
     * give it a name, command key, tooltip, accelerator and in some cases an icon. Each field
     * stays null until its getter first runs.
     */
    private static class ActionManager {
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


        /**
         * Applies the editable flag to the wrapper disable setting of every text-changing action;
         * copy, balance, select-all and the two jump actions are left out.
         */
        public void editableStatusChanged(boolean editable) {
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

        private static void setAlwaysDisable(WrapperAction action,
                                             boolean editable) {
            // Skips actions whose getter has not run yet, because their field is still null.
            if(action != null) {
                action.setWrapperDisable(!editable);
            }
        }


        /**
         * Cut is a WrapperAction around a ChildAction whose parent is the kit's cut action; the
         * wrapper is what editableStatusChanged can disable.
         */
        public WrapperAction getCutAction(BaseKit kit) {
            Action newParent = kit.getActionByName(BaseKit.cutAction);
            if(createNewChildAction(fCutAction, newParent)) {
                fCutAction = new WrapperAction(
                    new ChildAction(newParent, false));
                setNameCommandKey(fCutAction,
                                  MJUtilities.intlString("action.Cut"),
                                  BaseKit.cutAction);
                fCutAction.setButtonOnlyIcon(new ImageIcon(getClass().getResource(
                    "/com/mathworks/mwswing/resources/cut.gif")));
            }
            return fCutAction;
        }

        /**
         * Copy is a bare ChildAction with no wrapper, so this call resolves to the ChildAction
         * overload of createNewChildAction, and editableStatusChanged never touches it.
         */
        public ChildAction getCopyAction(BaseKit kit){
            Action newParent = kit.getActionByName(BaseKit.copyAction);
            if(createNewChildAction(fCopyAction, newParent)) {
                fCopyAction = new ChildAction(newParent, false);
                setNameCommandKey(fCopyAction,
                                  MJUtilities.intlString("action.Copy"),
                                  BaseKit.copyAction);
                fCopyAction.setButtonOnlyIcon(new ImageIcon(getClass().getResource(
                    "/com/mathworks/mwswing/resources/copy.gif")));
            }
            return fCopyAction;
        }

        /**
         * Paste wraps a PasteAction, so besides following the kit's paste action its enabled state
         * also tracks the clipboard contents.
         */
        public WrapperAction getPasteAction(BaseKit kit){
            Action newParent = kit.getActionByName(BaseKit.pasteAction);
            if(createNewChildAction(fPasteAction, newParent)) {
                fPasteAction = new WrapperAction(new PasteAction(newParent));
                setNameCommandKey(fPasteAction,
                                  MJUtilities.intlString("action.Paste"),
                                  BaseKit.pasteAction);
                fPasteAction.setButtonOnlyIcon(new ImageIcon(getClass().getResource(
                    "/com/mathworks/mwswing/resources/paste.gif")));
            }
            return fPasteAction;
        }

        public WrapperAction getUnindentAction(BaseKit kit){
            // Indent and unindent use the kit's "shift-line-right" and "shift-line-left" actions.
            Action newParent = kit.getActionByName("shift-line-left");
            if(createNewChildAction(fUnindentAction, newParent)) {
                fUnindentAction = new WrapperAction(new ChildAction(newParent));
                setNameCommandKey(fUnindentAction,
                              MJUtilities.intlString("menuitem.Text.DecreaseIndent"),
                                  "shift-line-left");
            }
            return fUnindentAction;
        }

        public WrapperAction getIndentAction(BaseKit kit) {
            Action newParent = kit.getActionByName("shift-line-right");
            if(createNewChildAction(fIndentAction, newParent)) {
                fIndentAction = new WrapperAction(new ChildAction(newParent));
                setNameCommandKey(fIndentAction,
                                  MJUtilities.intlString("menuitem.Text.IncreaseIndent"),
                                  "shift-line-right");
            }
            return fIndentAction;
        }

        public WrapperAction getSmartIndentAction(BaseKit kit){
            // Smart indent uses the kit's "format" action; the kit handler also enables it
            // according to the kit's supportSmartIndent.
            Action newParent = kit.getActionByName("format");
            if(createNewChildAction(fSmartIndentAction, newParent)) {
                fSmartIndentAction = new WrapperAction(new ChildAction(newParent, false));
                setNameCommandKey(fSmartIndentAction,
                                  MJUtilities.intlString("menuitem.Text.SmartIndent"),
                                  "format");
            }
            return fSmartIndentAction;
        }

        /**
         * Balance and select-all are bare ChildActions, like copy, so the editable flag does not
         * reach them.
         */
        public ChildAction getBalanceAction(BaseKit kit){
            Action newParent = kit.getActionByName("selection-match-brace");
            if(createNewChildAction(fBalanceAction, newParent)) {
                fBalanceAction = new ChildAction(newParent);
                setNameCommandKey(fBalanceAction,
                                  MJUtilities.intlString("menuitem.Text.BalanceDelimiters"),
                                  "selection-match-brace");
            }
            return fBalanceAction;
        }

        public ChildAction getSelectAllAction(BaseKit kit){
            Action newParent = kit.getActionByName(BaseKit.selectAllAction);
            if(createNewChildAction(fSelectAllAction, newParent)) {
                fSelectAllAction = new ChildAction(newParent);
                setNameCommandKey(fSelectAllAction,
                                  MJUtilities.intlString("menuitem.SelectAll"),
                                  BaseKit.selectAllAction);
            }
            return fSelectAllAction;
        }

        /**
         * Undo and redo use the kit's "undo" and "redo" actions; their enabled states are also set
         * by the undo manager listener in the constructor.
         */
        public WrapperAction getUndoAction(BaseKit kit) {
            Action newParent = kit.getActionByName("undo");
            if(createNewChildAction(fUndoAction, newParent)) {
                fUndoAction = new WrapperAction(new ChildAction(newParent, false));
                setNameCommandKey(fUndoAction,
                                  MJUtilities.intlString("action.Undo"),
                                  "undo");
                fUndoAction.setButtonOnlyIcon(new ImageIcon(getClass().getResource(
                    "/com/mathworks/mwswing/resources/undo.gif")));
            }
            return fUndoAction;
        }

        public WrapperAction getRedoAction(BaseKit kit) {
            Action newParent = kit.getActionByName("redo");
            if(createNewChildAction(fRedoAction, newParent)) {
                fRedoAction = new WrapperAction(new ChildAction(newParent, false));
                setNameCommandKey(fRedoAction,
                                  MJUtilities.intlString("action.Redo"),
                                  "redo");
                fRedoAction.setButtonOnlyIcon(new ImageIcon(getClass().getResource(
                    "/com/mathworks/mwswing/resources/redo.gif")));
            }
            return fRedoAction;
        }

        /**
         * Delete uses the kit's delete-next-character action.
         */
        public WrapperAction getDeleteAction(BaseKit kit) {
            Action newParent = kit.getActionByName(BaseKit.deleteNextCharAction);
            if(createNewChildAction(fDeleteAction, newParent)) {
                fDeleteAction = new WrapperAction(new ChildAction(newParent));
                setNameCommandKey(fDeleteAction,
                                  MJUtilities.intlString("menuitem.Delete"),
                                  BaseKit.deleteNextCharAction);
            }
            return fDeleteAction;
        }

        public WrapperAction getCommentAction(BaseKit kit) {
            Action newParent = kit.getActionByName("comment");
            if(createNewChildAction(fCommentAction, newParent)) {
                fCommentAction = new WrapperAction(new ChildAction(newParent));
                setNameCommandKey(fCommentAction,
                                  MJUtilities.intlString("menuitem.Text.Comment"),
                                  "comment");
                // Replaces the component name "comment" that setNameCommandKey set from the
                // command key with "Comment"; Uncomment does the same below with "Uncomment".
                fCommentAction.setComponentName("Comment");
            }
            return fCommentAction;
        }

        public WrapperAction getUncommentAction(BaseKit kit) {
            Action newParent = kit.getActionByName("uncomment");
            if(createNewChildAction(fUncommentAction, newParent)) {
                fUncommentAction = new WrapperAction(new ChildAction(newParent));
                setNameCommandKey(fUncommentAction,
                                  MJUtilities.intlString("menuitem.Text.Uncomment"),
                                  "uncomment");
                fUncommentAction.setComponentName("Uncomment");
            }
            return fUncommentAction;
        }

        public WrapperAction getToUpperCaseAction(BaseKit kit) {
            // The three case actions take their display names from LocaleSupport rather than
            // MJUtilities.
            Action newParent = kit.getActionByName("to-upper-case");
            if(createNewChildAction(fToUpperCaseAction, newParent)) {
                fToUpperCaseAction =
                    new WrapperAction(new ChildAction(newParent, false));
                setNameCommandKey(fToUpperCaseAction,
                                  LocaleSupport.getString("action.ToUpperCase"),
                                  "to-upper-case");
            }
            return fToUpperCaseAction;
        }

        public WrapperAction getToLowerCaseAction(BaseKit kit) {
            Action newParent = kit.getActionByName("to-lower-case");
            if(createNewChildAction(fToLowerCaseAction, newParent)) {
                fToLowerCaseAction =
                    new WrapperAction(new ChildAction(newParent, false));
                setNameCommandKey(fToLowerCaseAction,
                                  LocaleSupport.getString("action.ToLowerCase"),
                                  "to-lower-case");
            }
            return fToLowerCaseAction;
        }

        public WrapperAction getReverseCaseAction(BaseKit kit) {
            Action newParent = kit.getActionByName("switch-case");
            if(createNewChildAction(fReverseCaseAction, newParent)) {
                fReverseCaseAction =
                    new WrapperAction(new ChildAction(newParent, false));
                setNameCommandKey(fReverseCaseAction,
                                  LocaleSupport.getString("action.ReverseCase"),
                                  "switch-case");
            }
            return fReverseCaseAction;
        }

        public WrapperAction getNextJumpAction(BaseKit kit) {
            // The two jump actions use the kit's "jump-list-next" and "jump-list-prev" actions and
            // differ from the others in passing true to ChildAction.
            Action newParent = kit.getActionByName("jump-list-next");
            if(createNewChildAction(fNextJumpAction, newParent)) {
                fNextJumpAction =
                    new WrapperAction(new ChildAction(newParent, true));
                setNameCommandKey(fNextJumpAction,
                                  LocaleSupport.getString("action.Next"),
                                  "jump-list-next");
                fNextJumpAction.setButtonOnlyIcon(new ImageIcon(getClass().getResource(
                    "/com/mathworks/mwswing/resources/arrow_move_right_lg.gif")));
            }
            return fNextJumpAction;
        }

        public WrapperAction getPrevJumpAction(BaseKit kit) {
            Action newParent = kit.getActionByName("jump-list-prev");
            if(createNewChildAction(fPrevJumpAction, newParent)) {
                fPrevJumpAction =
                    new WrapperAction(new ChildAction(newParent, true));
                setNameCommandKey(fPrevJumpAction,
                                  LocaleSupport.getString("action.Prev"),
                                  "jump-list-prev");
                fPrevJumpAction.setButtonOnlyIcon(new ImageIcon(getClass().getResource(
                    "/com/mathworks/mwswing/resources/arrow_move_left_lg.gif")));
            }
            return fPrevJumpAction;
        }

        /**
         * Enables paste only when the clipboard offers a flavor listed in sFlavors.
         */
        private static class PasteAction extends ChildAction
                                         implements ClipboardListener {
            /**
             * The flavors a paste can accept; only plain string text is listed.
             */
            private static DataFlavor[] sFlavors = new DataFlavor[] {
                DataFlavor.stringFlavor
            };

            public PasteAction(Action parent) {
                super(parent);
                // Off Unix the action registers with the clipboard monitor and applies the current
                // flavors right away; on Unix it never registers and this class never sets its
                // enabled state.
                if(PlatformInfo.isUnix() == false) {
                    ClipboardMonitor.addListener(this);
                    clipboardContentTypeChanged(ClipboardMonitor.getFlavors());
                }
            }

            public void clipboardContentTypeChanged(DataFlavor[] flavors) {
                if(sFlavors == null) {
                    return;
                }

                // Stops at the first flavor that matches; a null or empty flavors array leaves
                // hasFlavor false, so for example {stringFlavor} enables paste and an empty array
                // disables it.
                boolean hasFlavor = false;
                for(int i = 0; (hasFlavor == false) &&
                               (flavors != null) && (i < sFlavors.length); i++) {
                    for(int j = 0; (hasFlavor == false) &&
                                   (j < flavors.length); j++) {
                        hasFlavor = sFlavors[i].equals(flavors[j]);
                    }
                }
                setEnabled(hasFlavor);
            }
        }

        /**
         * Sets up a newly built action: display name, action command key (which
         * updateContextMenuEntry matches on), action context, tooltip from the name, and a
         * component name equal to the command key. It then reads the key binding registry for this
         * command in the "SyntaxTextPane" context and uses only the first binding. A first entry
         * that is itself a List becomes a multi-stroke accelerator sequence, and a single
         * KeyStroke becomes a plain accelerator; with no binding only registerAccelerator runs.
         */
        private void setNameCommandKey(MJAbstractAction action,
                                       String actionName,
                                       String commandKey) {
            action.setName(actionName);
            action.putValue(Action.ACTION_COMMAND_KEY, commandKey);
            action.putValue("ActionContext", "SyntaxTextPane");
            ActionUtils.setTooltipFromName(action);
            action.setComponentName(commandKey);

            List list =
                KeyBindingRegistry.getInstance().getBindingFor(commandKey, "SyntaxTextPane").fStrokeList;
            if (list != null && list.size() > 0) {

                Object obj = list.get(0);
                if (obj instanceof List) {
                    KeyStroke[] altStrokes = (KeyStroke[])((List)list.get(0)).toArray(new KeyStroke[0]);
                    action.setAcceleratorSequence(altStrokes);
                } else {
                    action.setAccelerator((KeyStroke)obj);
                }
            }
            action.registerAccelerator();
        }

        /**
         * Releases every cached action from its kit action, including the paste listener on the
         * clipboard monitor; fields stay set, so a later getter call sees a null parent and builds
         * a new action.
         */
        private void cleanup() {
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

        }

        /**
         * clear out ChildAction's parent so the parent can be garbage collected.
         */
        private static void clearParent(ChildAction action) {
            if (action != null) {
                if (action.getParent() instanceof ChildAction) {
                    clearParent((ChildAction)action.getParent());
                }
                action.setParent(null);

                // Remove the PasteAction from the ClipboardMonitor listeners--otherwise we have a leak.
                if (action instanceof PasteAction) {
                    ClipboardMonitor.removeListener((PasteAction)action);
                }
            }
        }

        /**
         * Decides for a wrapper: a new one is needed when nothing is cached yet or the wrapper's
         * parent was cleared by cleanup; otherwise the inner ChildAction is checked against the
         * kit's action. The compiler picks this overload for WrapperAction fields because it is
         * the more specific one.
         */
        private static boolean createNewChildAction(WrapperAction currentAction,
            Action newParent) {
            if(currentAction == null || currentAction.getParent() == null) {
                return true;
            }
            boolean create =
                createNewChildAction((ChildAction)currentAction.getParent(),
                                     newParent);
            // The inner check has already cleared the inner child, so this releases the wrapper's
            // own link as well.
            if (create) {
            // get rid of the parent so we don't leak.
                clearParent(currentAction);
            }
            return create;
        }

        /**
         * Reuses the cached child only when its parent is the same class as the kit's new action
         * and, if the new action is an MWKit.InstancesNotEqual, the old parent is one too and
         * areIdentical confirms they match. For example two kits returning plain actions of one
         * class share a cached child, while InstancesNotEqual actions are reused only when
         * areIdentical is true. The asserts run only when assertions are enabled.
         */
        private static boolean createNewChildAction(ChildAction currentChild,
                                                    Action newParent) {
            assert newParent != null : "parent cannot be null";
            if(currentChild == null) {
                return true;
            }

            assert currentChild.getParent() != null : "currentChild's parent is null";
            if(currentChild.getParent().getClass().equals(newParent.getClass()) &&
               (newParent instanceof MWKit.InstancesNotEqual == false ||
                currentChild.getParent() instanceof MWKit.InstancesNotEqual &&
                ((MWKit.InstancesNotEqual)newParent).areIdentical(
                    (MWKit.InstancesNotEqual)currentChild.getParent()) == true)) {
                return false;
            }

            // get rid of the parent so we don't leak.
            clearParent(currentChild);

            return true;
        }
    }

    /**
     * A synthetic caret event whose dot and mark are read live from the source view's caret at the
     * moment they are asked for, not stored when the event is made.
     */
    private static class FocusCaretEvent extends CaretEvent {
        public FocusCaretEvent(SyntaxTextPaneBase stpb) {
            super(stpb);
        }

        public int getDot() {
            return ((SyntaxTextPaneBase)getSource()).getCaret().getDot();
        }

        public int getMark() {
            return ((SyntaxTextPaneBase)getSource()).getCaret().getMark();
        }
    }

    private class SharedCaretListener implements CaretListener {
        public void caretUpdate(CaretEvent e) {
            /**
             * With cloned views, only the focused view updates the enabled
             * state of the actions; the focus listener triggers the update
             * when focus moves between views.
             */
            if (fClonedViews.size() == 0 ||
                    ((SyntaxTextPaneBase)e.getSource()).hasFocus()) {
                // A non-empty selection in the reporting view enables copy, cut and the three case
                // actions; an empty one disables them.
                boolean selected = !((SyntaxTextPaneBase)e.getSource()).isSelectionEmpty();
                getCopyAction().setEnabled(selected);
                getCutAction().setEnabled(selected);
                getToUpperCaseAction().setEnabled(selected);
                getToLowerCaseAction().setEnabled(selected);
                getReverseCaseAction().setEnabled(selected);

                // On X Windows every non-empty selection is also copied into the X selection, so
                // it can be pasted with the middle mouse button.
                if(selected && PlatformInfo.isXWindows()) {
                    MJClipboard.getMJClipboard().setXSelectionContents(
                            ((SyntaxTextPaneBase)e.getSource()).getSelectedText());
                }
            }
        }
    }

    private class SharedFocusListener implements FocusListener {
        /**
         * Force an update to the enabled state of Actions and the
         * overwrite mode property if this SyntaxTextPane has been cloned.
         */
        public void focusGained(FocusEvent e) {
            // Without clones the caret listener alone is enough, so this work runs only when at
            // least one clone exists.
            if (e.getSource() instanceof SyntaxTextPaneBase &&
                    fClonedViews.size() > 0) {

                final SyntaxTextPaneBase stp = (SyntaxTextPaneBase)e.getSource();
                // The update is put on the event queue and runs after the focus change has been
                // dispatched.
                SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                /* This forces an update to the enabled state of
                                 * Actions for SyntaxTextPane's (this instance
                                 * and its cloned views).
                                 */
                                fireCaretUpdate(new FocusCaretEvent(stp));
                                // Refresh the overwrite mode of the focused view.
                                EditorUI ui = Utilities.getEditorUI(stp);
                                if (ui instanceof MWEditorUI) {
                                    // Overwrite mode is the reverse of insert mode, so an
                                    // insert-mode view sends false.
                                    Boolean newValue  = new Boolean(!stp.isInsertMode());
                                    ( (MWEditorUI) ui).fireFakePropertyChange("overwriteMode", newValue);
                                }
                            }
                        });
            }
        }

        /**
         * Nothing happens on focus loss; the view that gains focus next refreshes the states.
         */
        public void focusLost(FocusEvent e) {
        }
    }
}
