/*
 * Asks the editor open on a file to negotiate a save of its changes, as a saving handler.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.handlers;

import com.mathworks.mde.editor.MatlabEditorApplication;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.FileManagerActionListener;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.WarningListener;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.io.File;
import java.util.Collection;

public class MatlabChangesSavingHandler implements FileSavingHandler
{
    @Override
    public boolean accept(File file)
    {
        // An existing file is accepted only if it is writable and an editor has it open. A file
        // that does not exist is accepted outright, and handle then does nothing unless an editor
        // is open at its location.
        if(file.exists())
        {
            FileStorageLocation location = new FileStorageLocation(file);
            return file.canWrite() && MatlabEditorApplication.getInstance().isEditorOpen(location);
        }
        return true;
    }

    @Override
    public void handle(File file,
                       Collection<WarningListener> warningListeners,
                       Collection<FileManagerActionListener> actionListeners) throws ProjectException
    {
        FileStorageLocation location = new FileStorageLocation(file);
        // Checks the open state again, since accept can return true for a missing file with no
        // editor; getEditor is only reached when an editor is open.
        if(MatlabEditorApplication.getInstance().isEditorOpen(location))
        {
            MatlabEditorApplication.getInstance().getEditor(location).negotiateSave();
        }
    }
}
