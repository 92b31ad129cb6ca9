package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.matlab.api.explorer.FileSystemEntry;

import java.util.ArrayList;
import java.util.List;

/** The entries dragged or copied out of a file view. */
public class TransferFileGroup {
    private final List<FileSystemEntry> fFiles;

    public TransferFileGroup(List<FileSystemEntry> files) {
        fFiles = new ArrayList<FileSystemEntry>(files);
    }

    public List<FileSystemEntry> getFiles() {
        return new ArrayList<FileSystemEntry>(fFiles);
    }
}
