/*
 * Holds one changed folder, a source string and the changed paths gathered through add, for
 * delivery to polling change listeners.
 */
package com.mathworks.cfbutils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class  FileSystemPollingChangeNotification {

    /**
     * Keeps paths in add order, including duplicates and null.
     */
    private final List<Path> fListOfChangedFiles = new ArrayList<Path>();
    private final Path fFolderChanged;
    private final String fSourceIdentifier;

    public FileSystemPollingChangeNotification(Path folderChanged, String sourceIdentifier) {
        fFolderChanged = folderChanged;
        fSourceIdentifier = sourceIdentifier;
    }

    public void add(final Path path) {
        fListOfChangedFiles.add(path);
    }

    public Path getFolderChanged() {
        return fFolderChanged;
    }

    /**
     * Read-only view of the live list: callers cannot modify it, but paths added later still
     * appear in it.
     */
    public List<Path> getfListOfChangedFiles() {
        return Collections.unmodifiableList(fListOfChangedFiles);
    }

    public String getSourceIdentifier() {
        return fSourceIdentifier;
    }

}
