/*
 * Builds an in-memory Lucene index of file contents. The constructor creates a RAMDirectory and an
 * IndexWriter using a StandardAnalyzer, and add walks a path, indexing each regular file found.
 * Each file is first tried as a ZIP archive and is indexed as plain UTF-8 text if it is not one.
 * getIndexDirectory exposes the directory so a reader, such as TextFileSearch, can search it; the
 * writer commits its documents when close is called.
 */
package com.mathworks.toolbox.shared.computils.searching.searchers.text;

import com.mathworks.toolbox.shared.computils.searching.searchers.text.filehandler.BaseTextFileIndexAdder;
import com.mathworks.toolbox.shared.computils.searching.searchers.text.filehandler.ZipFileIndexAdder;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;

/**
 * An object providing an index of text files
 */

public class TextFileIndex {

    private final Directory fDirectory;

    private final IndexWriter fIndexWriter;

    public TextFileIndex() throws IOException {
        this(IndexWriterConfig.OpenMode.CREATE);
    }

    public TextFileIndex(IndexWriterConfig.OpenMode openMode) throws IOException {
        fDirectory = new RAMDirectory();

        IndexWriterConfig writerConfig = new IndexWriterConfig(TextSearchConstants.VERSION, new StandardAnalyzer(TextSearchConstants.VERSION));
        writerConfig.setOpenMode(openMode);
        fIndexWriter = new IndexWriter(fDirectory, writerConfig);
    }

    public Directory getIndexDirectory() {
        return fDirectory;
    }

    public void add(File file) throws IOException {
        if (file.isDirectory()) {
            // listFiles returns null if the directory cannot be read, and that case is skipped.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(child);
                }
            }
        } else {
            // The ZIP adder handles archives and passes any file that raises a ZipException on to
            // the plain text adder.
            ZipFileIndexAdder fileIndexAdder =
                    new ZipFileIndexAdder(fIndexWriter, new BaseTextFileIndexAdder(fIndexWriter));
            fileIndexAdder.add(file);
        }
    }

    public void close() throws IOException {
        fIndexWriter.close();
    }

}
