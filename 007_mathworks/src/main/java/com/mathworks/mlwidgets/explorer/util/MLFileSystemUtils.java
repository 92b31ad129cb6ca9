package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.ValidityWithHelp;

import java.util.Locale;

/** File browser helpers that follow the program's own rules for names and types. */
public final class MLFileSystemUtils {
    private MLFileSystemUtils() {
    }

    /** "Folder" for a folder, else the upper-case extension followed by "File" (e.g. "TXT File"). */
    public static String getDefaultTypeName(FileSystemEntry entry) {
        if (entry.isFolder()) {
            return ExplorerResources.getString("info.folder.type");
        }
        String extension = entry.getLocation().getExtension();
        return ExplorerResources.getString("info.file.type",
                extension == null ? "" : extension.toUpperCase(Locale.ENGLISH)).trim();
    }

    /**
     * Whether the entry may take the new name: an empty name, one with a path separator or a
     * character the disk refuses, "." or "..", or the name of another entry of the folder is
     * invalid; a host code file whose name is no engine identifier gets a warning (it cannot be run).
     */
    public static ValidityWithHelp validateRename(FileSystemEntry entry, String newName) {
        String name = newName.trim();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            return new ValidityWithHelp(Validity.INVALID, ExplorerResources.getString("rename.empty"));
        }
        for (char c : name.toCharArray()) {
            if (c == '/' || c == 0 || (PlatformInfo.isWindows() && (c == '\\' || "<>:\"|?*".indexOf(c) >= 0))) {
                return new ValidityWithHelp(Validity.INVALID, ExplorerResources.getString("rename.character", name, c));
            }
        }
        FileLocation parent = entry.getLocation().getParent();
        if (parent != null && !name.equalsIgnoreCase(entry.getName())
                && entry.getSystem().exists(new FileLocation(parent, name))) {
            return new ValidityWithHelp(Validity.INVALID, ExplorerResources.getString("rename.exists", name));
        }
        if (!entry.isFolder() && name.toLowerCase(Locale.ENGLISH).endsWith(".m")
                && !name.substring(0, name.length() - 2).matches("[A-Za-z][A-Za-z0-9_]{0,62}")) {
            return new ValidityWithHelp(Validity.WARNING, ExplorerResources.getString("rename.identifier", name));
        }
        return new ValidityWithHelp(Validity.VALID);
    }

    /**
     * An entry the engine can read: the entry itself when it is a file on disk, else a copy of
     * its content in a temporary file of the same name.
     */
    public static FileSystemEntry getMatlabAccessibleEntry(FileSystemEntry entry) throws java.io.IOException {
        com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem disk =
                com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem.getInstance();
        if (entry.getSystem() == disk || entry.isFolder()) {
            return entry;
        }
        java.io.File copy = new java.io.File(java.nio.file.Files.createTempDirectory("entry").toFile(), entry.getName());
        try (java.io.InputStream in = entry.getSystem().getInputStream(entry.getLocation())) {
            java.nio.file.Files.copy(in, copy.toPath());
        }
        copy.deleteOnExit();
        copy.getParentFile().deleteOnExit();
        FileSystemEntry accessible = disk.getEntry(new FileLocation(copy));
        COPIES.add(accessible.getLocation());
        return accessible;
    }

    private static final java.util.Set<FileLocation> COPIES =
            java.util.Collections.synchronizedSet(new java.util.HashSet<FileLocation>());

    /** Deletes the copy that getMatlabAccessibleEntry made; an entry on disk stays. */
    public static void releaseMatlabAccessibleEntry(FileSystemEntry entry) {
        if (COPIES.remove(entry.getLocation())) {
            java.io.File copy = entry.getLocation().toFile();
            copy.delete();
            copy.getParentFile().delete();
        }
    }

    /** Deletes every copy that getMatlabAccessibleEntry made. */
    public static void releaseAllMatlabAccessibleEntries() {
        java.util.List<FileLocation> copies;
        synchronized (COPIES) {
            copies = new java.util.ArrayList<FileLocation>(COPIES);
            COPIES.clear();
        }
        for (FileLocation copy : copies) {
            copy.toFile().delete();
            copy.toFile().getParentFile().delete();
        }
    }

    /**
     * The file of the path with each name spelled as the file system has it (where names are
     * case-insensitive, "c:/USERS" gives "C:\Users"); a path that does not exist stays as given.
     */
    public static java.io.File getCaseCorrectFile(String path) {
        java.io.File file = new java.io.File(path == null ? "" : path).getAbsoluteFile();
        try {
            return file.exists() ? file.toPath().toRealPath().toFile() : file;
        } catch (java.io.IOException x) {
            return file;
        }
    }
}
