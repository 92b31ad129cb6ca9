/*
 * Hosts a syntax-highlighting code editor pane for a CoderEditor and keeps it in step with a
 * BackingStore of Document contents. The constructor, which must run on the event dispatch thread,
 * creates an empty panel and the listeners. init may be called only once: it stores the context,
 * registers the backing-store listener and calls setupTextPane, which builds the text pane, adds
 * layers, reloads persisted content and wires up undo, action, key, caret, context-menu and find
 * support. Saves and loads go through the backing store, whose events reach doBackingStoreSaved
 * and doBackingStoreLoaded. StpActionObserver routes action ids to handlers, and dispose detaches
 * the listeners and drops the pane.
 */
package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.BackingStoreEventListener;
import com.mathworks.matlab.api.dataview.UiInfoProvider;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLayerProvider;
import com.mathworks.matlab.api.editor.actions.SelectionDelegate;
import com.mathworks.mde.editor.DialogFactory;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.editor.EditorView;
import com.mathworks.mde.editor.EditorViewUtils;
import com.mathworks.mde.editor.PopupAction;
import com.mathworks.mde.editor.SelectionAction;
import com.mathworks.mde.functionbrowser.FunctionBrowser;
import com.mathworks.mde.functionhints.FunctionHints;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.ScrollablePopupList;
import com.mathworks.mwswing.api.DirtyStateChangeListener;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.util.AbsoluteFile;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.osgi.ClasspathOSGiManager;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.SyntaxTextPaneBase;
import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MEditorUI;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.BaseDocument;

/**
 * The function-to-function coder editor implementation.
 */
public class StpEditorClient implements EditorClient {

    /**
     * Default distributor: each getProviders call asks the OSGi manager for every
     * EditorLayerProvider implementor and filters the result.
     */
    public static final EditorView.EditorLayerProviderDistributor OSGI_LAYER_PROVIDER_DISTRIBUTOR = new EditorView.EditorLayerProviderDistributor() {
        @Override
        public Collection<EditorLayerProvider> getProviders() {
            // The implementors are copied into a new LinkedList so iterator.remove can drop
            // entries without changing the collection returned by the manager.
            List<EditorLayerProvider> implementors = new LinkedList<EditorLayerProvider>(ClasspathOSGiManager.getInstance().getImplementors(EditorLayerProvider.class));
            Iterator<EditorLayerProvider> iterator = implementors.iterator();
            while (iterator.hasNext()) {
                EditorLayerProvider next = iterator.next();
                // Matches the exact runtime class name, so only a provider of exactly that class
                // is removed; subclasses with other names stay.
                if (next.getClass().getName().equals("com.mathworks.toolbox.simulink.slvnv.RmiEditorLayerProvider")) {
                    iterator.remove();
                }
            }
            return implementors;
        }
    };

    private final BackingStoreEventListener<Document> fBackingStoreEventListener;

    private final EditorView.EditorLayerProviderDistributor fEditorLayerProviderDistributor;

    /**
     * Listeners are kept here so they can be attached to the undo manager of a text pane that does
     * not exist until setupTextPane; they are replayed there.
     */
    private final List<DirtyStateChangeListener> fDirtyStateChangeListeners;

    private final PopupMenuListener fContextMenuListener;
    private final KeyListener fKeyListener;
    private final CaretListener fCaretListener;
    private final JComponent fComponent;

    /**
     * Optional callbacks handed to FindSupport when it is created; may be null.
     */
    private final FindHook fFindHook;

    /**
     * This field and the ones below stay null until init runs setupTextPane, and fTextPane becomes
     * null again after dispose.
     */
    private FindSupport fFindSupport;
    private CoderStpActionManager fActionManager;
    private CoderSyntaxTextPane fTextPane;
    private CoderEditor fCoderEditor;
    private EditorIntegrationContext fIntegrationContext;
    private BackingStore<Document> fBackingStore;
    private UiInfoProvider fInfoProvider;

    /**
     * Created in setupTextPane; building it registers handlers with every action it binds, so it
     * needs fActionManager to exist first.
     */
    private ActionListener fActionObserver;

