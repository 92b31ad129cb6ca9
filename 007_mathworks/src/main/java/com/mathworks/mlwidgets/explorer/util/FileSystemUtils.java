package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Reading files of a file system, and the folders of entries. */
public final class FileSystemUtils {
    private FileSystemUtils() {
    }

    public static String readText(FileSystemEntry entry) throws IOException {
        return readText(entry.getSystem(), entry.getLocation());
    }

    public static String readText(FileSystemEntry entry, String encoding) throws IOException {
        return readText(entry.getSystem(), entry.getLocation(), encoding);
    }

    /** The file's text in the platform's encoding. */
    public static String readText(FileSystem system, FileLocation location) throws IOException {
        return readText(system, location, Charset.defaultCharset().name());
    }

    public static String readText(FileSystem system, FileLocation location, String encoding) throws IOException {
        try (InputStream in = system.getInputStream(location)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), encoding);
        }
    }

    /** The entries as their own file systems hold them (each stands for itself here). */
    public static List<FileSystemEntry> getUnderlyingEntries(List<FileSystemEntry> entries) {
        return new ArrayList<FileSystemEntry>(entries);
    }

    /** The folders holding the entries, each once, in order. */
    public static List<FileLocation> getParents(List<FileSystemEntry> entries) {
        Set<FileLocation> parents = new LinkedHashSet<FileLocation>();
        for (FileSystemEntry entry : entries) {
            FileLocation parent = entry.getLocation().getParent();
            if (parent != null) {
                parents.add(parent);
            }
        }
        return new ArrayList<FileLocation>(parents);
    }

    /** The free space of the disk holding the file, in kilobytes. */
    public static long freeSpaceKb(File file) {
        return file.getUsableSpace() / 1024;
    }
}
