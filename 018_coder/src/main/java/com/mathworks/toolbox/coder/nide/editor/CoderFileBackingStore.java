package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.widgets.datamodel.AbstractBackingStore;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.TextFileBackingStore;
import com.mathworks.widgets.text.DocumentUtils;
import com.mathworks.widgets.text.EditorLanguageUtils;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.apache.commons.io.FilenameUtils;

/**
 * Backing store keyed by a generic file.
 * <p>
 * Files are tagged with a content type determined by their extension ({@code .cu} files are
 * treated as C files), so that they can be edited with the supported editor integrations.
 */
public final class CoderFileBackingStore extends AbstractBackingStore<Document> {
    private final FileStorageLocation fStorageLocation;
    private final String fContentType;

    /**
     * Modification time and size from the last load, save or sync. isOutOfSync compares the file
     * on disk against this state.
     */
    private FileStateKey fFileStateKey;

    /**
     * Creates a new backing store associated with the specified file.
     * 
     * @param file file handle
     */
    public CoderFileBackingStore(File file) {
        this(new FileStorageLocation(file));
    }

    /**
     * Creates a new backing store associated with the specified storage location.
     * 
     * @param storageLocation storage location
     */
    public CoderFileBackingStore(FileStorageLocation storageLocation) {
        fStorageLocation = storageLocation;

        String name = getFile().getName();
        // A .cu file takes the content type of a .c file with the same base name; kernel.cu is
        // looked up as kernel.c. The extension match ignores case.
        if (FilenameUtils.getExtension(name).equalsIgnoreCase("cu")) {
            name = FilenameUtils.getBaseName(name) + ".c";
        }

        fContentType = EditorLanguageUtils.getMimeTypeFromFilename(name);
        // Recording the disk state at construction makes a new store report in sync until the file
        // changes.
        sync();
    }

    /**
     * Returns the file tied to this backing store.
     * 
     * @return file handle
     */
    public File getFile() {
        return fStorageLocation.getFile();
    }

    @Override
    public StorageLocation getStorageLocation() {
        return fStorageLocation;
    }

    @Override
    public String getPreferredContentType(String defaultType) {
        return fContentType != null ? fContentType : defaultType;
    }

    @Override
    public boolean isPersistenceLocationSet() {
        return true;
    }

    public boolean isReadOnly() {
        // A file that does not exist does not count as read-only.
        return getFile().exists() && !getFile().canWrite();
    }

    @Override
    public boolean isOutOfSync() {
        // Any difference in modification time or length counts as out of sync. A missing file
        // reports 0 for both.
        return !(new FileStateKey(getFile()).equals(fFileStateKey));
    }

    @Override
    public void sync() {
        fFileStateKey = new FileStateKey(getFile());
    }

    @Override
    protected void doLoad(Document document) throws Exception {
        /*
         * Read into a plain document first to determine the line-ending style, then copy its text.
         */
        Document loadedDocument = new PlainDocument();
        TextFileBackingStore.readIntoDocument(new StringReader(loadText()), loadedDocument);

        // The line-ending style is taken from the freshly read text before that text replaces the
        // document content.
        DocumentUtils.setLineEndingStyle(document, DocumentUtils.getLineEndingStyle(loadedDocument));
        document.remove(0, document.getLength());
        document.insertString(0, loadedDocument.getText(0, loadedDocument.getLength()), null);

        sync();
    }

    private String loadText() throws IOException {
        return CoderFileSupport.readMatlabSource(getFile());
    }

    @Override
    protected boolean doNegotiateSave(Document document, Component component) throws Exception {
        // outOfSync reports whether the file changed on disk since the last load, save or sync, so
        // the view can warn before external changes are overwritten.
        boolean save = CoderEditorUtils.getSaveMediationView().showSaveDialog(component, getFile(), isOutOfSync());
        if (!save) {
            // Declining accepts the disk version as current, so isOutOfSync reports false until
            // the file changes again.
            sync(); // update our view of the file to match the disk
        }
        return save && doSave(document);
    }

    @Override
    protected boolean doSave(Document document) throws Exception {
        boolean success;
        try {
            // canWrite is also false for a missing file. The result of setWritable is not checked;
            // a failed write surfaces as a false return.
            if (!getFile().canWrite()) {
                // Make a read-only file writable so that it can be saved.
                getFile().setWritable(true);
            }
            CoderFileSupport.writeMatlabSource(document.getText(0, document.getLength()), getFile());
            success = true;
            sync();
        } catch (Exception ex) {
            // Any failure returns false instead of throwing. sync is skipped, so the recorded
            // state stays at its previous value.
            success = false;
        }
        return success;
    }

    @Override
    protected boolean doNegotiateSaveAs(Document document, Component component) throws Exception {
        // Save As is always declined, and backups are always canceled.
        return false;
    }

    @Override
    protected BackupResult doNegotiateBackup(Document document, Component component) throws Exception {
        return BackupResult.CANCELED;
    }

    /**
     * View handling Dialog requests.
     */
    public interface SaveMediationView {
        boolean showSaveDialog(Component parent, File file, boolean outOfSync);
    }

    /**
     * Encapsulation to allow a filebacked store to effortlessly check its file's state.
     */
    private static class FileStateKey implements Comparable<FileStateKey> {
        private final long fTimestamp;
        private final long fSize;

        FileStateKey(File file) {
            fTimestamp = file.lastModified();
            fSize = file.length();
        }

        @Override
        public boolean equals(Object object) {
            return object != null && object instanceof FileStateKey
                && ((FileStateKey) object).fTimestamp == fTimestamp
                && ((FileStateKey) object).fSize == fSize;
        }

        @Override
        public int hashCode() {
            // Folds each long into an int, as Long.hashCode does, and weights the timestamp by 31.
            final int tsHash = 31 * (int) (fTimestamp ^ (fTimestamp >>> 32));
            return tsHash + (int) (fSize ^ (fSize >>> 32));
        }

        @Override
        public int compareTo(final FileStateKey o) {
            final int tsCompare = ((Long) fTimestamp).compareTo(o.fTimestamp);
            return tsCompare != 0 ? tsCompare : ((Long) fSize).compareTo(o.fSize);
        }

    }
}
