/*
 * Holds the text of one source, loaded from a backing store into a baseline document, and lets
 * that text be shown through an editor. Binding an editor moves every registered document listener
 * and the single pass-through filter onto the editor's document, and unbinding moves them back to
 * the baseline. A parse tree of the current document is cached behind a soft reference and dropped
 * on every insert or removal. Before each edit the filter tells change observers and then runs an
 * optional delegate filter. updateBaseline snapshots the current tree and text as the new
 * baseline.
 */
package com.mathworks.toolbox.coder.nide;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.plain.PlainLanguage;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.BaseDocument;

/**
 * A source artifact backed by a {@link BackingStore} whose current document can be
 * rebound to the document of an {@link Editor}.
 */
final class BindableNideSourceArtifact implements NideSourceArtifact {

    /**
     * Remembers each listener so bind and updateBaseline can move it from one document to another,
     * since a Swing document keeps its own listener list.
     */
    private final Collection<DocumentListener> fDocumentListeners;
    private final BackingStore<Document> fBackingStore;
    private final PropertyChangeSupport fPropertyChangeSupport;

    /**
     * One filter instance for the artifact's lifetime; it is moved with the listeners so delegates
     * and observers survive rebinding.
     */
    private final PassThroughFilter fDocFilter;

    /**
     * Cleared on each edit, bind and baseline update; the garbage collector may also clear it, in
     * which case getCurrentMTree reparses.
     */
    private SoftReference<MTree> fCurrentMTree;
    /**
     * Parse of the text at construction or at the last updateBaseline, not updated by later edits.
     */
    private MTree fBaselineTree;

    private Editor fBoundEditor;
    private BaseDocument fBaselineDocument;
    /**
     * Document edits go to; it is the baseline document itself whenever no editor is bound.
     */
    private BaseDocument fEditorDocument;

    private boolean fEditable;

    /**
     * A load failure from the backing store is wrapped in a NideException of type LOAD_FAILED, so
     * a constructed instance always holds loaded text.
     */
    BindableNideSourceArtifact(final BackingStore<Document> backingStore,
                               final boolean editable) throws NideException {
        fBackingStore = backingStore;
        fEditable = editable;
        fDocumentListeners = new LinkedList<DocumentListener>();
        fDocFilter = new PassThroughFilter();
        fPropertyChangeSupport = new PropertyChangeSupport(this);

        // Initialize our document from the backing store.
        fBaselineDocument = createEmptyDocument();
        fEditorDocument = fBaselineDocument;
        try {
            fBackingStore.load(fBaselineDocument);
        } catch (final Exception e) {
            throw new NideException(NideException.ErrorType.LOAD_FAILED, e);
        }
        // Parsed before the listener below is added, at which point the current document is still
        // the baseline.
        fBaselineTree = getCurrentMTree();

        // Listen to document changes and throw out the document's parse tree when it
        // changes.
        addDocumentListener(new DocumentListener() {
            public void insertUpdate(final DocumentEvent e) {
                invalidateParseTree();
            }

            public void removeUpdate(final DocumentEvent e) {
                invalidateParseTree();
            }

            public void changedUpdate(final DocumentEvent e) { }
        });
    }

    /**
     * Binds the provided Editor to our document. The editor's document gets our document
     * listeners and filter. When editor is `null` then the artifact falls back to its
     * 'baseline' document and is disconnected from `fBoundEditor`.
     *
     * @param editor - The Editor to bind to.
     */
    void bind(final @Nullable Editor editor) {
        // The cast below and setDocumentFilter need a BaseDocument, so other editors are rejected
        // before any state is touched.
        if (editor != null && !(editor.getDocument() instanceof BaseDocument)) {
            throw new IllegalArgumentException("This editor does not use a BaseDocument");
        }

        final BaseDocument editorDocument = (editor != null) ? (BaseDocument)editor.getDocument() : null;
        // Do nothing if the editor's document is our baseline document.
        if (!Utilities.areValuesDifferent(editorDocument, fBaselineDocument)) {
            return;
        }

        // Move the listeners and the filter over to the new document.
        final BaseDocument newDoc = (editorDocument != null) ? editorDocument : fBaselineDocument;
        // Listeners leave whatever document was current, which is the baseline on first bind or a
        // previous editor's document on rebind; the filter moves the same way in the next two
        // lines.
        transferDocumentListeners(fEditorDocument, newDoc);
        // Clears the filter on the old document so edits there no longer notify observers or reach
        // the delegate.
        fEditorDocument.setDocumentFilter(null);
        newDoc.setDocumentFilter(fDocFilter);
        fEditorDocument = newDoc;
        invalidateParseTree();

        // Now we disconnect from the old editor and connect to the new one.
        fBoundEditor = editor;
        // A null editor means unbinding; the old editor is not reset, only dropped.
        if (fBoundEditor != null) {
            fBoundEditor.setEditable(isEditable());
        }
    }

