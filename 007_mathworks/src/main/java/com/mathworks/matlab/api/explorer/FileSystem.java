package com.mathworks.matlab.api.explorer;

import com.mathworks.util.Predicate;

import java.io.IOException;
import java.io.InputStream;

/** A file system that the file browser lists: real folders, archives, or a project's view. */
public interface FileSystem {

    FileSystemEntry getEntry(FileLocation location) throws IOException;

    InputStream getInputStream(FileLocation location) throws IOException;

    boolean exists(FileLocation location);

    FileSystemEntry followShortcutOrLink(FileSystemEntry entry) throws IOException;

    FileList getList(FileLocation location) throws IOException;

    FileList search(FileLocation location, SearchCriteria criteria, Predicate<FileSystemEntry> filter) throws IOException;

    boolean isReadOnly(FileLocation location);

    FileSystemTransaction createTransaction() throws IOException;

    String encodeName(String name);

    String decodeName(String encodedName);
}
