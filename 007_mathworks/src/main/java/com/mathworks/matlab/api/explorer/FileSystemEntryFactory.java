package com.mathworks.matlab.api.explorer;

import com.mathworks.cfbutils.StatEntry;
import com.mathworks.util.NativeJava;

import org.jetbrains.annotations.NotNull;

/**
 * 
 * This class is a factory that creates {@link FileSystemEntry} objects. In most cases, implementers of {@link FileSystem} will not use this class directly; instead, {@link FileSystem} provides methods which delegate to these functions.
 */
public final class FileSystemEntryFactory {

    /**
     * Only static factory methods are offered, so the class is never instantiated.
     */
    private FileSystemEntryFactory() {}

    /**
     * Use this method to create expandable FileSystemEntry for Virtual FileSystem top level in Zip file.
     * @param entry {@link FileSystemEntry} which represents the zip file top level.
     * @param virtualLocation {@link FileLocation} represents the zip file top level.
     * @param virtualFileSystem {@link FileSystem} represents a Virtual FileSystem (i.e.{@link com.mathworks.cfbutils.FileSystems#VIRTUAL_FILE_SYSTEM} for a Zip file top level.
     * @return a {@link FileSystemEntry} configured with the given data.
     */
    public static FileSystemEntry createExpandableZipFileSystemEntry(@NotNull FileSystemEntry entry, @NotNull FileLocation virtualLocation, @NotNull FileSystem virtualFileSystem) {
        // The wrapped entry is built first and then marked expandable, so the caller gets the same
        // object that setExpandable changed.
        FileSystemEntry fileSystemEntry = createVirtualWrappedFileSystemEntry(entry, virtualLocation, virtualFileSystem);
        fileSystemEntry.setExpandable();

        return fileSystemEntry;
    }

    /**
     * Use this method to create FileSystemEntry for Virtual FileSystem top level in Zip file.
     * @param entry {@link FileSystemEntry} which represents the zip file top level.
     * @param virtualLocation {@link FileLocation} represents the zip file top level.
     * @param virtualFileSystem {@link FileSystem} represents a Virtual FileSystem (i.e.{@link com.mathworks.cfbutils.FileSystems#VIRTUAL_FILE_SYSTEM} for a Zip file top level.
     * @return a {@link FileSystemEntry} configured with the given data.
     */
    public static FileSystemEntry createVirtualWrappedFileSystemEntry(@NotNull FileSystemEntry entry, @NotNull FileLocation virtualLocation, @NotNull FileSystem virtualFileSystem) {
        // The existing entry is handed to the constructor together with the virtual location and
        // file system it should report.
        return new FileSystemEntry(entry, virtualLocation, virtualFileSystem);
    }

    /**
     * Use this method to create a FileSystemEntry that represents a file or folder inside a Zip file.
     * @param fileSystem {@link FileSystem} for the file. Cannot be null.
     * @param fileLocation {@link FileLocation} for the file. Cannot be null. Absolute locations are preferred for ease of use in other {@link FileSystem} interface methods.
     * @param isTopLevel true if the file is considered to be at the top level for a platform, false otherwise.
     * @param isFolder true if the file is a folder, false otherwise.
     * @param size file size in bytes.
     * @param dateModified date modified in UTC milliseconds.
     * @param permissions file mode bits.
     * @return a {@link FileSystemEntry} configured with the given data.
     */
    public static FileSystemEntry createFileInsideZipFileSystemEntry(@NotNull FileSystem fileSystem, @NotNull FileLocation fileLocation, boolean isTopLevel, boolean isFolder, long size, long dateModified, long permissions) {
        // The final argument is isOsFolder, which is always false here: a folder inside a zip is a
        // folder to browse, not a folder on disk.
        return new FileSystemEntry(fileSystem, fileLocation, isTopLevel, isFolder, size, dateModified, permissions, false);
    }

