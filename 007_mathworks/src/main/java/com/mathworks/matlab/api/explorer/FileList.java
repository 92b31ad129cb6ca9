package com.mathworks.matlab.api.explorer;

import com.mathworks.util.AsyncReceiver;

import java.io.IOException;

/** The children of one location of a {@link FileSystem}. */
public interface FileList {

    FileSystem getFileSystem();

    FileLocation getLocation();

    boolean isEmpty() throws IOException;

    /** Sends each entry to the receiver until it returns false. */
    void readFilesAndFolders(AsyncReceiver<FileSystemEntry> receiver) throws IOException;
}
