package com.mathworks.mlwidgets.explorer.model.realfs;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemEntryFactory;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.AbstractFileList;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Predicate;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

/** The folders and files of this machine's disks. */
public final class RealFileSystem implements FileSystem {
    private static final RealFileSystem INSTANCE = new RealFileSystem();

    private RealFileSystem() {
    }

    public static RealFileSystem getInstance() {
        return INSTANCE;
    }

    /**
     * Called when the last file browser closes. This file system keeps no watcher of its own: the
     * views re-read their folders through their RefreshDaemon, so there is nothing to stop.
     */
    public static void stopPassiveMonitoring() {
    }

    /** @return the entry of the location; one that is not real when nothing is there. */
    @Override
    public FileSystemEntry getEntry(FileLocation location) throws IOException {
        File file = location.toFile();
        boolean exists = file.exists();
        return FileSystemEntryFactory.createBasicFileSystemEntry(this, location, exists, file.isDirectory(),
                file.length(), file.lastModified(), mode(file), file.isDirectory());
    }

    private static long mode(File file) {
        return (file.canRead() ? 0400 : 0) | (file.canWrite() ? 0200 : 0) | (file.canExecute() ? 0100 : 0);
    }

    @Override
    public InputStream getInputStream(FileLocation location) throws IOException {
        return new FileInputStream(location.toFile());
    }

    @Override
    public boolean exists(FileLocation location) {
        return location.toFile().exists();
    }

    /** Links are followed by the disk itself, so an entry stands for what it points to. */
    @Override
    public FileSystemEntry followShortcutOrLink(FileSystemEntry entry) throws IOException {
        return entry;
    }

    @Override
    public FileList getList(final FileLocation location) throws IOException {
        return new AbstractFileList(this, location) {
            @Override
            public void readFilesAndFolders(AsyncReceiver<FileSystemEntry> receiver) throws IOException {
                File[] files = location.toFile().listFiles();
                if (files == null) {
                    throw new FileNotFoundException(location.toString());
                }
                Arrays.sort(files);
                for (File file : files) {
                    if (!receiver.receive(getEntry(new FileLocation(location, file.getName())))) {
                        return;
                    }
                }
            }
        };
    }

    /** Lists every entry below the location, at any depth, that the criteria and the filter accept. */
    @Override
    public FileList search(final FileLocation location, final SearchCriteria criteria,
                           final Predicate<FileSystemEntry> filter) throws IOException {
        return new AbstractFileList(this, location) {
            @Override
            public void readFilesAndFolders(AsyncReceiver<FileSystemEntry> receiver) throws IOException {
                searchBelow(location, criteria, filter, receiver);
            }
        };
    }

    private boolean searchBelow(FileLocation location, SearchCriteria criteria, Predicate<FileSystemEntry> filter,
                                AsyncReceiver<FileSystemEntry> receiver) throws IOException {
        File[] files = location.toFile().listFiles();
        if (files == null) {
            return true;
        }
        Arrays.sort(files);
        for (File file : files) {
            FileSystemEntry entry = getEntry(new FileLocation(location, file.getName()));
            if ((criteria == null || criteria.accept(entry)) && (filter == null || filter.accept(entry))
                    && !receiver.receive(entry)) {
                return false;
            }
            if (file.isDirectory() && !searchBelow(entry.getLocation(), criteria, filter, receiver)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isReadOnly(FileLocation location) {
        File file = location.toFile();
        return file.exists() && !file.canWrite();
    }

    @Override
    public FileSystemTransaction createTransaction() throws IOException {
        return new Transaction();
    }

    /** Names on disk are what the user sees. */
    @Override
    public String encodeName(String name) {
        return name;
    }

    @Override
    public String decodeName(String encodedName) {
        return encodedName;
    }

    /** Each change goes straight to the disk; closing has nothing left to write. */
    private final class Transaction implements FileSystemTransaction {
        @Override
        public FileSystem getSystem() {
            return RealFileSystem.this;
        }

        @Override
        public OutputStream getOutputStream(FileLocation location) throws IOException {
            File parent = location.toFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            return new FileOutputStream(location.toFile());
        }

        @Override
        public void setPermissions(FileLocation location, long permissions) throws IOException {
            File file = location.toFile();
            file.setReadable((permissions & 0400) != 0);
            file.setWritable((permissions & 0200) != 0);
            file.setExecutable((permissions & 0100) != 0);
        }

        @Override
        public void createDirectory(FileLocation location) throws IOException {
            File file = location.toFile();
            if (!file.exists() && !file.mkdirs()) {
                throw new IOException("Cannot create folder " + location);
            }
        }

        @Override
        public void delete(FileLocation path, boolean recursive) throws IOException {
            File file = path.toFile();
            if (recursive && file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        delete(new FileLocation(child), true);
                    }
                }
            }
            if (file.exists() && !file.delete()) {
                throw new IOException("Cannot delete " + path);
            }
        }

        /** Deletes each location the safety check accepts; names the ones that failed in a dialog; then tells the receiver it has finished. */
        @Override
        public void delete(Component parent, List<FileLocation> paths, boolean recursive,
                           Predicate<FileSystemEntry> safetyCheck, AsyncReceiver<FileLocation> postDeletion)
                throws IOException {
            List<FileLocation> failed = new ArrayList<FileLocation>();
            for (FileLocation path : paths) {
                if (safetyCheck != null && !safetyCheck.accept(getEntry(path))) {
                    continue;
                }
                try {
                    delete(path, recursive);
                    if (postDeletion != null) {
                        postDeletion.receive(path);
                    }
                } catch (IOException x) {
                    failed.add(path);
                }
            }
            if (!failed.isEmpty() && parent != null) {
                JOptionPane.showMessageDialog(parent, "Cannot delete: " + failed, "Delete",
                        JOptionPane.ERROR_MESSAGE);
            }
            if (postDeletion != null) {
                postDeletion.finished();
            }
        }

        @Override
        public void move(FileLocation src, FileLocation dest) throws IOException {
            Files.move(src.toFile().toPath(), dest.toFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        @Override
        public void copy(FileLocation src, FileLocation dest) throws IOException {
            File from = src.toFile();
            if (from.isDirectory()) {
                createDirectory(dest);
                File[] children = from.listFiles();
                if (children != null) {
                    for (File child : children) {
                        copy(new FileLocation(child), new FileLocation(dest, child.getName()));
                    }
                }
            } else {
                Files.copy(from.toPath(), dest.toFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }

        @Override
        public void close() throws IOException {
        }

        @Override
        public boolean setLastModified(FileLocation location, Long value) {
            return value != null && location.toFile().setLastModified(value);
        }
    }
}
