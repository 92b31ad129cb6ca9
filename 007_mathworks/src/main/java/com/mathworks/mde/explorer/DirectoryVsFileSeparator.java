package com.mathworks.mde.explorer;

import com.mathworks.matlab.api.explorer.FileSystemEntry;

import java.util.Comparator;

/** Sorts folders before files, whatever the column the table is sorted by. */
class DirectoryVsFileSeparator implements Comparator<FileSystemEntry> {
    public int compare(FileSystemEntry a, FileSystemEntry b) {
        return Boolean.compare(!a.isFolder(), !b.isFolder());
    }
}
