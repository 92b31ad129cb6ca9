package com.mathworks.toolbox.shared.computils.searching.searchers.text.filehandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;

/**
 * An object to add the text contents of a file to a given Lucene IndexWriter.
 *
 * Used as the successor of a ZipFileIndexAdder for files that are not ZIP files.
 */

public class BaseTextFileIndexAdder extends FileIndexAdder {

    public BaseTextFileIndexAdder(final IndexWriter indexWriter) {
        super(indexWriter);
    }

    /**
     * Add the text contents of a file to the Lucene IndexWriter
     *
     * @param file - The text file desired 
     * 
     * @throws IOException 
     */ 
    @Override
    public void add(final File file) throws IOException {
        //Returns a new file input stream for reading bytes from this file instance.
        try (FileInputStream fileIn = new FileInputStream(file)) {
            // createDocument must be called with the same file whose text is streamed below.
            final String path = file.getPath();
            Document document = this.createDocument(file);
            //Create a new field with Reader value in text string
            document.add(new TextField("contents", new BufferedReader(
                    new InputStreamReader(fileIn, "UTF-8"))));
            // The contents field reads from fileIn while the document is indexed, so this call
            // must stay inside the try block that closes the stream. The text is decoded as UTF-8,
            // and malformed bytes are replaced rather than rejected.
            addDocumentToIndex(document, path);
        }

    }

}
