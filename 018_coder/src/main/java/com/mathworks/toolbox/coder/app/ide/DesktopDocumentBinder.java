/*
 * Keeps the text of several open editors showing the same file or Stateflow document identical,
 * replaying each insertion or removal in one into the others. Each registered editor gets an
 * EditorContext wrapping an EditorBridge, which adapts the legacy Coder view, the desktop MATLAB
 * editor and the CoderEditor to one interface. The context finds a shared BindingContext by
 * storage location through fBindings, fEmlBindings and fFileAssociations, so an editor on a file
 * and one on the document id associated with it join the same binding. Desktop editors are picked
 * up automatically only while at least one non-desktop editor is registered. A BindingContext
 * listens to every bound document and copies edits across under a suppression flag so that copied
 * edits are not echoed back; a save marks the other editors clean, and a SAVE_AS from a desktop
 * editor reloads the editors left on the old binding.
 */
package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorApplication;
import com.mathworks.matlab.api.editor.EditorApplicationListener;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.nide.editor.CoderEditor;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorUtils;
import com.mathworks.toolbox.coder.nide.editor.EditorClient;
import com.mathworks.toolbox.coder.nide.editor.StateflowStorageLocation;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.StorageLocationUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class which enables nIDE + legacy Desktop Coder Editors to get interlocked for Eml viewing
 */
public final class DesktopDocumentBinder {

    /**
     * Instance returned by getInstance; newTestingInstance builds further instances, each with its
     * own maps and monitoring state.
     */
    private static final DesktopDocumentBinder SINGLETON = new DesktopDocumentBinder();
    /**
     * Matched against the runtime class name of a storage location in isEmlStorageLocation.
     */
    private static final String EML_STORAGE_LOCATION_CLASS_NAME =
            "com.mathworks.toolbox.eml.EmlStorageLocation";

    // This holds the file-backed binding contexts
    // These are kept in sync with what's in the Eml Binding Map
    private final Map<File, BindingContext> fBindings = new HashMap<>();
    // This holds the EmlInstance bindings
    private final Map<Integer, BindingContext> fEmlBindings = new HashMap<>();
    // This holds all the nIDE and legacy Desktop editor contexts
    private final Map<Object, EditorContext> fEditors = new HashMap<>();

    // Maps files to the Eml document ids they are associated with
    private final Map<File, Integer> fFileAssociations = new HashMap<>();

    /**
     * True while fMatlabListener is attached to the editor application; set and cleared by
     * start/stopMonitoringMatlabEditors so each of them does its work only once per transition.
     */
    private boolean fMonitoringMatlab;
    /**
     * Registers desktop editors as they open and unregisters them as they close; attached only
     * while monitoring.
     */
    private final EditorApplicationListener fMatlabListener;


    /**
     * The listener is built here but not attached, so no desktop editor is tracked until a
     * non-desktop editor registers.
     */
    private DesktopDocumentBinder() {
        fMatlabListener = new EditorApplicationListener() {
            public void editorOpened(@NotNull Editor editor) {
                registerMatlabEditor(editor);
            }

            public void editorClosed(@NotNull Editor editor) {
                unregisterMatlabEditor(editor);
            }
        };
    }

    public static DesktopDocumentBinder getInstance() {
        return SINGLETON;
    }

    // To be used with caution - hence println() warning!
    public static DesktopDocumentBinder newTestingInstance() {
        System.out.println("WARNING: This is for internal testing use only!");
        return new DesktopDocumentBinder();
    }

    /**
     * Counts the editors bound under this document id, or 0 when no binding is stored for it; must
     * be called on the event dispatch thread, which the assert checks.
     */
    public int getEmlBindingCount(int emlID) {
        MJUtilities.assertEventDispatchThread();

        if (fEmlBindings.containsKey(emlID)) {
            return fEmlBindings.get(emlID).getBoundCount();
        }

        return 0;
    }

    /**
     * The legacy view is both the map key and the wrapped editor.
     */
    void registerCoderEditor(EditorView editorView) {
        registerEditor(editorView, new CoderEditorBridge(editorView));
    }

    private void registerMatlabEditor(Editor editor) {
        // Passing true makes isCoder false for this bridge, which is what turns its RENAMED events
        // into SAVE_AS changes and lets a save-as reload the old binding.
        registerEditor(editor, new MatlabEditorBridge(editor, true));
    }

