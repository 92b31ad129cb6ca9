/*
 * Edits one document loaded from its backing store at construction, through an EditorClient that
 * exists only between activation and disposal. activate builds the client on demand, attaches the
 * auto-save helper, registers with the find registry, offers a reload if the store changed on
 * disk, then runs the tasks queued by whenLoaded. deactivate reverses those steps and, when
 * disposing, first saves according to its tri-state flag. A client kept alive while dirty after a
 * non-disposing deactivation is disposed by the dirty-state listener once it becomes clean. The
 * inner AutoSaveHelper saves after a pause in typing or when the text component loses focus.
 */
package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.BackingStoreEventListener;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.dataview.UiInfoProvider;
import com.mathworks.matlab.api.debug.BreakpointMargin;
import com.mathworks.matlab.api.debug.ExecutionArrowMargin;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.mde.editor.DialogFactory;
import com.mathworks.mde.editor.EditorViewUtils;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.api.DirtyStateChangeListener;
import com.mathworks.toolbox.coder.model.FunctionUtils;
import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.Converter;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.find.FindClientRegistry;
import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.mcode.MTree;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;

import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.netbeans.editor.BaseDocument;

/**
 * {@link Editor} implementation for MATLAB Coder.
 * <p/>
 * Creates the {@link EditorClient} used to back this editor only on an {@link #activate() activation}
 * and disposes of it when the editor is closed via {@link #deactivate(Boolean, boolean) deactivation}.
 * <p/>
 * This means that method calls requiring an underlying {@code EditorClient} must be invoked between
 * activation and deactivation. This constraint is asserted where such assumptions are made.
 */
public final class CoderEditor extends AbstractEditorBase
{
    private static final String CODER_FIND_KEY = "MATLABCoderFind";
    private static final String LOOK_IN_MESSAGE = CoderResources.getString("editor.find.lookin");

    /**
     * Builds the EditorClient from the backing store. It is called again on each activate that
     * finds no client, so one editor can go through several clients.
     */
    private final Converter<BackingStore<Document>, EditorClient> fClientFactory;
    private final BackingStore<Document> fBackingStore;
    private final EditorIntegrationContext fIntegrationContext;
    private final ProxyEventDispatcher<EditorEventListener> fEditorDispatcher;
    private final ReturnRunnable<List<CoderMenuContributor>> fMenuContributorProvider;
    private final Collection<CoderEditorLayerProvider> fLayerProviders;
    private final Map<Object, Object> fPropertyMap;
    /**
     * Actions waiting for a client; activate drains them through runLoaded.
     */
    private final Queue<ParameterRunnable<EditorClient>> fSetupTasks;
    private final DirtyStateChangeListener fDirtyStateChangeListener;
    private final EditorKit fEditorKit;
    private final Document fDocument;
    private final ParameterRunnable<BoundEditorEvent> fBoundEventCaster;
    private final BackingStoreEventListener<Document> fBackingStoreListener;
    private final AutoSaveHelper fSaveHelper;

    private EditorClient fEditorClient;
    private boolean fEditable;
    private boolean fAutoSaveOnTyping;
    private boolean fAutoSaveOnFocusLoss;
    private boolean fForceAutoSaves;
    private boolean fReloading;
    /**
     * Volatile so that isActive and isOpen read the latest value from any thread.
     */
    private volatile boolean fActive;

