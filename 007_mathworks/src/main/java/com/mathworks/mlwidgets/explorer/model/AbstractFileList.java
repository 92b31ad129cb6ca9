package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.AsyncReceiver;

import java.io.IOException;

/** A {@link FileList} of one location; subclasses say how its entries are read. */
public abstract class AbstractFileList implements FileList {
    private final FileSystem fFileSystem;
    private final FileLocation fLocation;

    protected AbstractFileList(FileSystem fileSystem, FileLocation location) throws IOException {
        fFileSystem = fileSystem;
        fLocation = location;
    }

    private final java.util.concurrent.atomic.AtomicBoolean fClosed = new java.util.concurrent.atomic.AtomicBoolean();

    /** Set once the list is closed; a reading in progress stops at it. */
    protected java.util.concurrent.atomic.AtomicBoolean getClosedFlag() {
        return fClosed;
    }

    @Override
    public FileSystem getFileSystem() {
        return fFileSystem;
    }

    @Override
    public FileLocation getLocation() {
        return fLocation;
    }

    /** Empty when reading sends no entry; reading stops at the first one. */
    @Override
    public boolean isEmpty() throws IOException {
        final boolean[] found = {false};
        readFilesAndFolders(new AsyncReceiver<FileSystemEntry>() {
            @Override
            public boolean receive(FileSystemEntry entry) {
                found[0] = true;
                return false;
            }
        });
        return !found[0];
    }
}
