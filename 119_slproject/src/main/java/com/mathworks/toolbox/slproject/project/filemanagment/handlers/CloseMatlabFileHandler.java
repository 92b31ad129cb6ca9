/*
 * Closing handler for files open in the MATLAB editor: accept tests for an open editor on the
 * calling thread, and handle queues the close on the Swing event thread, so handle returns before
 * the close happens.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.handlers;

import com.mathworks.mde.editor.MatlabEditorApplication;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.FileManagerActionListener;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.WarningListener;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.io.File;
import java.util.Collection;

import javax.swing.SwingUtilities;

public class CloseMatlabFileHandler implements FileClosingHandler
{
    @Override
    public boolean accept(final File aFile)
    {
        FileStorageLocation location = new FileStorageLocation(aFile);
        return MatlabEditorApplication.getInstance().isEditorOpen(location);
    }

    @Override
    public void handle(final File aFile, Collection<WarningListener> aWarningListeners, final Collection<FileManagerActionListener> aActionListeners)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                FileStorageLocation location = new FileStorageLocation(aFile);
                // Checked again because the editor may have been closed between accept and the
                // moment the queued task runs, so getEditor is only called for an open location.
                if (MatlabEditorApplication.getInstance().isEditorOpen(location))
                {
                    MatlabEditorApplication.getInstance().getEditor(location).close();
                }
            }
        });
    }
}
