package com.mathworks.toolbox.shared.computils.searching.searchers.text.filehandler;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;

/**
 * An object to add the text contents of a ZIP file to a given Lucene IndexWriter.
 *
 */

public class ZipFileIndexAdder extends FileIndexAdder {

    /**
     * Handles any file that ZipFile rejects as not being a ZIP archive.
     */
    private final FileIndexAdder fSuccessor;

    public ZipFileIndexAdder(final IndexWriter indexWriter, FileIndexAdder successor) {
        super(indexWriter);
        fSuccessor = successor;
    }

    /**
     * Add the text contents of a ZIP file to the Lucene IndexWriter
     *
     * @param file - The ZIP file desired 
     *
     * @throws IOException 
     */
    @Override
    public void add(final File file) throws IOException {

        // A ZipException thrown anywhere in this block sends the whole file to the successor.
        // Other IOExceptions propagate to the caller.
        try (ZipFile zipFile = new ZipFile(file)) {
            try (StringWriter text = new StringWriter()) {
                Enumeration entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    // All entries are concatenated without a separator into one UTF-8 text, giving
                    // a single document per archive.
                    IOUtils.copy(zipFile.getInputStream(entry), text, "UTF-8");
                }
                Document document = createDocument(file);
                // Store.NO makes the text searchable only; it cannot be read back from a hit.
                document.add(new TextField("contents", text.toString(), Field.Store.NO));
                addDocumentToIndex(document, file.getPath());
            }
        } catch (ZipException e) {
            //	If the file is not a zip file, we will treat it as an ordinary
            //	text file and process it.
            fSuccessor.add(file);
        }
    }
}