    public CoderEditor(final BackingStore<Document> backingStore,
                       final Converter<BackingStore<Document>, EditorClient> clientFactory,
                       EditorIntegrationContext integrationContext,
                       ReturnRunnable<List<CoderMenuContributor>> menuContributorProvider,
                       UiInfoProvider uiProvider,
                       Collection<CoderEditorLayerProvider> layerProviders,
                       ParameterRunnable<BoundEditorEvent> boundEventCaster,
                       Set<EditorSavePoint> savePoints)
    {
        super(uiProvider);

        fMenuContributorProvider = menuContributorProvider;
        fBackingStore = backingStore;
        fClientFactory = clientFactory;
        fIntegrationContext = integrationContext;
        fBoundEventCaster = boundEventCaster;
        fEditorDispatcher = new ProxyEventDispatcher<EditorEventListener>(EditorEventListener.class);
        fLayerProviders = new ArrayList<CoderEditorLayerProvider>(layerProviders);
        fSetupTasks = new LinkedList<ParameterRunnable<EditorClient>>();
        fPropertyMap = new HashMap<Object, Object>();

        fAutoSaveOnTyping = savePoints.contains(EditorSavePoint.TYPED);
        fAutoSaveOnFocusLoss = savePoints.contains(EditorSavePoint.FOCUS_LOST);

        fEditorKit = CoderEditorKitProviders.getEditorKit(fBackingStore);
        assert fEditorKit != null : "Must have an EditorKit";
        fDocument = fEditorKit.createDefaultDocument();

        fDirtyStateChangeListener = new DirtyStateChangeListener()
        {
            @Override
            public void dirtyStateChanged(boolean dirty)
            {
                // While inactive, a surviving client that turns clean is disposed. While active,
                // the change is forwarded as an editor event. With no client, nothing happens.
                if (!fActive && fEditorClient != null && !fEditorClient.isDirty())
                {
                    disposeClient();
                }
                else if (fActive && fEditorClient != null)
                {
                    fireEditorEvent(EditorEvent.DIRTY_STATE_CHANGED);
                }
            }
        };
        // The 500 ms delay means typing triggers a save only once input has paused that long.
        fSaveHelper = new AutoSaveHelper(fAutoSaveOnTyping, fAutoSaveOnFocusLoss, 500);

        fBackingStoreListener = new BackingStoreEventListener<Document>()
        {
            @Override
            public void backingStoreSaved(BackingStore<Document> backingStore)
            {
                CoderEditorApplicationImpl.REGISTRY.syncBackingStore(backingStore);
            }

            // Loads are ignored; only saves are forwarded to the shared registry.
            @Override
            public void backingStoreLoaded(BackingStore<Document> unused) {}
        };
        fBackingStore.addBackingStoreEventListener(fBackingStoreListener);

        // A load failure is reported with the LOAD code instead of being thrown, so construction
        // still completes and the document keeps whatever content it has.
        try
        {
            fBackingStore.load(fDocument);
        }
        catch (Exception ex)
        {
            fIntegrationContext.errorOccurred(EditorIntegrationContext.ErrorCode.LOAD, ex, this);
        }
    }

    public void activate()
    {
        // A client kept from a non-disposing deactivation is reused, so its undo history and dirty
        // state survive.
        if (fEditorClient == null)
        {
            fEditorClient = fClientFactory.convert(fBackingStore);
            if (fEditorClient == null)
            {
                throw new IllegalStateException("A client factory must always return a usable EditorClient");
            }

            // Layers are instantiated fresh for every new client, and the client edits the same
            // document that the constructor loaded.
            fEditorClient.init(this, fIntegrationContext, fEditorKit, fBackingStore, fDocument,
                               getUiInfoProvider(), instantiateLayers());

            fEditorClient.addDirtyStateChangeListener(fDirtyStateChangeListener);
        }

        // This is set before the client activates so that any dirty-state callback during
        // activation fires an event instead of meeting the inactive-and-clean case, which would
        // dispose the client mid-activation.
        fActive = true;
        fEditorClient.activate();
        // The helper is detached first because its activate asserts it has no current component;
        // this lets repeated activations re-attach without stacking listeners.
        fSaveHelper.deactivate(fEditorClient);
        fSaveHelper.activate(fEditorClient);

        setFindEnabled(true);

        // This runs after the client exists, because isReloadSupported returns false without one.
        promptToReloadIfNecessary();

        // Queued tasks run last, so they see a registered, possibly reloaded client.
        runLoaded();
    }

