/*
 * Saves a file that has an open live editor client. accept needs two things: the file must be
 * writable from the editor, and LiveEditorUtils must find a client for it. handle looks the client
 * up again and hands its save to ProjectExecutor, then returns without waiting for the save to
 * finish.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.handlers;

import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.FileManagerActionListener;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.LiveEditorUtils;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.WarningListener;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;
import java.util.Collection;

public class LiveEditorChangesSavingHandler implements FileSavingHandler
{
    @Override
    public boolean accept(File file)
    {
        return canWriteFileFromEditor(file) && LiveEditorUtils.findLiveEditorClientIfAny(file) != null;
    }

    private static boolean canWriteFileFromEditor(File file)
    {
        // An existing file needs write permission itself. A file not yet on disk counts as
        // writable only when its parent exists, is a directory and is writable.
        if(file.exists())
        {
            return file.canWrite();
        }
        else
        {
            // getParentFile returns null for a bare relative name such as new File("a.m"), and the
            // null check then makes the result false.
            File folder = file.getParentFile();
            return folder != null
                   && folder.exists()
                   && folder.isDirectory()
                   && folder.canWrite();
        }
    }

    @Override
    public void handle(File file,
                       Collection<WarningListener> warningListeners,
                       Collection<FileManagerActionListener> actionListeners) throws ProjectException
    {
        LiveEditorClient liveEditor = LiveEditorUtils.findLiveEditorClientIfAny(file);
        // The client may have closed since accept, so a null lookup simply does nothing.
        if(liveEditor != null)
        {
            saveOutOfSwingThread(liveEditor);
        }
    }

    private void saveOutOfSwingThread(final LiveEditorClient client)
    {
        // save runs on a ProjectExecutor thread rather than the caller's, so this method returns
        // before the save completes.
        ProjectExecutor.getInstance().submit(new Runnable()
        {
            @Override
            public void run()
            {
                client.save();
            }
        });
    }
}
