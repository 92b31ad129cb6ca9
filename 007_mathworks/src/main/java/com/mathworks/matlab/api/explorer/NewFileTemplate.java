package com.mathworks.matlab.api.explorer;

import java.io.IOException;
import java.io.Writer;

/** A kind of file that "New File" creates. */
public interface NewFileTemplate {

    String getName();

    String getDefaultFileName(FileSystem targetFileSystem, FileLocation targetLocation);

    void writeDefaultContent(FileSystemTransaction transaction, FileLocation location) throws IOException;

    void writeDefaultContent(Writer writer, FileLocation location) throws IOException;
}