    /**
     * A null distributor means no provider layers are added; no find hook is set.
     */
    public StpEditorClient(@Nullable EditorView.EditorLayerProviderDistributor layerProviderDistributor) {
        this(layerProviderDistributor, null);
    }

    /**
     * Uses the default OSGi distributor together with the given find hook.
     */
    public StpEditorClient(@Nullable FindHook findHook) {
        this(OSGI_LAYER_PROVIDER_DISTRIBUTOR, findHook);
    }

    public StpEditorClient() {
        this(OSGI_LAYER_PROVIDER_DISTRIBUTOR);
    }

    /**
     * Listeners built here read fTextPane and fActionManager only when they fire, so they can be
     * created before those fields are set in init.
     */
    private StpEditorClient(@Nullable EditorView.EditorLayerProviderDistributor layerProviderDistributor,
                            @Nullable FindHook findHook) {
        MJUtilities.assertEventDispatchThread();
        fEditorLayerProviderDistributor = layerProviderDistributor;
        fFindHook = findHook;
        fDirtyStateChangeListeners = new LinkedList<DirtyStateChangeListener>();
        fComponent = new MJPanel(new BorderLayout());
        fComponent.setBorder(null);
        fComponent.setOpaque(false);
        fContextMenuListener = createContextMenuListener();
        fBackingStoreEventListener = createBackingStoreListener();
        fKeyListener = createFunctionHintsKeyListener();
        fCaretListener = createCaretListener();
    }

    /**
     * One-shot setup. kit must be non-null or setupTextPane throws; document and extraLayers may
     * be null. The backing-store listener is registered before setupTextPane, which may load
     * content through reload.
     */
    public void init(@NotNull CoderEditor coderEditor,
                     @NotNull EditorIntegrationContext integrationContext,
                     @Nullable EditorKit kit,
                     @NotNull BackingStore<Document> backingStore,
                     @Nullable Document document,
                     @NotNull UiInfoProvider infoProvider,
                     @Nullable Collection<CoderEditorLayer> extraLayers) {
        // A non-null fIntegrationContext marks that init has already run, so a second call throws
        // instead of rebinding the editor.
        if (fIntegrationContext != null) throw new IllegalStateException("This class cannot be 'repurposed' once init has been called");
        // Only checked when assertions are enabled; otherwise null arguments pass through.
        assert integrationContext != null && backingStore != null && infoProvider != null && coderEditor != null;
        fIntegrationContext = integrationContext;
        fBackingStore = backingStore;
        fInfoProvider = infoProvider;
        fCoderEditor = coderEditor;

        backingStore.addBackingStoreEventListener(fBackingStoreEventListener);
        // A null extraLayers collection is replaced by an empty list, so setupTextPane can always
        // iterate it.
        setupTextPane(kit, document, extraLayers != null ? extraLayers : Collections.<CoderEditorLayer>emptyList());

        // The panel is cleared first so it holds exactly one child, the pane's display component.
        fComponent.removeAll();
        fComponent.add(fTextPane.getDisplayComponent());
    }

