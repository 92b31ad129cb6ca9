package com.mathworks.toolbox.coder.nide;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.widgets.text.mcode.MTree;

import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

import org.jetbrains.annotations.NotNull;
import org.netbeans.editor.BaseDocument;

/**
 * <p>Represents a 'source artifact' e.g. a source file in the IDE.</p>
 * <p>Source artifacts provide access to a backing store, where the {@link #getDocumentBackingStore document} returned
 * by {@link BackingStore} is the <b>baseline</b> document. Note that 'baseline' refers to the original document which
 * was loaded and does not automatically track modifications to the document provided by its backing store.</p>
 */
public interface NideSourceArtifact extends NideArtifact {
    /**
     * Property name for editability, used with the property change listeners registered below.
     */
    String PROPERTY_EDITABLE = "editable";

    /**
     * The parse tree of the document as currently edited. getBaselineMTree is the parse tree of
     * the originally loaded document.
     */
    MTree getCurrentMTree();

    MTree getBaselineMTree();

    BaseDocument getCurrentDocument();

    /**
     * The originally loaded document, which does not track later edits.
     */
    BaseDocument getBaselineDocument();

    @Override
    @NotNull
    BackingStore<Document> getDocumentBackingStore();

    void addDocumentListener(final DocumentListener listener);

    void removeDocumentListener(final DocumentListener listener);

    boolean setDocumentFilter(final DocumentFilter filter);

    void addDocumentChangingObserver(final DocumentChangingObserver observer);

    void removeDocumentChangingObserver(final DocumentChangingObserver observer);

    @Override
    File getFile();

    /**
     * Whether the source is MATLAB code.
     */
    boolean isMCode();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Callbacks named for an insertion, removal or replacement in progress. Offsets and lengths
     * are positions in the given document.
     */
    public interface DocumentChangingObserver {
        void documentInsertionUnderway(final int insertionOffset, final String text, final Document document);

        void documentRemovalUnderway(final int offset, final int length, final Document document);

        void documentReplacementUnderway(final int offset, final int length, final String text, final Document document);
    }
}