    public void registerNideEditor(CoderEditor coderEditor) {
        registerEditor(coderEditor, new NideEditorBridge(coderEditor));
    }

    /**
     * A key already present is ignored, so the re-registration done by
     * startMonitoringMatlabEditors cannot create a second context. The context is put before
     * updateMonitoring runs, so the first non-desktop editor is already visible to hasCoderEditors
     * and switches monitoring on.
     */
    private void registerEditor(Object key, EditorBridge<?> bridge) {
        if (!fEditors.containsKey(key)) {
            EditorContext context = new EditorContext(bridge);
            fEditors.put(key, context);
            updateMonitoring();
        }
    }

    /**
     * Same path as any other key: unbinds, then re-evaluates monitoring.
     */
    void unregisterCoderEditor(EditorView editorView) {
        unregisterEditor(editorView);
    }

    private void unregisterMatlabEditor(Editor editor) {
        unregisterEditor(editor);
    }

    // Only for nIDE editors; a desktop MATLAB editor passed here is rejected
    public void unregisterNideEditor(CoderEditor coderEditor) {
        // The class-name check rejects a desktop MatlabEditor even when it is typed as a
        // CoderEditor.
        if (isTrueDesktopEditor(coderEditor)) {
            throw new IllegalArgumentException("Masquerading Desktop Editor as nIDE Editor");
        }

        unregisterEditor(coderEditor);
    }

    /**
     * For a known key, the file listener is detached first so no further location change arrives,
     * then update(null, CLOSED) unbinds the editor and drops its binding when it was the last
     * client; an unknown key still re-evaluates monitoring.
     */
    private void unregisterEditor(Object key) {
        EditorContext context = fEditors.remove(key);

        if (context != null) {
            context.fEditorBridge.detachFileListener(context);
            context.update(null, BindingChange.CLOSED);
        }

        updateMonitoring();
    }

    /**
     * A file that already has a file-keyed binding may only be re-associated, because putBinding
     * mirrors into fEmlBindings only at put time and a new association would leave the two maps
     * out of step.
     */
    public void emlAssociateFile(File file, int docId) {
        if (fBindings.containsKey(file) && !fFileAssociations.containsKey(file)) {
            throw new IllegalArgumentException(
                    "Can only associate against files that are not currently registered for viewing: "
                    + file);
        }

        fFileAssociations.put(file, docId);
    }

    /**
     * Only the association is removed; any binding already stored under the file or the id stays
     * where it is.
     */
    public void emlDissociateFile(File file) {
        fFileAssociations.remove(file);
    }

    /**
     * Desktop editors are monitored exactly while fEditors holds at least one key that is not a
     * desktop MatlabEditor.
     */
    private void updateMonitoring() {
        if (hasCoderEditors()) {
            startMonitoringMatlabEditors();
        } else {
            stopMonitoringMatlabEditors();
        }
    }

    /**
     * Editors already open are registered before the listener is added, so each desktop editor
     * gets a context whether it opened before or after monitoring began.
     */
    private void startMonitoringMatlabEditors() {
        if (!fMonitoringMatlab) {
            fMonitoringMatlab = true;

            final EditorApplication app = MLEditorServices.getEditorApplication();
            List<Editor> existing = app.getOpenEditors();

            for (Editor editor : existing) {
                registerMatlabEditor(editor);
            }

            app.addEditorApplicationListener(fMatlabListener);
        }
    }

    /**
     * The listener is removed before unregistering. This runs only when no non-desktop key
     * remains, so every key left is a desktop editor and the loop empties fEditors; it walks a
     * copy because unregistering removes from the map, and the nested updateMonitoring calls
     * return at once since the flag is already false.
     */
    private void stopMonitoringMatlabEditors() {
        if (fMonitoringMatlab) {
            fMonitoringMatlab = false;
            final EditorApplication app = MLEditorServices.getEditorApplication();
            app.removeEditorApplicationListener(fMatlabListener);

            for (Object key : new LinkedList<>(fEditors.keySet())) {
                if (key instanceof Editor) {
                    unregisterMatlabEditor((Editor)key);
                }
            }
        }
    }