    /**
     * saveWithPrompt is only consulted when dispose is true: true negotiates a save, false saves
     * directly, and null discards edits. close, closeNoPrompt and closeWithoutSaving pass true,
     * false and null respectively.
     */
    public void deactivate(Boolean saveWithPrompt, boolean dispose)
    {
        // Never activated or already disposed, so repeated close calls do nothing.
        if (fEditorClient == null)
        {
            return;
        }

        //Save pending changes before deactivating when the editor is being disposed
        if (dispose)
        {
            if (isDirty() && saveWithPrompt != null)
            {
                try
                {
                    if (saveWithPrompt)
                    {
                        negotiateSave();
                    }
                    else
                    {
                        save();
                    }
                }
                catch (Exception ex)
                {
                    // A failed save is reported, and deactivation still proceeds, so a disposing
                    // close can lose unsaved edits.
                    fIntegrationContext.errorOccurred(EditorIntegrationContext.ErrorCode.SAVE, ex, this);
                }
            }
        }

        fEditorClient.deactivate();
        // The client still exists here, which the helper's deactivate relies on when it compares
        // text components.
        fSaveHelper.deactivate(fEditorClient);

        setFindEnabled(false);

        // Without dispose the client stays alive; if it is dirty, the dirty-state listener later
        // disposes it once it becomes clean.
        if (dispose)
        {
            disposeClient();
        }
        fActive = false;
    }

    public boolean isActive()
    {
        return fActive;
    }

    private void disposeClient()
    {
        // CLOSED is fired before the listeners are removed, so they still receive it. Properties
        // are tied to one client lifetime and are cleared with it.
        fireEditorEvent(EditorEvent.CLOSED);
        fEditorDispatcher.removeAll();
        fPropertyMap.clear();
        fEditorClient.dispose();
        fEditorClient.removeDirtyStateChangeListener(fDirtyStateChangeListener);
        fEditorClient = null;
    }

    public void close()
    {
        deactivate(true, true);
    }

    public void closeNoPrompt()
    {
        deactivate(false, true);
    }

    void closeWithoutSaving()
    {
        deactivate(null, true);
    }

    private void assertActive()
    {
        // This is checked only when assertions are enabled; otherwise a missing client surfaces as
        // a NullPointerException in the caller.
        assert fEditorClient != null : "Invoking method that requires this CoderEditor be active";
    }

    private Collection<CoderEditorLayer> instantiateLayers()
    {
        // There is one layer per provider, in provider order.
        Collection<CoderEditorLayer> layers = new ArrayList<CoderEditorLayer>(fLayerProviders.size());
        for (CoderEditorLayerProvider provider : fLayerProviders)
        {
            layers.add(provider.createEditorLayer());
        }
        return layers;
    }

    EditorIntegrationContext getEditorIntegrationContext()
    {
        return fIntegrationContext;
    }

    /**
     * Registers/unregisters this editor with the global Find registry
     * @param enabled {@code true} if the NIDE editor should be enabled in the find dialog, else {@code false}
     */
    void setFindEnabled(boolean enabled)
    {
        if (enabled)
        {
            // Every Coder editor registers under the same key. The look-in label combines the
            // context title with the document's short name, and the current editable flag goes
            // with it, which is why setEditable registers again. This requires a client.
            FindClientRegistry.register(
                CODER_FIND_KEY,
                fEditorClient.getFindClient(),
                new String[]{
                    MessageFormat.format(LOOK_IN_MESSAGE, fIntegrationContext.getContextTitle(), getUiInfoProvider().getShortName())
                },
                isEditable(),
                false);
        }
        else
        {
            FindClientRegistry.unregister(CODER_FIND_KEY);
        }
    }

    /**
     * Allows a modal prompt to be shown to the user to deal with the case which the backing store
     * of this editor changes while it is loaded or open. If the editor is <i>not</i> dirty, it is
     * reloaded without prompting.
     */
    void promptToReloadIfNecessary()
    {
        // Does nothing unless a client exists, the store has a persistence location and the store
        // is out of sync.
        if (!isReloadSupported())
        {
            return;
        }

        //Prompt if we have a dirty state which is out-of-sync with what is in the
        //backing store, because we are risking overwriting the older, persisted, file with
        //our current content. Otherwise automatically reload without prompting
        if (!isDirty() ||
            !isSaveSupported() ||
            DialogFactory.showReload(
                DialogFactory.getParentFrame(getComponent()),
                getUiInfoProvider().getShortName()) == 0)
        {
            // Reloads without asking when the editor is clean or the document is not managed by
            // the integration context. Otherwise it asks, and reloads only if the dialog returns
            // 0.
            reload();
        }
        else
        {
            if (isDirty())
            {
                // Declining keeps the user's edits but flags them as differing from the file on
                // disk.
                fEditorClient.markAsDifferentFromSource();
            }
        }
    }

