/*
 * Keeps a private copy of the selectable files and forwards each selection to every registered
 * listener in the order they were added.
 */
package com.mathworks.toolbox.shared.computils.widgets.fileselection;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class FileSelectionModel {

    public static interface FileSelectionListener {

        void fileSelected(File file);
    }

    private final Collection<FileSelectionListener> fListeners = new ArrayList<FileSelectionListener>();
    private final Collection<File> fSelectableFiles;

    public FileSelectionModel(Collection<File> selectableFiles) {
        // Copied so later changes to the caller's collection leave the offered files unchanged.
        fSelectableFiles = new ArrayList<File>(selectableFiles);
    }

    public Collection<File> getSelectableFiles() {
        return Collections.unmodifiableCollection(fSelectableFiles);
    }

    /**
     * Nothing is checked against the selectable files or stored, so listeners added later miss
     * earlier selections.
     */
    public void select(File fileName) {
        for (FileSelectionListener listener : fListeners) {
            listener.fileSelected(fileName);
        }
    }

    public void addListener(FileSelectionListener listener) {
        fListeners.add(listener);
    }
}
