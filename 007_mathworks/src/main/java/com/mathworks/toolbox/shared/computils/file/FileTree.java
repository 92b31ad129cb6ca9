/*
 * Read-only view of a folder hierarchy: its folders and each folder's children.
 */
package com.mathworks.toolbox.shared.computils.file;

import java.io.File;
import java.util.Collection;

public interface FileTree {
    Collection<File> getFolders();
    Collection<File> getChildren(File folder);
}
