package com.mathworks.util;

import java.io.File;

/**
 * Stand-in for the host's file-system listener: told of the files that were created, changed,
 * deleted or moved. Called members only.
 */
public interface FileSystemListener {
    void fileCreated(File file);

    void fileChanged(File file);

    void fileDeleted(File file);

    void fileMoved(File fromFile, File toFile);
}
