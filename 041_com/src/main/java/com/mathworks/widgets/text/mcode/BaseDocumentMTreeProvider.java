package com.mathworks.widgets.text.mcode;

import com.mathworks.util.Log;

import java.lang.ref.WeakReference;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.lib.editor.util.swing.DocumentListenerPriority;
import org.netbeans.lib.editor.util.swing.DocumentUtilities;

/**
 * A cached <code>MTree</code> for a <code>BaseDocument</code>, which is recalculated if the <code>BaseDocument</code> has changed.
 */
public final class BaseDocumentMTreeProvider {
    /**
     * Holds the current MTree.
     */
    private volatile MTree fLastTree;
    /**
     * A weak reference, so this provider does not keep the document alive.
     */
    private final WeakReference<BaseDocument> fDoc;
    /**
     * Set from the document listener and cleared in getMTree.
     */
    private volatile boolean fChanged = false;
    private final DocumentListener fDocumentListener;

    /**
     * Starts listening to inserts and removals in the document.
     */
    public BaseDocumentMTreeProvider(BaseDocument doc) {
        fDoc = new WeakReference<BaseDocument>(doc);

        fDocumentListener = new DocumentListener() {

            public void insertUpdate(DocumentEvent documentEvent) {
                fChanged = true;
            }

            public void removeUpdate(DocumentEvent documentEvent) {
                fChanged = true;
            }

            // Attribute-only changes leave the text unchanged, so the tree stays valid.
            public void changedUpdate(DocumentEvent documentEvent) {
            }
        };
        // This priority sets the flag before fold-update listeners run, so a tree they fetch
        // already reflects the edit.
        DocumentUtilities.addDocumentListener(doc, fDocumentListener, DocumentListenerPriority.BEFORE_FOLD_UPDATE);
    }

    /**
     * Returns a valid tree. The tree will be updated if appropriate.
     *
     * @return A valid MTree.
     */
    public MTree getMTree() {
        //Our race, if we let one happen, is simply a double-calculation.
        if (fLastTree == null || fChanged) {
            fChanged = false;
            // Receives null when the text cannot be read.
            fLastTree = MTree.parse(getTextFromDocument());
        }

        return fLastTree;
    }

    /**
     * @return The text of the {@link BaseDocument} that we are listening to, or null if the text cannot be read.
     */
    private String getTextFromDocument() {
        final BaseDocument doc = fDoc.get();
        assert doc != null : "Attempt to read from document after garbage collection.";
        // The read lock keeps the length and the text consistent with each other.
        doc.readLock();
        try {
            return doc.getText(0, doc.getLength());
        } catch (final BadLocationException e) {
            Log.logException(e);
        } finally {
            doc.readUnlock();
        }
        return null;
    }

    /**
     * Removes <code>BaseDocument</code> listeners.
     */
    void cleanup() {
        // If the document has already been collected, there is no listener left to remove.
        final BaseDocument doc = fDoc.get();
        if (doc != null) {
            DocumentUtilities.removeDocumentListener(doc, fDocumentListener, DocumentListenerPriority.BEFORE_FOLD_UPDATE);
        }
    }
}
