/*
 * Displaying handler that brings a file's MATLAB editor to the front, opening a new editor first
 * when none is open for it.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.handlers;

import com.mathworks.mde.editor.MatlabEditorApplication;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.FileManagerActionListener;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.WarningListener;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.io.File;
import java.util.Collection;

public class MatlabFileDisplayingHandler implements FileDisplayingHandler
{
    @Override
    public boolean accept(File aFile)
    {
        // Accepts every file, so in a handler list it claims any file no earlier handler took, and
        // no handler after it is ever reached.
        return true;
    }

    @Override
    public void handle(File aFile, Collection<WarningListener> aWarningListeners, Collection<FileManagerActionListener> aActionListeners) throws ProjectException
    {
        FileStorageLocation location = new FileStorageLocation(aFile);

        if (MatlabEditorApplication.getInstance().isEditorOpen(location))
        {
            MatlabEditorApplication.getInstance().getEditor(location).bringToFront();
        }
        else
        {
            // The new editor is created from the location's string form, then raised like an
            // existing one.
            MatlabEditorApplication.getInstance().newEditor(location.toString()).bringToFront();
        }
    }
}