    private void setupTextPane(@NotNull EditorKit kit, @Nullable Document document, Collection<CoderEditorLayer> extraLayers) {
        // The pane is created before the kit check, so a null kit throws only after fTextPane is
        // assigned.
        fTextPane = new CoderSyntaxTextPane(fIntegrationContext, fBackingStore);

        if (kit == null) {
            throw new IllegalArgumentException("No editor kit");
        }
        fTextPane.registerEditorKit(kit.getContentType(), kit);

        // The content type comes from the backing store's preference, given the M language MIME
        // type.
        fTextPane.setContentType(fBackingStore.getPreferredContentType(MLanguage.INSTANCE.getMimeType()));
        // With a null document the pane keeps the document it already has.
        if (document != null) {
            fTextPane.setDocument(document);
        }

        // Layers are added only when the editor UI is an MEditorUI. Provider layers come first,
        // and only from providers whose requiresEditor is true; extraLayers are added after them.
        if (fTextPane.getEditorUI() instanceof MEditorUI) {
            final MEditorUI editorUI = (MEditorUI) fTextPane.getEditorUI();
            if (fEditorLayerProviderDistributor != null) {
                final Collection<EditorLayerProvider> providers = fEditorLayerProviderDistributor.getProviders();
                for (final EditorLayerProvider provider : providers) {
                    if (provider.requiresEditor()) {
                        editorUI.addAndBuildLayerForEditor(provider.createEditorLayer(), fCoderEditor);
                    }
                }
            }
            for (final CoderEditorLayer layer : extraLayers) {
                editorUI.addAndBuildLayerForEditor(layer, fCoderEditor);
            }
        }

        if (fTextPane.getEditorUI() instanceof MWEditorUI) {
            ((MWEditorUI) fTextPane.getEditorUI()).hideScrollPaneBorder();
        }

        // Content is loaded only when a persistence location is set. Passing true makes load
        // failures get reported through the integration context rather than thrown.
        if (fBackingStore.isPersistenceLocationSet()) {
            reload(true);
        }

        // Replays listeners that were added before the pane existed onto the new pane's undo
        // manager.
        for (DirtyStateChangeListener listener : fDirtyStateChangeListeners) {
            fTextPane.getUndoManager().addDirtyStateChangeListener(listener);
        }

        // Must come before the listeners below fire and before StpActionObserver is built, since
        // the caret and context-menu listeners and register all use fActionManager.
        fActionManager = new CoderStpActionManager(fCoderEditor, fTextPane);
        // Caps the undo history at 200 edits.
        fTextPane.setUndoManagerLimit(200);
        fTextPane.getContextMenu().addPopupMenuListener(fContextMenuListener);
        fTextPane.addKeyListener(fKeyListener);
        fTextPane.addCaretListener(fCaretListener);
        fTextPane.setName("f2f.code");
        fTextPane.putClientProperty("TextPane", fTextPane);
        fTextPane.setShowRightMargin(false, true);
        fTextPane.setBorder(null);

        fActionObserver = new StpActionObserver();

        // Created last, once the pane and this client are fully wired.
        fFindSupport = new FindSupport(this, fFindHook);
    }

    /**
     * The context menu is rebuilt each time it opens: it is emptied, then filled again by the
     * action manager, so it reflects the actions' current state. Closing it empties it again,
     * which is why popupMenuCanceled has nothing to do.
     */
    private PopupMenuListener createContextMenuListener() {
        return new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent popupMenuEvent) {
                fTextPane.getContextMenu().removeAll();
                fActionManager.contributeToContextMenu(fTextPane.getContextMenu());
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent) {
                fTextPane.getContextMenu().removeAll();
            }

