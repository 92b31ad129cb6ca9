/*
 * An artifact that wraps a single file. The file is both its location and its data, so equality,
 * hashing and order follow File, and its name is the file's last path element.
 */
package com.mathworks.toolbox.coder.functionbrowser;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;

import java.io.File;

import javax.swing.Icon;

public final class FileArtifact extends AbstractArtifact<File> {

    private final File fFile;

    public FileArtifact(File file) {
        fFile = file;
    }

    @Override
    public File getFile() {
        return fFile;
    }

    @Override
    public File getData() {
        return fFile;
    }

    @Override
    public String getName() {
        return fFile.getName();
    }

    @Override
    public Icon loadIcon() {
        // The icon comes from the explorer file system utilities for the file's location, using
        // the real file system and the extension registry.
        return UiFileSystemUtils.getIconEvenIfNonExistent(RealFileSystem.getInstance(),
                                                          new FileLocation(fFile),
                                                          ExplorerExtensionRegistry.getInstance());
   }

}