    /**
     * Legacy EditorView keys and CoderEditor keys both count, because only the exact desktop class
     * name is excluded.
     */
    private boolean hasCoderEditors() {
        for (Object key : fEditors.keySet()) {
            if (!isTrueDesktopEditor(key)) {
                return true;
            }
        }

        return false;
    }

    //// ==== Wrapping Layer between Storage Location and our Binding Context ==== ////

    @Nullable
    private BindingContext getBinding(@Nullable StorageLocation storageLocation) {
        // For a file, the file's own binding wins, then the binding of its associated id. For a
        // Stateflow id, the id's binding wins, then the binding of the first file associated with
        // that id in HashMap iteration order. Any other location, or null, yields null. Example:
        // file f associated with id 7 and bound by editor A is stored under both f and 7, so
        // editor B opening id 7 finds A's context.
        if (storageLocation instanceof FileStorageLocation) {
            final File f = ((FileStorageLocation)storageLocation).getFile();
            if (fBindings.containsKey(f)) {
                return fBindings.get(f);
            }

            if (fFileAssociations.containsKey(f)) {
                return fEmlBindings.get(fFileAssociations.get(f));
            }
        } else if (storageLocation instanceof StateflowStorageLocation) {
            int emlID = ((StateflowStorageLocation)storageLocation).getDocumentId();
            if (fEmlBindings.containsKey(emlID)) {
                return fEmlBindings.get(emlID);
            }

            // Fall back to the binding of the first file associated with this Eml
            for (Map.Entry<File, Integer> entry : fFileAssociations.entrySet()) {
                // The Integer value is unboxed, so ids are compared by value.
                if (entry.getValue() == emlID) {
                    return fBindings.get(entry.getKey());
                }
            }
        }

        return null;
    }

    /**
     * Stores the context under the location and mirrors it through the association, so both keys
     * of an associated pair lead to the same context; locations of other types are not stored.
     */
    private void putBinding(@NotNull StorageLocation storageLocation,
                            @NotNull BindingContext context) {
        if (storageLocation instanceof FileStorageLocation) {
            final File f = ((FileStorageLocation)storageLocation).getFile();
            fBindings.put(f, context);

            if (fFileAssociations.containsKey(f)) {
                fEmlBindings.put(fFileAssociations.get(f), context);
            }
        } else if (storageLocation instanceof StateflowStorageLocation) {
            int emlID = ((StateflowStorageLocation)storageLocation).getDocumentId();
            fEmlBindings.put(emlID, context);

            for (Map.Entry<File, Integer> entry : fFileAssociations.entrySet()) {
                if (entry.getValue() == emlID) {
                    fBindings.put(entry.getKey(), context);
                    break; // If we have multiple entries with an eml id, we want only the first
                }
            }
        }
    }

    /**
     * Mirrors putBinding, removing the context from both maps so a later lookup through either key
     * finds nothing.
     */
    private void removeBinding(@NotNull StorageLocation storageLocation) {
        if (storageLocation instanceof FileStorageLocation) {
            final File f = ((FileStorageLocation)storageLocation).getFile();
            fBindings.remove(f);

            if (fFileAssociations.containsKey(f)) {
                fEmlBindings.remove(fFileAssociations.get(f));
            }
        } else if (storageLocation instanceof StateflowStorageLocation) {
            int emlID = ((StateflowStorageLocation)storageLocation).getDocumentId();
            fEmlBindings.remove(emlID);

            for (Map.Entry<File, Integer> entry : fFileAssociations.entrySet()) {
                if (entry.getValue() == emlID) {
                    fBindings.remove(entry.getKey());
                    break; // If we have multiple entries with an eml id, we want only the first
                }
            }
        }
    }
    //// ==== ================================================================== ==== ////

    private static void replaceText(Document source, Document sink)
            throws BadLocationException {
        // Copies the full text of source into sink; a BadLocationException is passed to the
        // caller.
        CoderEditorUtils.replaceText(sink, source.getText(0, source.getLength()));
    }

    /**
     * Exact class-name match, so a subclass of that editor is not treated as a desktop editor.
     */
    private static boolean isTrueDesktopEditor(Object editor) {
        // Compared by class name rather than by type
        return editor.getClass().getName().equals("com.mathworks.mde.editor.MatlabEditor");
    }

