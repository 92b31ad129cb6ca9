package com.mathworks.toolbox.cmlinkutils.util;

import com.mathworks.toolbox.shared.computils.util.Unique;

import java.io.File;

/**
 * A special version of File that has a UUID. This UUID is either the absolute path
 * of the file, or null for folders, which are "different" as long as they're
 * different File Objects.
 */
public class UniqueFile extends File implements Unique {
    /**
     * Boxed so that null can mean unknown; getUUID then asks the file system on every call.
     */
    private final Boolean fIsDir;

    /**
     * Constructor for special class. Pass true if the File is a folder, false if it isn't.
     *
     * @param path  the pathname, which could be the filename or the folder name
     * @param isDir  whether we know directly that the File is a folder
     */
    public UniqueFile(String path, Boolean isDir) {
        super(path);
        fIsDir = isDir;
    }

    /**
     * Constructor for special class. Doesn't require directly knowing whether the
     * File is a folder or not. Note that isDirectory() is invoked in this case.
     *
     * @param path  the pathname, which could be the filename or the folder name
     */
    public UniqueFile(String path) {
        this(path, null);
    }

    @Override
    public String getUUID() {
        // Folders give a null id and files give their absolute path, so two objects for the same
        // file share an id.
        boolean isDir = fIsDir != null ? fIsDir : isDirectory();
        return isDir ? null : getAbsolutePath();
    }
}
