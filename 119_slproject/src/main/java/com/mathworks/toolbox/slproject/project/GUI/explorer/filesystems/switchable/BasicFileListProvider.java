package com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.switchable;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;

/**
 * Base provider that supplies a placeholder entry for missing files and no-op start and stop hooks.
 */
public abstract class BasicFileListProvider implements FileListProvider {

    /**
     * Builds a placeholder entry for a file that is not there, with both flags false and all three
     * numeric fields zero.
     */
    public FileSystemEntry makeMissingFileEntry(FileLocation fileLocation, AbstractProjectFileSystem projectFileSystem) {
        return new FileSystemEntry(projectFileSystem, fileLocation, false, false, 0L, 0L, 0L);
    }

    /**
     * Subclasses override start and stop only when they need setup or teardown.
     */
    public void start() {
        // By default do nothing.
    }

    public void stop() {
        // By default do nothing.
    }
}