    /**
     * Use this method to create a FileSystemEntry using the result of calling {@link FileSystemImpl#getEntries}. Note that in most case, {@link NativeJava} should be used only by implementers of {@link FileSystem}.
     * @param fileSystem {@link FileSystem} for the file. Cannot be null.
     * @param fileLocation {@link FileLocation} for the file. Cannot be null.
     * @param fileSystemEntry a {@link NativeJava.StatEntry} produced by the results in getEntries call.
     * @param isTopLevel true if the file is considered to be at the top level for a platform, false otherwise.
     * @return a {@link FileSystemEntry} configured with the given data.
     */
    public static FileSystemEntry createFileSystemEntryUsingNativeOutput(@NotNull FileSystem fileSystem,
                                                                         @NotNull FileLocation fileLocation,
                                                                         @NotNull NativeJava.StatEntry fileSystemEntry,
                                                                         boolean isTopLevel) {

        // The native stat time is in seconds and FileSystemEntry expects milliseconds. For
        // example, 1,700,000,000 s becomes 1,700,000,000,000 ms. The 1000L literal makes the
        // product long even if st_mtime is an int, so large second counts do not overflow int
        // arithmetic. s_isdir is passed as both isFolder and isOsFolder because a directory
        // reported by stat is a real folder on disk.
        return new FileSystemEntry(fileSystem,
                                   fileLocation,
                                   isTopLevel,
                                   fileSystemEntry.s_isdir,
                                   fileSystemEntry.st_size,
                                   fileSystemEntry.st_mtime * 1000L,  // NAT_STAT returns time in seconds
                                   fileSystemEntry.st_mode,
                                   fileSystemEntry.s_isdir);
    }

    /**
     * Use this method to create a FileSystemEntry using the result of calling {@link FileSystemImpl#getEntries}. Note that in most case, {@link StatEntry} should be used only by implementers of {@link FileSystem}.
     * @param fileSystem {@link FileSystem} for the file. Cannot be null.
     * @param fileLocation {@link FileLocation} for the file. Cannot be null.
     * @param fileSystemEntry a {@link StatEntry} produced by the results in getEntries call.
     * @param isTopLevel true if the file is considered to be at the top level for a platform, false otherwise.
     * @return a {@link FileSystemEntry} configured with the given data.
     */
    public static FileSystemEntry createFileSystemEntryUsingNativeOutput(@NotNull FileSystem fileSystem,
                                                                         @NotNull FileLocation fileLocation,
                                                                         @NotNull StatEntry fileSystemEntry,
                                                                         boolean isTopLevel) {

        // This does the same conversion as the NativeJava.StatEntry overload, but for the cfbutils
        // StatEntry type. Keep the two overloads in step so both sources produce identical
        // entries.
        return new FileSystemEntry(fileSystem, fileLocation, isTopLevel, fileSystemEntry.s_isdir, fileSystemEntry.st_size, fileSystemEntry.st_mtime * 1000L,  // NAT_STAT
                                                                                                                                                    // returns
                                                                                                                                                    // time
                                                                                                                                                    // in
                                                                                                                                                    // seconds
                                   fileSystemEntry.st_mode, fileSystemEntry.s_isdir);
    }


    /**
     * Use this method to create a basic FileSystemEntry object. While FileSystemEntry is intended for use by {@link FileSystem} implementations, there are a few situations where it can be useful
     * to create these outside of that class.
     * @param fileSystem {@link FileSystem} for the file. Cannot be null.
     * @param fileLocation {@link FileLocation} for the file. Cannot be null.
     * @param isTopLevel true if the file is considered to be at the top level for a platform, false otherwise.
     * @param isFolder true if the file is a folder, false otherwise.
     * @param size file size in bytes.
     * @param dateModified date modified in UTC milliseconds.
     * @param permissions file mode bits.
     * @param isOsFolder true if the file represents a folder on the file system.
     * @return a {@link FileSystemEntry} configured with the given data.
     */
    public static FileSystemEntry createBasicFileSystemEntry(@NotNull FileSystem fileSystem,
                                                             @NotNull FileLocation fileLocation,
                                                             boolean isTopLevel,
                                                             boolean isFolder,
                                                             long size,
                                                             long dateModified,
                                                             long permissions,
                                                             boolean isOsFolder) {
        // Every argument is passed through unchanged. Units and null rules are whatever the
        // javadoc above states.
        return new FileSystemEntry(fileSystem, fileLocation, isTopLevel, isFolder, size, dateModified, permissions, isOsFolder);
    }
}
