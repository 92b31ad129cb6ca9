/*
 * Saving handler that calls negotiateSave on the MATLAB editor open for a file; handle does this
 * synchronously on the caller's thread.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.handlers;

import com.mathworks.mde.editor.MatlabEditorApplication;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.FileManagerActionListener;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.WarningListener;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.io.File;
import java.util.Collection;

public class MatlabChangesSavingHandler implements FileSavingHandler
{
    @Override
    public boolean accept(File aFile)
    {
        // An existing file is accepted only when it is writable and open in an editor; a file that
        // does not exist is always accepted, and handle then does nothing for it unless an editor
        // is open at that location.
        if (aFile.exists())
        {
            FileStorageLocation location = new FileStorageLocation(aFile);
            return aFile.canWrite() && (MatlabEditorApplication.getInstance().isEditorOpen(location));
        }
        return true;
    }

    @Override
    public void handle(File aFile, Collection<WarningListener> aWarningListeners, Collection<FileManagerActionListener> aActionListeners) throws ProjectException
    {
        FileStorageLocation location = new FileStorageLocation(aFile);
        if (MatlabEditorApplication.getInstance().isEditorOpen(location))
        {
            MatlabEditorApplication.getInstance().getEditor(location).negotiateSave();
        }
    }
}
