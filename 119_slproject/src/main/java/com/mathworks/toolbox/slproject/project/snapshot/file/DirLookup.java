/*
 * Lets a path entry ask whether a path string names a folder.
 */
package com.mathworks.toolbox.slproject.project.snapshot.file;

public interface DirLookup {
    boolean isDir(String folder);
}
