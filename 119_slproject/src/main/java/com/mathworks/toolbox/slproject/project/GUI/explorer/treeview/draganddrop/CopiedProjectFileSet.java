/*
 * Holds a project root folder and a collection of dragged files together as one value, so a drag
 * carries the files along with the project they came from.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop;

import java.io.File;
import java.util.Collection;

public class CopiedProjectFileSet {
    private final File fProjectRoot;
    private final Collection<File> fProjectFiles;

    public CopiedProjectFileSet(File root, Collection<File> files) {
        fProjectRoot = root;
        fProjectFiles = files;
    }

    public File getProjectRoot() {
        return fProjectRoot;
    }

    public Collection<File> getFiles() {
        return fProjectFiles;
    }
}
