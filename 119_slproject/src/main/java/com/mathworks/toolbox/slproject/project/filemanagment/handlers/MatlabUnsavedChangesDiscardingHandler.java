/*
 * Discarding handler for files open in the MATLAB editor: accept checks for an open editor, and
 * handle closes it through closeNoPrompt rather than the plain close used by
 * CloseMatlabFileHandler.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.handlers;

import com.mathworks.mde.editor.MatlabEditorApplication;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.FileManagerActionListener;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.WarningListener;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.io.File;
import java.util.Collection;

import javax.swing.SwingUtilities;

public class MatlabUnsavedChangesDiscardingHandler implements UnsavedChangesDiscardingHandler
{
    @Override
    public boolean accept(File aFile)
    {
        FileStorageLocation location = new FileStorageLocation(aFile);
        return MatlabEditorApplication.getInstance().isEditorOpen(location);
    }

    @Override
    public void handle(final File aFile, Collection<WarningListener> aWarningListeners, Collection<FileManagerActionListener> aActionListeners) throws ProjectException
    {
        // The close is queued on the Swing event thread, so handle returns before it happens, and
        // the task re-checks that the editor is still open before closing it.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                FileStorageLocation location = new FileStorageLocation(aFile);
                if (MatlabEditorApplication.getInstance().isEditorOpen(location))
                {
                    MatlabEditorApplication.getInstance().getEditor(location).closeNoPrompt();
                }
            }
        });
    }
}
