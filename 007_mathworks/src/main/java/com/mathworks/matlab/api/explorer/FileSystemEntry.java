package com.mathworks.matlab.api.explorer;

import com.mathworks.cfbutils.StatEntry;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/** An entry of a {@link FileSystem}. */
public final class FileSystemEntry {
    /**
     * Everything except fFolder and fHasChanged is fixed at construction. fFolder changes only
     * through setExpandable, which sets it to true.
     */
    private final FileSystem fSystem;
    private final FileLocation fLocation;
    private final long fSize;
    private final long fDateModified;
    private final long fMode;
    private final boolean fReal;
    private final boolean fIsOsFolder;
    private boolean fFolder;
    /**
     * volatile so that a change mark set on one thread is seen by matches on another.
     */
    private volatile boolean fHasChanged;

    /**
     * The package-private full constructor lets isOsFolder differ from isFolder, for an entry
     * shown as a folder without being an OS folder.
     */
    FileSystemEntry(@NotNull FileSystem system,  @NotNull FileLocation location, boolean real, boolean isFolder,
                    long size, long dateModified, long mode, boolean isOsFolder) {
        fReal = real;
        fSystem = system;
        fLocation = location;
        fSize = size;
        fDateModified = dateModified;
        fMode = mode;
        fFolder = isFolder;
        fHasChanged = false;
        fIsOsFolder = isOsFolder;
    }

    /**
     * Constructs an entry stored in the standard file system with the standard
     * meaning of the boolean values; a folder is treated as an OS folder.
     */
    public FileSystemEntry(@NotNull FileSystem system,  @NotNull FileLocation location, boolean real, boolean isFolder,
                           long size, long dateModified, long mode) {
        this(system, location, real, isFolder, size, dateModified, mode, isFolder);
    }

    public FileSystemEntry(@NotNull FileSystem system, @NotNull FileLocation location, StatEntry entry, boolean real) {
        // st_mtime is in seconds, while Date needs milliseconds. For example, 1500 becomes
        // 1500000.
        this(system, location, real, entry.s_isdir, entry.st_size,
                entry.st_mtime * 1000L, entry.st_mode, entry.s_isdir);
    }

    public FileSystemEntry(@NotNull FileSystemEntry original, @NotNull FileLocation newLocation, @NotNull FileSystem fileSystem) {

        // The copy counts as real only if its location is unchanged. A relocated copy is always
        // not real.
        this(fileSystem,newLocation,original.isReal() && newLocation.equals(original.getLocation()),original.isFolder(),original.getSize(),
                original.getDateModified().getTime(),original.getMode(),original.isOSDirectory());
    }

    /** @return the file system to which this entry belongs. */
    public FileSystem getSystem() {
        return fSystem;
    }

    /** @return the file location which this entry encapsulates. */
    public FileLocation getLocation() {
        return fLocation;
    }

    /** @return the non-localized entry name (directory name or file name). */
    public String getName() {
        return fLocation.getName();
    }

    /** @return the non-localized size in bytes. */
    public long getSize() {
        return fSize;
    }

    /** @return the date/time the file or folder was last modified. */
    public Date getDateModified() {
        return new Date(fDateModified);
    }

    public long getMode() {
        return fMode;
    }

    /** @return whether the entry represents a folder. */
    public boolean isFolder() {
        return fFolder;
    }

    /** @return true if and only if this entry actually represents a real file or folder in the file system. */
    public boolean isReal() {
        return fReal;
    }

    @Override
    public String toString() {
        return fLocation.toString();
    }

    @Override
    public int hashCode() {
        return fLocation.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Equality needs both the same location and the same file system. hashCode uses the
        // location alone, which remains consistent with this.
        return o instanceof FileSystemEntry && fLocation.equals(((FileSystemEntry)o).getLocation()) && fSystem.equals(((FileSystemEntry)o).getSystem());
    }

    public void markFileAsChanged(boolean changed) {
        fHasChanged = changed;
    }

    public boolean matches(FileSystemEntry entry) {
        // An entry marked as changed never matches, even when all its metadata is identical.
        if (fHasChanged) {
            return false;
        }
        // The final name check is case-sensitive even where location equality ignores case. A
        // rename that differs only in case therefore does not match.
        return equals(entry) && this.fFolder == entry.isFolder() &&
                this.fSize == entry.getSize() &&
                this.fDateModified == entry.getDateModified().getTime() &&
                this.fMode == entry.getMode() &&
                this.fLocation.getName().equals(entry.getName());
    }

    /**
     * Whether this entry is a folder of the operating system, as opposed to, for example,
     * a zip/jar file that is shown as a folder.
     */
    public boolean isOSDirectory() {
        return fIsOsFolder;
    }
    /**
     * @return true if the entry has a 'zip' or 'jar' extension and is not an OS folder,
     * false otherwise.
     */
    public boolean isZipOrJar() {
        // A real OS folder named "x.zip" is not treated as an archive.
        return getLocation().checkExtension("zip", "jar") &&
                !isOSDirectory();
    }
    void setExpandable() {
        // This can only set the flag. Once marked expandable, the entry reports isFolder true and
        // fails matches against a non-folder.
        fFolder = true;
    }
}
