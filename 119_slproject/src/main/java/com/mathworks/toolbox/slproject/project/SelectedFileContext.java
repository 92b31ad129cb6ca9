/*
 * Holds the current file selection in a copy-on-write list. setFiles replaces the contents by
 * clear followed by addAll, and getFiles returns a separate ArrayList copy.
 */
package com.mathworks.toolbox.slproject.project;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A data transfer object for the file selection.
 */
public class SelectedFileContext {
    private final Collection<File> fFiles = new CopyOnWriteArrayList<>();

    public Collection<File> getFiles() {
        return new ArrayList<>(fFiles);
    }

    public void setFiles(Collection<File> files) {
        fFiles.clear();
        fFiles.addAll(files);
    }
}