            public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {

            }
        };
    }

    /**
     * Drives function hints through the PostKeyListener post-callbacks; the plain keyTyped,
     * keyPressed and keyReleased methods are empty.
     */
    private KeyListener createFunctionHintsKeyListener() {
        return new SyntaxTextPaneBase.PostKeyListener() {
            public void postKeyTyped(KeyEvent e) {
                // Acts only for M-code panes and KEY_TYPED events, and refreshes hint visibility
                // when the typed character is a trigger or hints are already open or opening.
                if (getSyntaxTextPane() != null &&
                        SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()) &&
                        e.getID() == KeyEvent.KEY_TYPED) {
                    if (FunctionHints.isTrigger(e.getKeyChar()) ||
                            FunctionHints.isOpenOrOpening()) {
                        CoderEditorUtils.manageFunctionHintVisibility(fTextPane);
                    }
                }
            }

            // Acts only while hints are open or opening: navigation keys refresh hint visibility,
            // action keys hide the popup, and any other key is ignored.
            public void postKeyPressed(KeyEvent e) {
                if (getSyntaxTextPane() != null
                        && SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane())
                        && FunctionHints.isOpenOrOpening()) {
                    if (FunctionHints.isNavigation(e.getKeyCode())) {
                        CoderEditorUtils.manageFunctionHintVisibility(fTextPane);
                    } else if (FunctionHints.isAction(e.getKeyCode())) {
                        FunctionHints.hidePopup();
                    }
                }
            }

            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
            }
        };
    }

    /**
     * If the pane exists, the listener is attached now; it is recorded either way so a pane built
     * later in setupTextPane gets it too.
     */
    public void addDirtyStateChangeListener(DirtyStateChangeListener listener) {
        if (getSyntaxTextPane() != null) {
            getSyntaxTextPane().getUndoManager().addDirtyStateChangeListener(listener);
        }
        fDirtyStateChangeListeners.add(listener);
    }

    /**
     * Detaches from the current pane, if any, and removes one recorded occurrence so it is not
     * replayed.
     */
    public void removeDirtyStateChangeListener(DirtyStateChangeListener listener) {
        if (getSyntaxTextPane() != null) {
            getSyntaxTextPane().getUndoManager().removeDirtyStateChangeListener(listener);
        }
        fDirtyStateChangeListeners.remove(listener);
    }

    /**
     * Forwards backing-store events to doBackingStoreSaved and doBackingStoreLoaded.
     */
    private BackingStoreEventListener<Document> createBackingStoreListener() {
        return new BackingStoreEventListener<Document>() {
            public void backingStoreSaved(BackingStore<Document> documentBackingStore) {
                doBackingStoreSaved();
            }

            public void backingStoreLoaded(BackingStore<Document> documentBackingStore) {
                doBackingStoreLoaded();
            }
        };
    }

    /**
     * A position of -1 means the caret. At the caret, setCaretAfterInsertion picks smart-indented
     * insertion over plain insertion. For any other position the flag is ignored and the text is
     * always smart-indented there; for example, insertText("x", 10, false) smart-indents "x" at
     * offset 10.
     */
    public void insertText(String string, int position, boolean setCaretAfterInsertion) {
        if (position == -1) {
            if (setCaretAfterInsertion) {
                EditorViewUtils.insertAndSmartIndentAtCaret(fTextPane, string);
            } else {
                EditorViewUtils.insertAtCaret(fTextPane, string);
            }
        } else {
            EditorViewUtils.insertAndSmartIndent(fTextPane, string, position);
        }
    }

    /**
     * Does nothing unless the integration context manages this backing store. A trailing newline
     * is added if needed, and any save exception is reported as a SAVE error instead of
     * propagating.
     */
    public void save() {
        if (isManagedBackingStore()) {
            EditorViewUtils.addEndOfFileNewLineIfNecessary(fTextPane);
            try {
                fBackingStore.save(fTextPane.getDocument());
            } catch (Exception e) {
                fIntegrationContext.errorOccurred(EditorIntegrationContext.ErrorCode.SAVE, e, fCoderEditor);
            }
        }
    }

    private boolean isManagedBackingStore() {
        return fIntegrationContext.isManagedDocument(fBackingStore);
    }

    /**
     * For file-backed M-code, the Matlab handle is told the path changed and the file is cleared;
     * this is skipped when no Matlab handle exists. The undo clean marker is always set, so the
     * pane stops reading as dirty after any save.
     */
    private void doBackingStoreSaved() {
        //NOTE: This logic should probably be in a strategy class of some type
        if (SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()) && isBackedByFile()) {
            Matlab matlab = EditorUtils.getMatlab();
            if (matlab != null) {
                matlab.callFSChange(getBackingFile().getPath());
                matlab.callClear(getBackingFile().toFile());
            }
        }
        getSyntaxTextPane().setUndoCleanMarker();
    }

    /**
     * Unlike the saved case, only the path-change notice is sent, and the undo markers are left as
     * they are.
     */
    private void doBackingStoreLoaded() {
        if (SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()) && isBackedByFile()) {
            if (EditorUtils.getMatlab() != null) {
                EditorUtils.getMatlab().callFSChange(getBackingFile().getPath());
            }
        }
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public JTextComponent getTextComponent() {
        return getSyntaxTextPane();
    }

    /**
     * Returns null before init, because fFindSupport is created in setupTextPane.
     */
    public FindClientInterface getFindClient() {
        return fFindSupport != null ? fFindSupport.getFindClient() : null;
    }

    /**
     * The language is looked up from the pane's current content type.
     */
    public EditorLanguage getEditorLanguage() {
        return EditorLanguageUtils.findLanguage(getSyntaxTextPane().getContentType());
    }

    public SyntaxTextPane getSyntaxTextPane() {
        return fTextPane;
    }

    /**
     * File-backed means the storage location is a FileStorageLocation; getBackingFile depends on
     * this check.
     */
    public boolean isBackedByFile() {
        return fBackingStore.getStorageLocation() instanceof FileStorageLocation;
    }

    public AbsoluteFile getBackingFile() {
        if (!isBackedByFile()) {
            throw new IllegalStateException("This EditorView is not backed by a File.");
        }
        return new AbsoluteFile(((FileStorageLocation) fBackingStore.getStorageLocation()).getFile());
    }

    /**
     * Sets the dirty marker, then syncs the backing store.
     */
    public void markAsDifferentFromSource() {
        fTextPane.setUndoDirtyMarker();
        fBackingStore.sync();
    }

    /**
     * Loads into a fresh PlainDocument so the pane is untouched until the two texts are compared.
     * The pane is replaced only when they differ, and then the undo history is discarded and
     * marked clean; identical content keeps the existing undo history.
     */
    public void reload(boolean focusEditor) {
        String currentLiveContent = fTextPane.getText();
        try {
            final Document checked = new PlainDocument();
            fBackingStore.load(checked);
            final String loadedContent = checked.getText(0, checked.getLength());
            if (!currentLiveContent.equals(loadedContent)) {
                setContents(loadedContent);
                fTextPane.getUndoManager().discardAllEdits();
                fTextPane.setUndoCleanMarker();
            }
        } catch (Exception e) {
            // Puts back the text captured before the attempt, then marks the pane as differing
            // from its source.
            setContents(currentLiveContent);
            markAsDifferentFromSource();
            // With focusEditor the failure is reported, not thrown: FILE_DELETED when the backing
            // file no longer exists, otherwise LOAD. With focusEditor false it is rethrown wrapped
            // in a RuntimeException.
            if (focusEditor) {
                if (fBackingStore.getStorageLocation() instanceof FileStorageLocation && !((FileStorageLocation) fBackingStore.getStorageLocation()).getFile().exists()) {
                    fIntegrationContext.errorOccurred(EditorIntegrationContext.ErrorCode.FILE_DELETED, e, fCoderEditor);
                    // For a deleted file the dirty marker just set is replaced by a clean marker.
                    fTextPane.setUndoCleanMarker();
                } else {
                    fIntegrationContext.errorOccurred(EditorIntegrationContext.ErrorCode.LOAD, e, fCoderEditor);
                }
            } else {
                throw new RuntimeException(e);
            }
        }
    }

    private void doShowError(String errorMessage) {
        DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fTextPane), errorMessage);
    }

    /**
     * An editor with no persistence location set counts as a buffer.
     */
    public boolean isBuffer() {
        return !fBackingStore.isPersistenceLocationSet();
    }

    public boolean isDirty() {
        return fTextPane.isDirty();
    }


    /**
     * Moves focus to the parent first, if there is one, then deletes the pane's full length and
     * inserts the new text at 0. A BadLocationException is reported as an INSERTION error.
     */
    private void setContents(String stream) {
        try {
            if (fTextPane.getParent() != null) {
                fTextPane.getParent().requestFocusInWindow();
            }
            fTextPane.delete(0, fTextPane.getLength());
            fTextPane.insert(0, stream);
        } catch (BadLocationException e) {
            fIntegrationContext.errorOccurred(EditorIntegrationContext.ErrorCode.INSERTION, e, fCoderEditor);
        }
    }

    /**
     * On every caret update this calls Matlab.LMKeepAlive, and it toggles selection-dependent
     * actions only when the selection flips between empty and non-empty. iInitialize forces the
     * first event through; for example, a first event with no selection disables the actions, and
     * later empty-selection events change nothing.
     */
    private CaretListener createCaretListener() {
        return new CaretListener() {
            private boolean iHasSelection;
            private boolean iInitialize = true;

            public void caretUpdate(CaretEvent e) {
                com.mathworks.jmi.Matlab.LMKeepAlive();

                if (!fTextPane.isSelectionEmpty() != iHasSelection || iInitialize) {
                    iInitialize = false;
                    iHasSelection = !fTextPane.isSelectionEmpty();
                    fActionManager.enableSelectionDependentActions(iHasSelection);
                }
            }
        };
    }

    /**
     * Returns 0 for a negative caret position or when the lookup throws, so 0 can also mean the
     * lookup failed.
     */
    public int getCurrentLineNumber() {
        final int position = fTextPane.getCaretPosition();

        try {
            return (position >= 0) ? fTextPane.getLineFromPos(position) : 0;
        } catch (BadLocationException ble) {
            return 0;
        }
    }

    /**
     * activate and deactivate are no-ops for this client.
     */
    public void activate() {
    }

    public void deactivate() {
    }

    /**
     * Returns at once if there is no pane, so it does nothing before init or when called again.
     * After this, getSyntaxTextPane returns null, which the null checks in FindDialogListener
     * handle.
     */
    public void dispose() {
        if (fTextPane == null) return;

        // The caret and key listeners and the backing-store listener are detached before the UI is
        // disposed and the pane is cleaned up.
        fTextPane.removeCaretListener(fCaretListener);
        fTextPane.removeKeyListener(fKeyListener);
        fBackingStore.removeBackingStoreEventListener(fBackingStoreEventListener);

        if (fTextPane.getEditorUI() instanceof CoderEditorUI) {
            ((CoderEditorUI) fTextPane.getEditorUI()).dispose();
        }

        fTextPane.cleanup();
        fTextPane = null;
    }

    /**
     * Package-private accessors for objects set in init; both return null before init.
     */
    CoderEditor getCoderEditor() {
        return fCoderEditor;
    }

    EditorIntegrationContext getIntegrationContext() {
        return fIntegrationContext;
    }

    /**
     * Stricter than save: it proceeds only when a persistence location is set, the store is
     * file-backed, the pane is dirty and the store is managed. The pane is passed to the backing
     * store along with the document.
     */
    public void negotiateSave() {
        if (!isBuffer() && isBackedByFile() && isDirty() && isManagedBackingStore()) {
            EditorViewUtils.addEndOfFileNewLineIfNecessary(fTextPane);
            try {
                fBackingStore.negotiateSave(fTextPane.getDocument(), fTextPane);
            } catch (Exception e) {
                fIntegrationContext.errorOccurred(EditorIntegrationContext.ErrorCode.SAVE, e, fCoderEditor);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    // PRIVATE CLASSES
    //////////////////////////////////////////////////////////////////////////////////

    private class FindDialogListener extends WindowAdapter {
        /**
         * Turns the pane's selection-focus override on while the watched window is active and off
         * when it deactivates; the null check covers a disposed pane.
         */
        @Override
        public void windowActivated(WindowEvent windowEvent) {
            if (fTextPane != null) SyntaxTextPaneUtilities.setSelFocusOverride(fTextPane, true);
        }

        @Override
        public void windowDeactivated(WindowEvent windowEvent) {
            if (fTextPane != null) SyntaxTextPaneUtilities.setSelFocusOverride(fTextPane, false);
        }
    }

    /**
     * Routes ActionEvents from CoderActions to handlers looked up by action command.
     */
    private class StpActionObserver implements ActionListener {

        /**
         * Keyed by each CoderAction's action id string, which is matched against the event's
         * action command.
         */
        private final Map<String, ParameterRunnable<ActionEvent>> fActionHandlers;

        /**
         * Each register call also binds this observer to the action from fActionManager, so this
         * constructor must run after the action manager exists.
         */
        StpActionObserver() {
            fActionHandlers = new HashMap<String, ParameterRunnable<ActionEvent>>();

            register(CoderAction.EVALUATE_SELECTION, new ParameterRunnable<ActionEvent>() {
                public void run(ActionEvent event) {
                    new SelectionAction(SelectionDelegate.ActionType.EVALUATE).doAction(fCoderEditor);
                }
            });

            // Casts the event source to a Component and opens the list of function popup actions
            // just below it, at the source's height.
            register(CoderAction.FUNCTION_MENU, new ParameterRunnable<ActionEvent>() {
                public void run(final ActionEvent event) {
                    final PopupAction[] actions = EditorViewUtils.createFunctionPopupActions(fCoderEditor);
                    final Component source = (Component) event.getSource();
                    new ScrollablePopupList(actions).showPopup(source, 0, source.getHeight());
                }
            });

            register(CoderAction.FUNCTION_BROWSER, new ParameterRunnable<ActionEvent>() {
                public void run(ActionEvent event) {
                    FunctionBrowser.open(fTextPane.getActiveTextComponent());
                }
            });

            // Takes the statement from the document up to the caret and opens hints for it
            // synchronously. If the position is invalid, the popup is hidden and the exception is
            // logged.
            register(CoderAction.FUNCTION_HINTS, new ParameterRunnable<ActionEvent>() {
                public void run(ActionEvent event) {
                    try {
                        final int position = fTextPane.getCaretPosition();
                        final String statement = MDocumentUtils.getStatementUpToPosition((BaseDocument) fTextPane.getDocument(), position);
                        FunctionHints.openFunctionHintsSynchronously(fTextPane.getActiveTextComponent(), statement);
                    } catch (BadLocationException e) {
                        FunctionHints.hidePopup();
                        Log.logException(e);
                    }
                }
            });

            register(CoderAction.FIND_SELECTION, new ParameterRunnable<ActionEvent>() {
                public void run(ActionEvent event) {
                    fFindSupport.doFindSel(false);
                }
            });

            register(CoderAction.FIND_SELECTION_BACK, new ParameterRunnable<ActionEvent>() {
                public void run(ActionEvent event) {
                    fFindSupport.doFindSel(true);
                }
            });

            register(CoderAction.HELP_ON_SELECTION, new ParameterRunnable<ActionEvent>() {
                public void run(ActionEvent event) {
                    new SelectionAction(SelectionDelegate.ActionType.HELP).doAction(fCoderEditor);
                }
            });

            register(CoderAction.OPEN_SELECTION, new ParameterRunnable<ActionEvent>() {
                public void run(final ActionEvent event) {
                    new SelectionAction(SelectionDelegate.ActionType.OPEN).doAction(fCoderEditor);
                }
            });

            // Copies the backing file's path to the clipboard; a non-file editor does nothing.
            register(CoderAction.COPY_FULL_PATH, new ParameterRunnable<ActionEvent>() {
                public void run(ActionEvent event) {
                    if (isBackedByFile()) {
                        MJClipboard.getMJClipboard().setContents(getBackingFile().getPath(), null);
                    }
                }
            });

            register(CoderAction.FIND, new ParameterRunnable<ActionEvent>() {
                public void run(ActionEvent event) {
                    fFindSupport.invokeFind();
                }
            });

            register(CoderAction.FIND_FILES, new ParameterRunnable<ActionEvent>() {
                public void run(ActionEvent event) {
                    fFindSupport.invokeFindFiles();
                }
            });

            register(CoderAction.FIND_AGAIN, new ParameterRunnable<ActionEvent>() {
                public void run(ActionEvent event) {
                    fFindSupport.doFindAgain(false);
                }
            });

            register(CoderAction.FIND_AGAIN_BACK, new ParameterRunnable<ActionEvent>() {
                public void run(ActionEvent event) {
                    fFindSupport.doFindAgain(true);
                }
            });

            // Asks the integration context to save everything first; only when that returns false
            // does this editor negotiate its own save.
            register(CoderAction.SAVE, new ParameterRunnable<ActionEvent>() {
                public void run(ActionEvent event) {
                    if (!fIntegrationContext.requestSaveAll()) {
                        negotiateSave();
                    }
                }
            });
        }

        /**
         * A second registration with the same id replaces the earlier handler in the map. The
         * action is cast to WatchableAction so it can be bound to this observer.
         */
        private void register(final CoderAction id, final ParameterRunnable<ActionEvent> handler) {
            fActionHandlers.put(id.getActionId(), handler);
            ((CoderAction.WatchableAction) fActionManager.getAction(id)).setBoundListener(this);
        }

        /**
         * Commands with no registered handler are ignored.
         */
        public void actionPerformed(ActionEvent event) {
            if (fActionHandlers.containsKey(event.getActionCommand())) {
                fActionHandlers.get(event.getActionCommand()).run(event);
            }
        }
    }

    /**
     * Callbacks passed to FindSupport; onFind receives a contents string and onFindClosed takes no
     * arguments.
     */
    public interface FindHook {
        void onFind(String contents);
        void onFindClosed();
    }
}