    /**
     * Exact class-name match against EML_STORAGE_LOCATION_CLASS_NAME; subclasses do not match.
     */
    private static boolean isEmlStorageLocation(StorageLocation storageLocation) {
        // Compared by class name rather than by type
        return storageLocation.getClass().getName().equals(EML_STORAGE_LOCATION_CLASS_NAME);
    }

    /**
     * Only SAVE_AS changes the outcome of EditorContext.update; SAVED comes from legacy file loads
     * and CLOSED from unregistering.
     */
    private enum BindingChange {
        SAVE_AS,
        SAVED,
        CLOSED,
    }

    /**
     * Implemented by EditorContext; bridges call it when their editor moves to another location.
     */
    private interface BindingChangeListener {
        void bindingChanged(@NotNull StorageLocation storageLocation,
                            @NotNull BindingChange change);
    }

    /**
     * One per registered editor; remembers the location it is bound under so update can find and
     * leave the old binding before joining the new one.
     */
    private class EditorContext implements BindingChangeListener {
        private final EditorBridge<?> fEditorBridge;
        /**
         * Null before the first update and after CLOSED; may hold a location that is not bound,
         * such as one that is neither file-backed nor Stateflow.
         */
        private StorageLocation fStorageLocation;

        /**
         * The file listener is attached before the initial bind, so the editor is bound under its
         * current location at once.
         */
        EditorContext(EditorBridge<?> editorBridge) {
            fEditorBridge = editorBridge;
            fEditorBridge.attachFileListener(this);
            update(fEditorBridge.getStorageLocation(), null);
        }

        public void bindingChanged(@NotNull StorageLocation storageLocation,
                                   @NotNull BindingChange change) {
            update(storageLocation, change);
        }

        /**
         * The old binding is looked up with the old location, the editor leaves it, and it is
         * dropped if empty; only then is the new one joined or created. Example: a desktop editor
         * saved as b.m from a.m leaves a.m's binding, the editors still on a.m are reloaded, and
         * the editor then binds under b.m. Reloading after removal keeps the renamed editor itself
         * from being reloaded.
         */
        void update(@Nullable StorageLocation newStorageLocation, @Nullable BindingChange change) {
            BindingContext oldBindingContext = getBinding(fStorageLocation);
            if (oldBindingContext != null) {
                oldBindingContext.removeBoundClient(fEditorBridge);
                if (oldBindingContext.isEmpty()) {
                    removeBinding(fStorageLocation);
                }

                // A SAVE_AS from a non-Coder editor reloads the editors left on the old binding
                if (change == BindingChange.SAVE_AS && !fEditorBridge.isCoder()) {
                    oldBindingContext.reload();
                }
            }

            // Recorded even when it will not be bound, so the next update looks up this location.
            fStorageLocation = newStorageLocation;

            // Only file-backed or Stateflow locations get bound
            if (fStorageLocation != null && (StorageLocationUtils.isBackedByFile(fStorageLocation) ||
                    fStorageLocation instanceof StateflowStorageLocation)) {
                // A null result means no editor is bound here yet, so this editor's document
                // becomes the first client of a new context.
                BindingContext newBindingContext = getBinding(newStorageLocation);
                if (newBindingContext == null) {
                    newBindingContext = new BindingContext();
                    putBinding(fStorageLocation, newBindingContext);
                }

                newBindingContext.addBoundClient(fEditorBridge);
            }
        }
    }

    /**
     * Set of bridges whose documents are kept identical; the first key in fListeners' iteration
     * order supplies the text that a joining document is made to match.
     */
    private static class BindingContext {
        private final Map<EditorBridge<?>, MultiListener> fListeners
                = new HashMap<>();
        /**
         * Run by a bridge that has just been saved; marks every other bound editor clean.
         * fSuppressed keeps a nested call, arriving from events raised by markAsClean, from
         * running again.
         */
        private final ParameterRunnable<EditorBridge<?>> fWillSaveRunnable =
                new ParameterRunnable<EditorBridge<?>>() {
                    public void run(EditorBridge<?> arg) {
                        if (fSuppressed) {
                            return;
                        }

                        fSuppressed = true;
                        for (EditorBridge<?> lsnr : fListeners.keySet()) {
                            if (!arg.equals(lsnr)) {
                                lsnr.markAsClean();
                            }
                        }

                        fSuppressed = false;
                    }
                };