    void updateBaseline() {
        updateBaseline(getCurrentDocument());
    }

    /**
     * Copies the text of newDocument into a fresh document instead of reusing newDocument, so
     * later edits to it do not change the baseline.
     */
    void updateBaseline(final Document newDocument) {
        // Taken before the tree cache is cleared, so the baseline tree is the parse of the text as
        // it stood before this call.
        fBaselineTree = getCurrentMTree();
        // The old baseline document's listeners and filter are left in place.
        final BaseDocument oldDocument = fBaselineDocument;
        fBaselineDocument = createEmptyDocument();
        invalidateParseTree();
        try {
            // Inserting into a new, empty document at offset 0 should not fail, so a
            // BadLocationException is turned into an unchecked error.
            fBaselineDocument.insertString(0, newDocument.getText(0, newDocument.getLength()), null);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }

        // If the current document is the new baseline document then move the
        // listeners over to it.
        if (getCurrentDocument().equals(fBaselineDocument)) {
            transferDocumentListeners(oldDocument, fBaselineDocument);
        }
    }

    /**
     * Does nothing when both arguments are the same document, so listeners are never removed and
     * added back to one document.
     */
    private void transferDocumentListeners(final Document oldDoc, final Document newDoc) {
        if (oldDoc.equals(newDoc)) {
            return;
        }
        for (final DocumentListener current : new LinkedList<DocumentListener>(fDocumentListeners)) {
            oldDoc.removeDocumentListener(current);
            newDoc.addDocumentListener(current);
        }
    }

    private void invalidateParseTree() {
        fCurrentMTree = null;
    }

    public final boolean isSourceArtifact() {
        return true;
    }

