/*
 * Pairs a command string with the files it affects; the files are copied into a set at
 * construction and handed out only as a read-only view.
 */
package com.mathworks.toolbox.slproject.project.filemanagement;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class FileManagementWarningContainer {
    private final String fCommand;
    private final Collection<File> fAffectedModels;

    public FileManagementWarningContainer(final String commandToText,
                                          final Collection<File> modelsAffectedBySnapshotting) {
        fCommand = commandToText;
        // A null collection throws here, and duplicate files collapse to one entry.
        fAffectedModels = new HashSet<File>(modelsAffectedBySnapshotting);
    }

    public String getCommand() {
        return fCommand;
    }

    public Collection<File> getAffectedModels() {
        return Collections.unmodifiableCollection(fAffectedModels);
    }
}
