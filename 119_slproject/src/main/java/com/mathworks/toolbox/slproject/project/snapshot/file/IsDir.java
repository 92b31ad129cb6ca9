/*
 * Directory lookup that answers true for every path.
 */
package com.mathworks.toolbox.slproject.project.snapshot.file;

public class IsDir implements DirLookup {
    public boolean isDir(String folder) {
        // StringPathEntry relies on this so that its root entry "" always counts as a folder.
        return true;
    }
}
