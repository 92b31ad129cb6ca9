package com.mathworks.widgets.datamodel;

import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.widgets.text.DocumentUtils;
import com.mathworks.widgets.text.EditorLanguageUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * A text file an editor's document is loaded from and saved to. The text is read with its line
 * breaks made plain newlines, and written back with the line ending style it was read with.
 */
public class TextFileBackingStore extends AbstractBackingStore<Document> {
    private final FileStorageLocation fStorageLocation;
    private final Charset fCharset;
    private long fTimestamp;
    private long fSize;

    public TextFileBackingStore(File file) {
        this(file, Charset.defaultCharset());
    }

    public TextFileBackingStore(File file, Charset charset) {
        fStorageLocation = new FileStorageLocation(file);
        fCharset = charset;
        sync();
    }

    /**
     * Reads all the text into the document (replacing its text), with every line break a newline,
     * and records the line ending style of the text in the document.
     */
    public static void readIntoDocument(Reader reader, Document document) throws IOException, BadLocationException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        int n;
        while ((n = reader.read(buffer)) >= 0) {
            text.append(buffer, 0, n);
        }
        String raw = text.toString();
        String style = raw.contains("\r\n") ? "\r\n" : raw.indexOf('\r') >= 0 ? "\r" : raw.indexOf('\n') >= 0 ? "\n" : null;
        document.remove(0, document.getLength());
        document.insertString(0, raw.replace("\r\n", "\n").replace('\r', '\n'), null);
        if (style != null) {
            DocumentUtils.setLineEndingStyle(document, style);
        }
    }

    public File getFile() {
        return fStorageLocation.getFile();
    }

    @Override
    public StorageLocation getStorageLocation() {
        return fStorageLocation;
    }

    @Override
    public boolean isPersistenceLocationSet() {
        return true;
    }

    /** A file that does not exist yet is not read-only. */
    @Override
    public boolean isReadOnly() {
        return getFile().exists() && !getFile().canWrite();
    }

    @Override
    public String getPreferredContentType(String defaultType) {
        String type = EditorLanguageUtils.getMimeTypeFromFilename(getFile().getName());
        return EditorLanguageUtils.PLAIN_MIME_TYPE.equals(type) ? defaultType : type;
    }

    @Override
    public boolean isOutOfSync() {
        return getFile().lastModified() != fTimestamp || getFile().length() != fSize;
    }

    @Override
    public void sync() {
        fTimestamp = getFile().lastModified();
        fSize = getFile().length();
    }

    @Override
    protected void doLoad(Document document) throws Exception {
        try (Reader reader = new InputStreamReader(new FileInputStream(getFile()), fCharset)) {
            readIntoDocument(reader, document);
        }
        sync();
    }

    @Override
    protected boolean doNegotiateSave(Document document, Component parentComponent) throws Exception {
        return doSave(document);
    }

    @Override
    protected boolean doSave(Document document) throws Exception {
        String text = document.getText(0, document.getLength()).replace("\n", DocumentUtils.getLineEndingStyle(document));
        try (Writer writer = Files.newBufferedWriter(getFile().toPath(), fCharset)) {
            writer.write(text);
        }
        sync();
        return true;
    }

    @Override
    protected boolean doNegotiateSaveAs(Document document, Component parentComponent) throws Exception {
        return false;
    }

    @Override
    protected BackupResult doNegotiateBackup(Document document, Component parentComponent) throws Exception {
        return BackupResult.CANCELED;
    }
}