    boolean isSaveSupported()
    {
        return fIntegrationContext.isManagedDocument(fBackingStore);
    }

    void setForceAutoSaves(boolean forceAutoSaves)
    {
        fForceAutoSaves = forceAutoSaves;
    }

    List<CoderMenuContributor> getMenuContributors()
    {
        // The provider is queried on each call, so the list reflects contributors installed since
        // the last call.
        return fMenuContributorProvider.run();
    }

    /**
     * Ensures that the supplied action is run once the {@linkplain EditorClient} has
     * been created. If the editor client has already been created, then the action will be run
     * synchronously.
     * @param action the action to run with the editor client
     */
    public void whenLoaded(ParameterRunnable<EditorClient> action)
    {
        // A client that exists runs the action at once, even while the editor is inactive.
        // Otherwise the action waits for the next activate, and each queued action runs exactly
        // once.
        if (fEditorClient != null)
        {
            action.run(fEditorClient);
        }
        else
        {
            fSetupTasks.add(action);
        }
    }

    private void runLoaded()
    {
        // The tasks are copied and the queue cleared before running them, so a task that queues
        // more work adds to the fresh queue instead of the one being iterated.
        Queue<ParameterRunnable<EditorClient>> queue = new LinkedList<ParameterRunnable<EditorClient>>(fSetupTasks);
        fSetupTasks.clear();
        for (ParameterRunnable<EditorClient> action : queue)
        {
            action.run(fEditorClient);
        }
    }

    private MTree getCurrentParseTree()
    {
        // A cached tree from the integration context is preferred. The current text is parsed only
        // when there is no cache or the cache has no tree for this store.
        if (fIntegrationContext.getMTreeCache() != null)
        {
            MTree tree = fIntegrationContext.getMTreeCache().convert(fBackingStore);
            if (tree != null)
            {
                return tree;
            }
        }
        return MTree.parse(getText());
    }

    public void appendText(final String text)
    {
        assertActive();
        invokeAndWait(new Runnable()
        {
            public void run()
            {
                // The length is read inside the runnable, so the text lands after the last
                // character present at insertion time, unformatted.
                fEditorClient.insertText(text, getTextComponent().getDocument().getLength(), false);
            }
        });
    }