        // Set while changes are being propagated, so the resulting events are not echoed back
        private boolean fSuppressed;

        BindingContext() {}

        /**
         * Suppression keeps the document events raised by each reload from being replayed into the
         * other documents.
         */
        void reload() {
            fSuppressed = true;
            for (EditorBridge<?> lsnr : fListeners.keySet()) {
                lsnr.reload();
            }
            fSuppressed = false;
        }

        /**
         * A bridge with no document is not added, so it is neither counted nor synchronised. A
         * differing joiner is overwritten with the first bound editor's text and marked clean
         * before any listener is attached, so that overwrite is not copied back; if the copy fails
         * the bridge stays unbound.
         */
        void addBoundClient(EditorBridge<?> editorBridge) {
            // If there's no document, we likely are dealing loading mechanics
            if (editorBridge.getDocument() == null) {
                return;
            }

            final Document doc = editorBridge.getDocument();
            if (!fListeners.isEmpty()) {
                // We drive the new doc's consistency
                EditorBridge canonBridge = fListeners.keySet().iterator().next();
                if (!editorBridge.getText().equals(canonBridge.getText())) {
                    try {
                        replaceText(canonBridge.getDocument(), doc);
                        editorBridge.markAsClean();
                    } catch(BadLocationException ble) {
                        return; // nothing much we can do
                    }
                }
            }

            final MultiListener lsnr = new MultiListener(editorBridge, doc);
            fListeners.put(editorBridge, lsnr);
            doc.addDocumentListener(lsnr);
            editorBridge.addPropertyChangeListener(lsnr);
            editorBridge.attachWillSaveCallback(fWillSaveRunnable);
        }

        /**
         * The will-save callback is detached even when the bridge was not bound; the document
         * listener is removed from the bridge's current document, which MultiListener keeps
         * matched after a document swap.
         */
        void removeBoundClient(EditorBridge<?> editorBridge) {
            final MultiListener lsnr = fListeners.remove(editorBridge);
            if (lsnr != null) {
                editorBridge.removePropertyChangeListener(lsnr);
                editorBridge.getDocument().removeDocumentListener(lsnr);
            }

            editorBridge.detachWillSaveCallback(fWillSaveRunnable);
        }

        boolean isEmpty() {
            return fListeners.isEmpty();
        }

        /**
         * Count of bridges actually synchronised, so bridges skipped for lacking a document are
         * not included.
         */
        int getBoundCount() {
            return fListeners.size();
        }

        /**
         * Edits from an inactive source, or one without a document, are not copied. The applier is
         * built once from the event and then run on each other document with fSuppressed set, so
         * their own listeners ignore the resulting events. Example: typing "x" at offset 10 in A
         * gives each other document insertString(10, "x"). A copy of the keys is walked.
         */
        private void updateAllDocuments(DocumentEvent evt,
                                        EditorBridge<?> source,
                                        DocumentEvent.EventType change) {
            if (!source.isActive()) {
                return;
            }

            final Document sourceDoc = source.getDocument();
            if (sourceDoc == null) {
                return;
            }

            ParameterRunnable<Document> updater;

            if (change == DocumentEvent.EventType.INSERT) {
                updater = new InsertionChangeApplier(evt);
            } else if (change == DocumentEvent.EventType.REMOVE) {
                updater = new RemovalChangeApplier(evt);
            } else {
                // Attribute changes (CHANGE events) are never copied.
                return; // Other change types are not propagated
            }

            fSuppressed = true;
            for (EditorBridge<?> editor : new LinkedList<>(fListeners.keySet())) {
                if (!editor.equals(source)) {
                    Document editorDoc = editor.getDocument();
                    if (editorDoc != null) {
                        updater.run(editorDoc);
                    }
                }
            }
            fSuppressed = false;
        }

        /**
         * One per bound bridge; forwards edits of its document and follows the text component when
         * it swaps documents.
         */
        private class MultiListener implements DocumentListener, PropertyChangeListener {
            private final EditorBridge<?> fEditorBridge;
            private Document fDocument;

            MultiListener(EditorBridge<?> editorBridge, @NotNull Document document) {
                fEditorBridge = editorBridge;
                fDocument = document;
            }

