/*
 * Contract for a folder model: a path can be set and read, a default obtained, a folder created,
 * and space and nearest existing parent queried for a candidate path.
 */
package com.mathworks.wizard.model;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A model for a folder.
 */
public interface Folder {
    void setPath(String path) throws MalformedPathException, FileNotFoundException, FolderAccessException;
    String getPath();
    String getDefaultPath();
    void createFolderForPath(final String path) throws FolderAccessException;
    long getSpaceRequiredForPath(final String bytes);
    long getSpaceAvailableForPath(final String bytes) throws IOException;
    String getExistingParentFolderForPath(final String path);
}
