/*
 * Declares what a provider must offer: a file list under a root location within a project file
 * system, an entry for an absent file, and start and stop hooks.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.switchable;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;

import java.io.IOException;

public interface FileListProvider {
    FileList provideFileList(final FileLocation rootLocation, AbstractProjectFileSystem projectFileSystem) throws IOException;
    FileSystemEntry makeMissingFileEntry(final FileLocation fileLocation, AbstractProjectFileSystem projectFileSystem);
    void start();
    void stop();
}
