package com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.AsyncReceiver;

import java.io.File;
import java.io.IOException;

/**
 * An object that can be used to manage the receiving of a {@link File} to an {@link AsyncReceiver} stage.
 */
public interface FileReceiver
{
    /**
     * Receive a {@link File} to a specified stage.
     *
     * @param file     {@link File} to be received
     * @param receiver endpoint for {@link FileSystemEntry} creation
     * @throws IOException if receiving fails
     */
    public void receive(final File file, final AsyncReceiver<FileSystemEntry> receiver) throws IOException;
}
