/*
 * Produces readers for plain-text file types by opening the file directly with FileReader, which
 * decodes with the platform default charset.
 */
package com.mathworks.toolbox.slproject.project.searching.filereaders;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class TextFileReaderFactory implements FileReaderFactory {

    /**
     * Extensions are stored without a leading dot, and the read-only view is handed to every
     * caller of getExtensions.
     */
    private final Collection<String> fExtensionList = Collections.unmodifiableCollection(Arrays.asList(
        "m",
        "txt",
        "c",
        "cpp",
        "h",
        "hpp",
        "req",
        "ssc",
        "rtw",
        "tlc",
        "tmf",
        "mk"));

    @Override
    public Reader createReader(File file) throws IOException {
        // Throws FileNotFoundException, an IOException, if the file cannot be opened, and the
        // caller owns and must close the returned reader.
        return new FileReader(file);
    }

    @Override
    public Collection<String> getExtensions() {
        return fExtensionList;
    }
}
