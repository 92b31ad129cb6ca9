package com.mathworks.mlwidgets.explorer.model.vfs;

import com.mathworks.matlab.api.explorer.AutoMounter;
import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.util.Predicate;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The file system a file browser shows: the base one, where an entry that an auto-mounter takes
 * (such as an archive) lists as the folder of the file system it mounts.
 */
public class VirtualFileSystem implements FileSystem {
    private final FileSystem fBase;
    private final List<AutoMounter> fMounters = new CopyOnWriteArrayList<AutoMounter>();

    public VirtualFileSystem(FileSystem base) {
        fBase = base;
    }

    public void addAutoMounter(AutoMounter mounter) {
        fMounters.add(mounter);
    }

    public void removeAutoMounter(AutoMounter mounter) {
        fMounters.remove(mounter);
    }

    /** The file system that lists the location: a mounted one if an entry on its way is mounted. */
    private FileSystem systemFor(FileLocation location) throws IOException {
        if (fMounters.isEmpty()) {
            return fBase;
        }
        FileLocation current = location;
        while (!fBase.exists(current)) {
            FileLocation parent = current.getParent();
            if (parent == null || parent.equals(current)) {
                return fBase;
            }
            current = parent;
        }
        FileSystemEntry entry = fBase.getEntry(current);
        if (!entry.isFolder()) {
            for (AutoMounter mounter : fMounters) {
                if (mounter.isApplicable(entry)) {
                    return mounter.mount(entry);
                }
            }
        }
        return fBase;
    }

    public FileSystemEntry getEntry(FileLocation location) throws IOException {
        return fBase.getEntry(location);
    }

    public InputStream getInputStream(FileLocation location) throws IOException {
        return fBase.getInputStream(location);
    }

    public boolean exists(FileLocation location) {
        return fBase.exists(location);
    }

    public FileSystemEntry followShortcutOrLink(FileSystemEntry entry) throws IOException {
        return fBase.followShortcutOrLink(entry);
    }

    public FileList getList(FileLocation location) throws IOException {
        return systemFor(location).getList(location);
    }

    public FileList search(FileLocation location, SearchCriteria criteria, Predicate<FileSystemEntry> filter)
            throws IOException {
        return systemFor(location).search(location, criteria, filter);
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