    @Override
    public void bringToFront()
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Showing precedes activate, which creates the client if it is missing.
                fIntegrationContext.showEditor(CoderEditor.this);
                activate();
            }
        });
    }

    @Override
    public StorageLocation getStorageLocation()
    {
        return fBackingStore.getStorageLocation();
    }

    @Override
    public Component getComponent()
    {
        assertActive();
        return fEditorClient.getComponent();
    }

    @Override
    public JTextComponent getTextComponent()
    {
        // Unlike getComponent, this tolerates a missing client and returns null, which
        // goToFunction checks before using the caret.
        return (fEditorClient != null) ? fEditorClient.getTextComponent() : null;
    }

    public void insertTextAtCaret(String text)
    {
        assertActive();
        // Same call as insertAndFormatTextAtCaret except for the last flag, which requests
        // formatting there.
        fEditorClient.insertText(text, -1, false);
    }

    public void insertAndFormatTextAtCaret(String text)
    {
        assertActive();
        fEditorClient.insertText(text, -1, true);
    }

    @Override
    public boolean negotiateSave()
    {
        // Delegates when a client exists and returns false whatever the outcome.
        if (fEditorClient != null) fEditorClient.negotiateSave();
        return false;
    }

    @Override
    public void save() throws Exception
    {
        // Only an open editor saves. A dirty client kept alive after deactivation is not saved by
        // this call.
        if (isOpen())
        {
            fEditorClient.save();
        }
    }

    @Override
    public Document getDocument()
    {
        return fDocument;
    }

    @Override
    public void goToLine(final int lineNumber, final boolean highlightLine)
    {
        // Deferred until a client exists. The inner column-based goToLine also goes through
        // whenLoaded, so by then it runs immediately and scrolls before the highlight is applied.
        whenLoaded(new ParameterRunnable<EditorClient>()
        {
            @Override
            public void run(EditorClient value)
            {
                //Scroll to and center the line using the column-aware goToLine
                goToLine(lineNumber, 1);
                //In addition to scrolling, we also want to set a line highlight if the caller asks for one.
                EditorViewUtils.goToLine((STPInterface) value.getTextComponent(), lineNumber, highlightLine);
            }
        });
    }

    @Override
    public void goToLine(final int lineNumber, final int columnNumber)
    {
        whenLoaded(new ParameterRunnable<EditorClient>()
        {
            @Override
            public void run(EditorClient value)
            {
                //Only scroll if the text component is a SyntaxTextPane
                if (value.getTextComponent() instanceof SyntaxTextPane)
                {
                    CoderEditorUtils.scrollAndCenter((SyntaxTextPane) value.getTextComponent(), lineNumber, columnNumber);
                }
            }
        });
    }

    public void goToPositionAndHighlight(final int startPosition, final int endPosition)
    {
        whenLoaded(new ParameterRunnable<EditorClient>()
        {
            @Override
            public void run(EditorClient value)
            {
                EditorViewUtils.goToPositionAndHighlight((STPInterface) value.getTextComponent(),
                                                         startPosition, endPosition);
            }
        });
    }

    public boolean isBuffer()
    {
        // A buffer has no persistence location.
        return !fBackingStore.isPersistenceLocationSet();
    }

    @Override
    public boolean isDirty()
    {
        return (fEditorClient != null) && fEditorClient.isDirty();
    }

    public void setDirtyUntilSave()
    {
        whenLoaded(new ParameterRunnable<EditorClient>()
        {
            @Override
            public void run(EditorClient editorClient)
            {
                // Moves the undo dirty marker so the editor stays dirty until the next save, even
                // if edits are undone.
                editorClient.getSyntaxTextPane().setUndoDirtyMarker();
            }
        });
    }


    public void setClean()
    {
        whenLoaded(new ParameterRunnable<EditorClient>()
        {
            @Override
            public void run(EditorClient editorClient)
            {
                editorClient.getSyntaxTextPane().setUndoCleanMarker();
            }
        });
    }

    @Override
    public boolean isMCode() {
        // M code is detected purely by the editor kit's content type matching the MATLAB MIME
        // type.
        return fEditorKit.getContentType().equals(MLanguage.INSTANCE.getMimeType());
    }


    @Override
    public boolean isOpen()
    {
        // The invariant is that an active editor always has a client.
        assert !fActive || fEditorClient != null;
        return fActive;
    }

    @Override
    public void goToFunction(String name, String unused)
    {
        //If we're already within the boundary of a function with the same name, just return
        // because this is a no-op.
        if (getTextComponent() != null &&
            fDocument instanceof BaseDocument &&
        FunctionUtils.isWithinFunction(name, getCurrentParseTree(), (BaseDocument) fDocument,
                                       getTextComponent().getCaretPosition()))
        {
            return;
        }

        Interval nameInterval = FunctionUtils.getFunctionSignatureInterval(getCurrentParseTree(), name,
                                                                           (BaseDocument) fDocument);
        // A signature interval is preferred and gets selected. Otherwise it falls back to the
        // function's line, and a line number of 0 or less leaves the caret where it is.
        if (nameInterval != null)
        {
            goToPositionAndHighlight(nameInterval.getStart(), nameInterval.getEnd());
        }
        else
        {
            //If we only got a line number back, fall back to going to that line
            int lineNumber = FunctionUtils.getFunctionLineNumber(getCurrentParseTree(), name);
            if (lineNumber > 0)
            {
                goToLine(lineNumber, false);
            }
        }
    }

    /**
     * Returns {@code true} if the given state of the editor permits a reload operation, else
     * {@code false}.
     */
    private boolean isReloadSupported()
    {
        // All three must hold; for example, a buffer without a file never reloads unless forced.
        return fEditorClient != null &&
               fBackingStore.isPersistenceLocationSet() &&
               fBackingStore.isOutOfSync();
    }

    @Override
    public void reload()
    {
        reload(false);
    }

    /**
     * Reloads the editor from its backing store if forced or if the current state permits a reload.
     * @param force {@code true} if the reload takes place regardless of whether a reload is otherwise supported
     */
    public void reload(boolean force)
    {
        // force bypasses every condition, including the need for a client.
        if (force || isReloadSupported())
        {
            fReloading = true;
            try
            {
                if (fEditorClient != null)
                {
                    fEditorClient.reload(true);
                }
                else
                {

                    //The editor client has been disposed of. Change the document directly.
                    try
                    {
                        // With no client, the document is refreshed directly so that a later
                        // activation shows current content; a failure here is dropped.
                        fBackingStore.load(fDocument);
                    }
                    catch (Exception e)
                    {
                        // ignore failed reloads for disposed editors
                    }

                }
            }
            finally
            {
                // The finally block clears the flag even when the client's reload throws.
                fReloading = false;
            }
        }
    }

    public void refreshMenus() {

    }

    public void setStatusText(String text)
    {
        fIntegrationContext.setStatusText(text);
    }

    public void setEditorStatusBarText(String text)
    {
        // The editor has no status bar of its own; setStatusText routes text to the integration
        // context instead.
        throw new UnsupportedOperationException(
            "Coder Editor doesn't ahve a status bar");
    }

    public void smartIndentContents()
    {
        whenLoaded(new ParameterRunnable<EditorClient>()
        {
            @Override
            public void run(EditorClient input)
            {
                EditorViewUtils.smartIndent(input.getSyntaxTextPane());
            }
        });
    }

    @Override
    public void setEditable(boolean editable)
    {
        // The field is stored before queuing. The deferred task reads the field rather than the
        // argument, so calling setEditable(false) and then setEditable(true) before activation
        // leaves both queued tasks applying true.
        fEditable = editable;
        whenLoaded(new ParameterRunnable<EditorClient>()
        {
            @Override
            public void run(EditorClient input)
            {
                input.getTextComponent().setEditable(fEditable);
            }
        });
        // Registers again so the find registry sees the new editable flag.
        if (fEditorClient != null && isActive())
        {
            setFindEnabled(true);
        }
    }

    @Override
    public boolean isEditable()
    {
        return fEditable;
    }

    public void fireEditorEvent(EditorEvent eventType)
    {
        // Local listeners are notified first, then the event is passed to the bound-event caster
        // with this editor attached.
        fEditorDispatcher.getProxyDispatcher().eventOccurred(eventType);
        fBoundEventCaster.run(new BoundEditorEvent(this, eventType));
    }

 @Override
    public void addEventListener(EditorEventListener listener)
    {
        fEditorDispatcher.addObserver(listener);
    }

    @Override
    public void removeEventListener(EditorEventListener listener)
    {
        fEditorDispatcher.removeObserver(listener);
    }

    public Object getProperty(Object key)
    {
        return fPropertyMap.get(key);
    }

    public void putProperty(String key, Object value)
    {
        fPropertyMap.put(key, value);
    }

    @Override
    public EditorLanguage getLanguage()
    {
        return EditorLanguageUtils.findLanguage(fEditorKit.getContentType());
    }

    public BreakpointMargin<?> getBreakpointMargin()
    {
        return null;
    }

    public ExecutionArrowMargin getExecutionArrowMargin()
    {
        return null;
    }

    public int getLineNumber()
    {
        // Returns -1 when the editor is not open.
        return isOpen() ? fEditorClient.getCurrentLineNumber() : -1;
    }

    public int[] positionToLineAndColumn(int position)
    {
        throw new UnsupportedOperationException("Not used within MATLAB Coder UI");
    }

    public int lineAndColumnToPosition(int line, int column)
    {
        throw new UnsupportedOperationException("Not used within MATLAB Coder UI");
    }

    public void addBackingStoreEventListener(BackingStoreEventListener<Document> listener)
    {
        fBackingStore.addBackingStoreEventListener(listener);
    }

    public void removeBackingStoreEventListener(BackingStoreEventListener<Document> listener)
    {
        fBackingStore.removeBackingStoreEventListener(listener);
    }

    /**
     * Watches the current text component and saves either after a pause in typing or when focus
     * leaves it while dirty. It is attached on activate and detached on deactivate.
     */
    private class AutoSaveHelper implements FocusListener, HierarchyListener, ActionListener, DocumentListener
    {
        private final Timer fSaveTimer;
        private final boolean fSaveOnTyping;
        private final boolean fSaveOnFocusLoss;

        private JTextComponent fCurrent;
        private Window fRootWindow;

        AutoSaveHelper(boolean saveOnTyping, boolean saveOnFocusLoss, int delayMillis)
        {
            assert delayMillis >= 0;
            fSaveOnTyping = saveOnTyping;
            fSaveOnFocusLoss = saveOnFocusLoss;
            // A zero delay means no timer, so every request saves immediately.
            fSaveTimer = (delayMillis > 0) ? new Timer(delayMillis, this) : null;
        }

        void activate(@NotNull EditorClient client)
        {
            // Requires that the helper is detached and that the client already has a text
            // component.
            assert fCurrent == null && client.getTextComponent() != null;
            fCurrent = client.getTextComponent();

            if (fSaveOnTyping)
            {
                fCurrent.getDocument().addDocumentListener(this);
            }

            if (fSaveOnFocusLoss)
            {
                fCurrent.addFocusListener(this);
                fCurrent.addHierarchyListener(this);
                // The root window lets focusLost tell a focus move inside the same window from a
                // switch away from the window.
                determineRootWindow();
            }
        }

        void deactivate(@NotNull EditorClient client)
        {
            // Does nothing when not attached, which lets activate call it unconditionally before
            // attaching.
            if (fCurrent == null) return;
            assert Objects.equals(fCurrent, client.getTextComponent());

            if (fSaveOnTyping)
            {
                fCurrent.getDocument().removeDocumentListener(this);
            }

            if (fSaveOnFocusLoss)
            {
                fCurrent.removeFocusListener(this);
                fCurrent.removeHierarchyListener(this);
                fRootWindow = null;
            }

            fCurrent = null;
        }

        @Override
        public void actionPerformed(ActionEvent e) {doAutoSave();}

        /**
         * Insertions and removals both count as typing; attribute-only changes are ignored.
         */
        @Override
        public void insertUpdate(DocumentEvent e) {removeUpdate(e);}

        @Override
        public void removeUpdate(DocumentEvent e) {assert fSaveOnTyping; requestAutoSave(false);}

        @Override
        public void changedUpdate(DocumentEvent e) {}

        @Override
        public void focusGained(FocusEvent e) {assert fSaveOnFocusLoss;}

        @Override
        public void focusLost(FocusEvent e) {
            assert fSaveOnFocusLoss;
            if (isDirty()) {
                // A save happens only if dirty. If the window is still active, focus moved within
                // it and the save waits for the timer; if the window is inactive or unknown, it
                // saves at once. Clicking another pane in the same window waits 500 ms, while
                // switching applications saves immediately.
                requestAutoSave(fRootWindow == null || !fRootWindow.isActive());
            }
        }

        @Override
        public void hierarchyChanged(HierarchyEvent e) {
            //Recompute the root window when displayability changes
            if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) > 0) {
                determineRootWindow();
            }
        }

        private void determineRootWindow() {
            assert fEditorClient.getTextComponent() != null;
            // This reads the outer editor's client, which the helper assumes matches the component
            // it is attached to.
            fRootWindow = GuiUtils.getTopmostWindowAncestor(fEditorClient.getTextComponent());
        }

        private void requestAutoSave(boolean now)
        {
            if (fSaveTimer == null || now)
            {
                doAutoSave();
            }
            else
            {
                // Restarting on each keystroke pushes the save back, so it fires 500 ms after the
                // last edit.
                fSaveTimer.restart();
            }
        }

        private void doAutoSave()
        {
            // The timer is stopped so that a pending delayed save does not repeat one done
            // immediately.
            if (fSaveTimer != null) fSaveTimer.stop();
            // Forced auto-saves write directly and log failures. Otherwise the save is negotiated
            // through the client.
            if (!fForceAutoSaves)
            {
                negotiateSave();
            }
            else
            {
                try
                {
                    save();
                }
                catch (Exception ex)
                {
                    Log.logException(ex);
                }
            }
        }
    }
}
