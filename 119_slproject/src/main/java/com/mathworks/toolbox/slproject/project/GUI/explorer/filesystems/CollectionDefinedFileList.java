package com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.AbstractFileList;
import com.mathworks.toolbox.shared.computils.file.FileTree;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.util.AsyncReceiver;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * A {@link FileList} made up of a list of Files provided by a {@link FileReceiver}
 */
public abstract class CollectionDefinedFileList extends AbstractFileList
{
    private final FileLocation fLocation;
    private final FileReceiver fFileReceiver;

    /**
     * Create an instance.
     * Generate the file list using the given receiver.
     *
     * @param rootLocation  root location for this filelist
     * @param fileSystem    file system for this filelist
     * @throws IOException if creation fails
     */
    public CollectionDefinedFileList(final FileLocation rootLocation, final AbstractProjectFileSystem fileSystem) throws IOException
    {
        // Uses a receiver generated from the file system's current search filter and folder
        // setting.
        this(rootLocation, fileSystem, fileSystem.generate());
    }

    /**
     * Create an instance.
     * Generate the file list using the given receiver.
     *
     * @param rootLocation  root location for this filelist
     * @param fileSystem    file system for this filelist
     * @param fileReceiver file receiver for this filelist
     * @throws IOException if creation fails
     */
    public CollectionDefinedFileList(final FileLocation rootLocation, final FileSystem fileSystem, final FileReceiver fileReceiver) throws IOException
    {
        super(fileSystem, rootLocation);

        fLocation = rootLocation;
        fFileReceiver = fileReceiver;
    }

    /**
     * @return a map of (parentFile, Set<Child>) to describe the sum result of the query.
     * @throws IOException if map generation fails
     */
    public abstract FileTree getFileChildMap() throws IOException;

    @Override
    public void readFilesAndFolders(final AsyncReceiver<FileSystemEntry> entryReceiver) throws IOException
    {
        final File locationFile = FileUtil.createCaseInsensitiveFile(fLocation.toFile());

        // The subclass's tree is requested again on every read.
        final Collection<File> filesAndFolders = getFileChildMap().getChildren(locationFile);
        for(final File file : filesAndFolders){
            // An IOException for a single file skips that file, so one bad entry does not stop the
            // listing.
            try{
                fFileReceiver.receive(file, entryReceiver);
            } catch(final IOException e) {
                // ignore and continue
            }
        }

        // Always reached once the loop ends. An IOException from getFileChildMap propagates before
        // this, and finished() is then not called.
        entryReceiver.finished();
    }  

    public boolean isSuitableForPollingNotifications()
    {
        return false;
    }
}
