package com.mathworks.mlwidgets.explorer.model.overlayfs;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.util.Predicate;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file system over another: its folders and files are the base's, but the content of a file that
 * the predicate picks (such as one with unsaved changes in the editor) is read from the overlay.
 */
public class OverlayFileSystem implements FileSystem {
    private final FileSystem fBase;
    private final FileSystem fOverlay;
    private final Predicate<FileLocation> fUseOverlay;

    public OverlayFileSystem(FileSystem base, FileSystem overlay, Predicate<FileLocation> useOverlay) {
        fBase = base;
        fOverlay = overlay;
        fUseOverlay = useOverlay;
    }

    public FileSystemEntry getEntry(FileLocation location) throws IOException {
        return fBase.getEntry(location);
    }

    public InputStream getInputStream(FileLocation location) throws IOException {
        return fUseOverlay.accept(location) ? fOverlay.getInputStream(location) : fBase.getInputStream(location);
    }

    public boolean exists(FileLocation location) {
        return fBase.exists(location);
    }

    public FileSystemEntry followShortcutOrLink(FileSystemEntry entry) throws IOException {
        return fBase.followShortcutOrLink(entry);
    }

    public FileList getList(FileLocation location) throws IOException {
        return fBase.getList(location);
    }

    public FileList search(FileLocation location, SearchCriteria criteria, Predicate<FileSystemEntry> filter)
            throws IOException {
        return fBase.search(location, criteria, filter);
    }

    public boolean isReadOnly(FileLocation location) {
        return fBase.isReadOnly(location);
    }

    public FileSystemTransaction createTransaction() throws IOException {
        return fBase.createTransaction();
    }

    public String encodeName(String name) {
        return fBase.encodeName(name);
    }

    public String decodeName(String encodedName) {
        return fBase.decodeName(encodedName);
    }
}