            public void insertUpdate(DocumentEvent evt) {
                if (!fSuppressed) {
                    updateAllDocuments(evt, fEditorBridge, DocumentEvent.EventType.INSERT);
                }
            }

            public void removeUpdate(DocumentEvent evt) {
                if (!fSuppressed) {
                    updateAllDocuments(evt, fEditorBridge, DocumentEvent.EventType.REMOVE);
                }
            }

            public void changedUpdate(DocumentEvent evt) {
                if (!fSuppressed) {
                    updateAllDocuments(evt, fEditorBridge, DocumentEvent.EventType.CHANGE);
                }
            }

            /**
             * On a "document" property change the listener moves from the old document to the new
             * one; a null new document leaves it attached to none.
             */
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("document")) {
                    fDocument.removeDocumentListener(this);
                    fDocument = (Document)evt.getNewValue();
                    if (fDocument != null) {
                        fDocument.addDocumentListener(this);
                    }
                }
            }
        }
    }

    // Bridge for the legacy desktop Coder editor; reports loaded files as SAVED changes
    private static class CoderEditorBridge extends EditorBridge<EditorView>
                                            implements ParameterRunnable<EditorView> {
        /**
         * Single listener; attaching replaces it and detaching clears it regardless of the
         * argument.
         */
        private BindingChangeListener fChangeCallback;

        CoderEditorBridge(EditorView editor) {
            super(editor);
        }

        /**
         * Each file load in the view calls run, which reports the current file as SAVED so the
         * context rebinds under it.
         */
        void attachFileListener(BindingChangeListener lsnr) {
            fChangeCallback = lsnr;
            getEditor().addFileLoadedCallback(this, false);
        }

        void detachFileListener(BindingChangeListener lsnr) {
            fChangeCallback = null;
            getEditor().removeFileLoadedCallback(this);
        }

        /**
         * Never stores the callback, so saving this view marks no other editor clean.
         */
        void attachWillSaveCallback(ParameterRunnable<EditorBridge<?>> lsnr) {
            // No-OP
        }

        void detachWillSaveCallback(ParameterRunnable<EditorBridge<?>> lsnr) {
            // No-OP
        }

        /**
         * Always file-backed, built from the view's current file.
         */
        StorageLocation getStorageLocation() {
            return new FileStorageLocation(getEditor().getCurrentFile());
        }

        JTextComponent getTextComponent() {
            return getEditor().getTextPane();
        }

        void reload() {
            getEditor().reload();
        }

        /**
         * Does nothing, so a save elsewhere leaves this view's dirty state unchanged.
         */
        void markAsClean() {
            // No-OP
        }

        boolean isEditable() {
            return getEditor().isEditable();
        }

        /**
         * Does nothing once the file listener has been detached.
         */
        public void run(EditorView arg) {
            if (fChangeCallback != null) {
                fChangeCallback.bindingChanged(getStorageLocation(), BindingChange.SAVED);
            }
        }
    }

    /**
     * Bridges desktop editors and, through NideEditorBridge, CoderEditors; editor events are
     * handled on the event dispatch thread.
     */
    private static class MatlabEditorBridge extends EditorBridge<Editor> {
        /**
         * Every attached listener receives a SAVE_AS on rename; attaching appends.
         */
        private final List<BindingChangeListener> fFileChangeCallbacks;
        private final EditorEventListener fEditorEventListener;
        private final boolean fDesktopEditor;

        /**
         * Single callback: attaching replaces it and detaching clears it whatever runnable is
         * passed.
         */
        private ParameterRunnable<EditorBridge<?>> fWillSaveRunnable;

        MatlabEditorBridge(@NotNull Editor editor, boolean isDesktopEditor) {
            super(editor);

            fDesktopEditor = isDesktopEditor;
            fFileChangeCallbacks = new LinkedList<>();
            fEditorEventListener = new EditorEventListener() {
                public void eventOccurred(EditorEvent eventType) {
                    // Work is moved to the event dispatch thread, where the binder's maps and the
                    // documents are changed.
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            // A dirty-state change that leaves the editor clean is treated as a
                            // save, telling the binding to mark the other editors clean.
                            if (fWillSaveRunnable != null && eventType ==
                                    EditorEvent.DIRTY_STATE_CHANGED && !getEditor().isDirty()) {
                                // The editor became clean, i.e. it was saved
                                fWillSaveRunnable.run(MatlabEditorBridge.this);
                            } else if (!isCoder() && eventType == EditorEvent.RENAMED) {
                                // Only editors whose isCoder is false report renames; a snapshot
                                // of the listeners is walked so callbacks may change the list.
                                final StorageLocation location = getStorageLocation();
                                for (BindingChangeListener fcb : new LinkedList<>(fFileChangeCallbacks)) {
                                    fcb.bindingChanged(location, BindingChange.SAVE_AS);
                                }
                            }
                        }
                    });
                }
            };
            // Attached at construction and removed only in detachFileListener.
            getEditor().addEventListener(fEditorEventListener);
        }

        void attachFileListener(BindingChangeListener lsnr) {
            fFileChangeCallbacks.add(lsnr);
        }

        /**
         * Also removes the editor event listener, so after detaching neither saves nor renames are
         * reported.
         */
        void detachFileListener(BindingChangeListener lsnr) {
            fFileChangeCallbacks.remove(lsnr);
            getEditor().removeEventListener(fEditorEventListener);
        }

        StorageLocation getStorageLocation() {
            return getEditor().getStorageLocation();
        }

        JTextComponent getTextComponent() {
            return getEditor().getTextComponent();
        }

        void reload() {
            getEditor().reload();
        }

        Document getDocument() {
            return getEditor().getDocument();
        }

        /**
         * A Stateflow location is left alone; otherwise, when the text component is a
         * SyntaxTextPane, its current undo state becomes the clean point.
         */
        void markAsClean() {
            final StorageLocation storageLocation = getStorageLocation();

            // Stateflow locations are skipped; otherwise the current undo state is
            // marked as clean
            if (!StateflowStorageLocation.class.isInstance(storageLocation)) {
                JTextComponent text = getTextComponent();
                if (text instanceof SyntaxTextPane) {
                    ((SyntaxTextPane)text).setUndoCleanMarker();
                }
            }
        }

        void attachWillSaveCallback(ParameterRunnable<EditorBridge<?>> runnable) {
            fWillSaveRunnable = runnable;
        }

        void detachWillSaveCallback(ParameterRunnable<EditorBridge<?>> runnable) {
            fWillSaveRunnable = null;
        }

        /**
         * True for CoderEditors, false for desktop editors, set by the constructor flag.
         */
        @Override
        boolean isCoder() {
            return !fDesktopEditor;
        }

        @Override
        boolean isEditable() {
            return getEditor().isEditable();
        }
    }

    /**
     * Passes false for the desktop flag, so isCoder is true and renames here are not treated as
     * SAVE_AS.
     */
    private static class NideEditorBridge extends MatlabEditorBridge {
        private NideEditorBridge(@NotNull CoderEditor editor) {
            super(editor, false);
        }

        @Override
        CoderEditor getEditor() {
            return (CoderEditor)super.getEditor();
        }

        /**
         * Edits made while the editor reports inactive are not copied to other documents.
         */
        @Override
        boolean isActive() {
            return getEditor().isActive();
        }

        @Override
        void reload() {
            // Calls reload(true) instead of the no-argument reload of the desktop editor.
            getEditor().reload(true);
        }

        @Override
        void markAsClean() {
            // Deferred until the editor reports it is loaded, then runs the undo-marker logic of
            // MatlabEditorBridge.
            getEditor().whenLoaded(new ParameterRunnable<EditorClient>() {
                public void run(EditorClient editorClient) {
                    NideEditorBridge.super.markAsClean();
                }
            });
        }

        @Override
        void addPropertyChangeListener(final PropertyChangeListener lsnr) {
            // Attaching is deferred until load, so a document swap before then is not tracked by
            // the listener.
            getEditor().whenLoaded(new ParameterRunnable<EditorClient>() {
                public void run(EditorClient editorClient) {
                    NideEditorBridge.super.addPropertyChangeListener(lsnr);
                }
            });
        }

        @Override
        void removePropertyChangeListener(final PropertyChangeListener lsnr) {
            // Removal is likewise deferred until load.
            getEditor().whenLoaded(new ParameterRunnable<EditorClient>() {
                public void run(EditorClient editorClient) {
                    NideEditorBridge.super.removePropertyChangeListener(lsnr);
                }
            });
        }
    }

    /**
     * Equality and hash code follow the wrapped editor, so two bridge objects for one editor are
     * the same key in fListeners and compare equal in the propagation loops.
     */
    abstract static class EditorBridge<T> {
        private final T fEditor;

        EditorBridge(@NotNull T editor) {
            fEditor = editor;
        }

        @Override
        public boolean equals(Object o) {
            return o != null &&
                    o instanceof EditorBridge &&
                    getEditor().equals(((EditorBridge)o).getEditor());
        }

        @Override
        public int hashCode() {
            return fEditor.hashCode();
        }

        /**
         * Null when the editor has no text component.
         */
        @Nullable
        Document getDocument() {
            final JTextComponent tc = getTextComponent();
            return tc != null ? tc.getDocument() : null;
        }

        abstract StorageLocation getStorageLocation();
        abstract JTextComponent getTextComponent();

        abstract void attachFileListener(BindingChangeListener lsnr);
        abstract void detachFileListener(BindingChangeListener lsnr);

        abstract void attachWillSaveCallback(ParameterRunnable<EditorBridge<?>> runnable);
        abstract void detachWillSaveCallback(ParameterRunnable<EditorBridge<?>> runnable);

        abstract void reload();
        abstract void markAsClean();
        abstract boolean isEditable();

        T getEditor() {
            return fEditor;
        }

        void addPropertyChangeListener(PropertyChangeListener lsnr) {
            getTextComponent().addPropertyChangeListener(lsnr);
        }

        void removePropertyChangeListener(PropertyChangeListener lsnr) {
            getTextComponent().removePropertyChangeListener(lsnr);
        }

        /**
         * Edits from bridges that do not override this are always copied.
         */
        boolean isActive() {
            return true;
        }

        /**
         * Whole text of the current document, or null when it cannot be read.
         */
        String getText() {
            Document doc = getDocument();
            String text;

            try {
                text = doc.getText(0, doc.getLength());
            } catch (BadLocationException e) {
                text = null;
            }

            return text;
        }

        /**
         * Only MatlabEditorBridge overrides this, returning false for desktop editors.
         */
        boolean isCoder() {
            return true;
        }
    }

    /**
     * Captures the inserted text at construction, so it must be built while the source still holds
     * it; a null text makes run do nothing.
     */
    private static class InsertionChangeApplier implements ParameterRunnable<Document> {
        private final String fText;
        private final int fOffset;

        InsertionChangeApplier(DocumentEvent arg) {
            fOffset = arg.getOffset();
            String text = null;
            try {
                text = arg.getDocument().getText(fOffset, arg.getLength());
            } catch (BadLocationException ble) {
                text = null;
            } finally {
                fText = text;
            }
        }

        public void run(Document sink) {
            if (fText != null) {
                try {
                    // Inserted at the same offset, which matches only when the sink's text equaled
                    // the source's before the edit; a failure is ignored.
                    sink.insertString(fOffset, fText, null);
                } catch (BadLocationException ble) {
                    return; // nothing we can do
                }
            }
        }
    }

    /**
     * Captures the whole text of the event's document and writes it over each sink; a null text
     * makes run do nothing.
     */
    private static class ReplacementChangeApplier implements ParameterRunnable<Document> {
        private final String fText;

        ReplacementChangeApplier(DocumentEvent arg) {
            String text = null;
            try {
                text = arg.getDocument().getText(0, arg.getDocument().getLength());
            } catch (BadLocationException ble) {
                text = null;
            } finally {
                fText = text;
            }
        }

        public void run(Document doc) {
            if (fText != null) {
                try {
                    CoderEditorUtils.replaceText(doc, fText);
                } catch(BadLocationException ble) {
                    return; // nothing we can do
                }
            }
        }
    }

    /**
     * Removes the same offset and length from each sink; a range outside the sink is ignored.
     */
    private static class RemovalChangeApplier implements ParameterRunnable<Document> {
        private final int fStart, fLen;

        private RemovalChangeApplier(DocumentEvent arg) {
            fStart = arg.getOffset();
            fLen = arg.getLength();
        }

        public void run(Document sink) {
            try {
              sink.remove(fStart, fLen);
            } catch (BadLocationException ble) {
              return; // nothing much we can do
            }
        }
    }
}
