/*
 * Provides a read-only, in-memory backing store that fills an editor document from a text supplier
 * instead of a file. The supplier's value is cached at construction and again on each sync.
 * isOutOfSync compares that cache with a fresh call, and doLoad inserts the cache at the start of
 * the document. The save, save-as and backup paths all decline, and the storage location compares
 * and hashes by the cached text.
 */
package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.datamodel.AbstractBackingStore;

import java.awt.Component;

import javax.swing.text.Document;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MemoryBackingStore extends AbstractBackingStore<Document> {

    @NotNull private final MemoryStorageLocation fStorageLocation;
    /**
     * Called again by isOutOfSync and sync; a null return is cached as an empty string.
     */
    @NotNull private final ReturnRunnable<String> fTextGetter;
    @Nullable private final String fContentType;
    /**
     * Cached supplier text, never null once the constructor finishes.
     */
    private String fText;

    public MemoryBackingStore(@NotNull final ReturnRunnable<String> textGetter, @Nullable final String contentType) {

        fTextGetter = textGetter;
        fContentType = contentType;
        fStorageLocation = new MemoryStorageLocation();
        updateText();
    }

    public MemoryBackingStore(final String text, @Nullable final String contentType) {
        // Wraps fixed text in a supplier that returns the same value on every call, with null
        // turned into an empty string.
        this(new ReturnRunnable<String>() {
            @Override
            public String run() {
                return text != null ? text : "";
            }
        }, contentType);
    }

    private void updateText() {

        // Get latest text value.
        fText = fTextGetter.run();
        if (fText == null) {
            fText = "";
        }
    }

    public String getText() {
        return fText;
    }

    @Override
    protected void doLoad(final Document doc) throws Exception {
        // Inserts at offset 0 with no attributes, so any content already in the document ends up
        // after this text.
        doc.insertString(0, getText(), null);
    }

    @Override
    protected boolean doNegotiateSave(final Document doc, final Component parent) throws Exception {
        // Returning false declines the save; doSave and doNegotiateSaveAs below decline the same
        // way.
        return false;
    }

    @Override
    protected boolean doSave(final Document doc) throws Exception {
        return false;
    }

    @Override
    protected boolean doNegotiateSaveAs(final Document doc, final Component parent) throws Exception {
        return false;
    }

    @Override
    protected BackupResult doNegotiateBackup(final Document doc, final Component parent) throws Exception {
        // Backup is reported as canceled rather than attempted.
        return BackupResult.CANCELED;
    }

    @Override
    public StorageLocation getStorageLocation() {
        return fStorageLocation;
    }

    @Override
    public String getPreferredContentType(final String suggested) {
        return fContentType != null ? fContentType : suggested;
    }

    @Override
    public boolean isPersistenceLocationSet() {
        return true;
    }

    public boolean isReadOnly() {
        return true;
    }

    @Override
    public boolean isOutOfSync() {
        // Calls the supplier without caching its result; only sync refreshes the cache.
        return Utilities.areValuesDifferent(getText(), fTextGetter.run());
    }

    @Override
    public void sync() {
        // Update text value.
        updateText();
    }

    private class MemoryStorageLocation implements StorageLocation {

        @Override
        public boolean isTheSameAs(final StorageLocation location) {
            return equals(location);
        }

        @Override
        public boolean equals(final Object o) {
            // Two locations match when their stores cache equal text; for example, two stores both
            // holding "x" report the same location. The instanceof check alone already rejects
            // null.
            return o != null &&
                    o instanceof MemoryStorageLocation &&
                    ((MemoryStorageLocation)o).getStoreText().equals(MemoryBackingStore.this.getText());
        }

        @Override
        public int hashCode() {
            // Hashes the same text that equals compares, so equal locations hash alike; both
            // results change once sync refreshes the cache.
            return MemoryBackingStore.this.getText().hashCode();
        }

        private String getStoreText() {
            return MemoryBackingStore.this.getText();
        }
    }
}
