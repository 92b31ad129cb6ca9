/*
 * Orders file entries with folders before files, then by entry point display name from
 * EntryPointNameConverter, which is the file's own name when the file is not an entry point.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.util.Comparator;

public class EntryPointFileComparator implements Comparator<FileSystemEntry> {

    private final EntryPointNameConverter fEntryPointNameConverter;

    public EntryPointFileComparator(ProjectManager projectManager) {

        fEntryPointNameConverter = new EntryPointNameConverter(projectManager);
    }

    public int compare(FileSystemEntry file1, FileSystemEntry file2) {

        if(file1.isFolder() && !file2.isFolder())
            return -1;

        if(!file1.isFolder() && file2.isFolder())
            return 1;

        // Reached only when both entries are folders or both are files; the explorer utility
        // compares the two display names.
        return UiFileSystemUtils.compareFileNamesForDisplay(
            fEntryPointNameConverter.convert(file1), fEntryPointNameConverter.convert(file2));
    }
}