    /**
     * Returns null when no editor is bound, when it is closed, or when the caret position cannot
     * be read in the current document.
     */
    public String getEditorFunctionName() {
        if (fBoundEditor != null && fBoundEditor.isOpen()) {
            try {
                return MDocumentUtils.getContainingFunctionName(getCurrentDocument(), fBoundEditor.getCaretPosition());
            } catch (BadLocationException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The editor is brought to the front even if the name is not found; a negative line number
     * means no match, and the caret is left alone.
     */
    public void gotoFunctionDeclaration(final String functionName) {
        if (fBoundEditor != null) {
            fBoundEditor.bringToFront();
            final int lineNumber = MDocumentUtils.getFunctionLineNumber(getCurrentDocument(), functionName);
            if (lineNumber >= 0) {
                fBoundEditor.goToLine(lineNumber, false);
            }
        }
    }

    /**
     * Reparses the whole current document only when the cache is empty or was cleared, so repeated
     * calls between edits share one tree.
     */
    public MTree getCurrentMTree() {
        MTree tree = (fCurrentMTree == null) ? null : fCurrentMTree.get();
        if (tree == null) {
            try {
                // A failure to read the document text is reported as an IllegalStateException
                // rather than a checked exception.
                tree = MTree.parse(getCurrentDocument().getText(0, getCurrentDocument().getLength()), true);
                fCurrentMTree = new SoftReference<MTree>(tree);
            } catch (BadLocationException e) {
                throw new IllegalStateException("Could not parse code");
            }
        }
        return tree;
    }

    public MTree getBaselineMTree() {
        return fBaselineTree;
    }

    public BaseDocument getCurrentDocument() {
        return fEditorDocument;
    }

    public BaseDocument getBaselineDocument() {
        return fBaselineDocument;
    }

    @NotNull
    public BackingStore<Document> getDocumentBackingStore() {
        return fBackingStore;
    }

    /**
     * Attaches to the current document now and is also recorded, so it follows the artifact
     * through later bind calls.
     */
    public void addDocumentListener(final DocumentListener listener) {
        fDocumentListeners.add(listener);
        fEditorDocument.addDocumentListener(listener);
    }

    public void removeDocumentListener(final DocumentListener listener) {
        fDocumentListeners.remove(listener);
        fEditorDocument.removeDocumentListener(listener);
    }

    @Override
    public boolean setDocumentFilter(final DocumentFilter filter) {
        // Returns false and keeps the old delegate when one is already set and another non-null
        // filter is passed; passing null always clears it.
        return fDocFilter.setDelegate(filter);
    }

    @Override
    public void addDocumentChangingObserver(final DocumentChangingObserver observer) {
        fDocFilter.getDocDispatcher().addObserver(observer);
    }

    @Override
    public void removeDocumentChangingObserver(final DocumentChangingObserver observer) {
        fDocFilter.getDocDispatcher().removeObserver(observer);
    }

    public File getFile() {
        // Null when the backing store's location is not a file.
        return isFile() ? ((FileStorageLocation)getStorageLocation()).getFile() : null;
    }

    public boolean isFile() {
        return getStorageLocation() instanceof FileStorageLocation;
    }

    public StorageLocation getStorageLocation() {
        return fBackingStore.getStorageLocation();
    }

    public boolean isMCode() {
        // True only when the backing store's preferred content type, asked with the M MIME type as
        // its argument, is that M MIME type.
        return MLanguage.INSTANCE.getMimeType().equals(fBackingStore.getPreferredContentType(MLanguage.INSTANCE.getMimeType()));
    }

    public boolean isEditable() {
        return fEditable;
    }

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(listener);
    }

    public NideSourceArtifact getAsSourceArtifact() {
        return this;
    }

    /**
     * Pushes the new flag to a bound editor and then fires "editable"; PropertyChangeSupport fires
     * nothing when the old and new values are equal.
     */
    void setEditable(final boolean editable) {
        final boolean oldEditable = fEditable;
        fEditable = editable;
        if (fBoundEditor != null) {
            fBoundEditor.setEditable(fEditable);
        }
        fPropertyChangeSupport.firePropertyChange("editable", oldEditable, fEditable);
    }

    /**
     * Creates a plain-text document with the default kit; it must be a BaseDocument for the filter
     * and listener handling here.
     */
    private static BaseDocument createEmptyDocument() {
        return (BaseDocument)PlainLanguage.INSTANCE.createDefaultKit().createDefaultDocument();
    }

    /**
     * Notifies DocumentChangingObservers before each edit and then either runs the delegate filter
     * or applies the edit unchanged.
     */
    private class PassThroughFilter extends DocumentFilter {

        private final ProxyEventDispatcher<DocumentChangingObserver> fDocDispatcher = new ProxyEventDispatcher<DocumentChangingObserver>(DocumentChangingObserver.class);
        private DocumentFilter fDelegate;

        ProxyEventDispatcher<DocumentChangingObserver> getDocDispatcher() {
            return fDocDispatcher;
        }

        boolean setDelegate(final DocumentFilter delegateFilter) {
            if (fDelegate != null && delegateFilter != null) {
                return false;
            }
            fDelegate = delegateFilter;
            return true;
        }

        @Override
        public void remove(final FilterBypass fb,
                           final int offset,
                           final int length) throws BadLocationException {
            // Only removal clears the tree here, before the text changes; inserts rely on the
            // document listener added in the constructor.
            invalidateParseTree();
            fDocDispatcher.getProxyDispatcher().documentRemovalUnderway(offset, length, getCurrentDocument());
            // Observers are told first, so they see the document before the removal is applied.
            runWithoutFilter(fb, new BadLocationRunnable() {
                public void run() throws BadLocationException {
                    if (fDelegate != null) {
                        fDelegate.remove(fb, offset, length);
                    } else {
                        PassThroughFilter.super.remove(fb, offset, length);
                    }
                }
            });
        }

        @Override
        public void insertString(final FilterBypass fb,
                                 final int offset,
                                 final String string,
                                 final AttributeSet attr) throws BadLocationException {
            // Observers get the offset and string before the insertion reaches the document.
            fDocDispatcher.getProxyDispatcher().documentInsertionUnderway(offset, string, getCurrentDocument());
            runWithoutFilter(fb, new BadLocationRunnable() {
                public void run() throws BadLocationException {
                    if (fDelegate != null) {
                        fDelegate.insertString(fb, offset, string, attr);
                    } else {
                        PassThroughFilter.super.insertString(fb, offset, string, attr);
                    }
                }
            });
        }

        @Override
        public void replace(final FilterBypass fb,
                            final int offset,
                            final int length,
                            final String text,
                            final AttributeSet attrs) throws BadLocationException {
            // Observers get the replaced range and new text before the document changes.
            fDocDispatcher.getProxyDispatcher().documentReplacementUnderway(offset, length, text, getCurrentDocument());
            runWithoutFilter(fb, new BadLocationRunnable() {
                public void run() throws BadLocationException {
                    if (fDelegate != null) {
                        fDelegate.replace(fb, offset, length, text, attrs);
                    } else {
                        PassThroughFilter.super.replace(fb, offset, length, text, attrs);
                    }
                }
            });
        }
    }

    private static interface BadLocationRunnable {
        public void run() throws BadLocationException;
    }

    /**
     * Takes the filter off the document while the runner executes, so any edit made through the
     * document itself during that call does not come back through the filter.
     */
    private static void runWithoutFilter(final DocumentFilter.FilterBypass filterBypass,
                                         final BadLocationRunnable runner) throws BadLocationException {
        final AbstractDocument doc = (AbstractDocument)filterBypass.getDocument();
        final DocumentFilter filter = doc.getDocumentFilter();
        doc.setDocumentFilter(null);
        try {
            runner.run();
        } finally {
            // Restores the previous filter even when the runner throws, so the document is never
            // left without its filter.
            doc.setDocumentFilter(filter);
        }
    }
}
