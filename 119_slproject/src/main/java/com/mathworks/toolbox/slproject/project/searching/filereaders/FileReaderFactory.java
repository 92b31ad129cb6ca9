/*
 * Supplies a Reader over a file's searchable text, plus the file extensions each implementation
 * handles.
 */
package com.mathworks.toolbox.slproject.project.searching.filereaders;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Collection;

public interface FileReaderFactory {
    Reader createReader(File file) throws IOException;
    Collection<String> getExtensions();
}
