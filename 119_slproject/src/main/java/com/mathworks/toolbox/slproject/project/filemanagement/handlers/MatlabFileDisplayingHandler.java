/*
 * Brings a file's editor to the front, opening one through MatlabEditorApplication when none is
 * open. accept returns true for every file, so this handler applies whenever it is consulted.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.handlers;

import com.mathworks.mde.editor.MatlabEditorApplication;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.FileManagerActionListener;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.WarningListener;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.io.File;
import java.util.Collection;

public class MatlabFileDisplayingHandler implements FileDisplayingHandler
{
    @Override
    public boolean accept(File file)
    {
        return true;
    }

    @Override
    public void handle(File file,
                       Collection<WarningListener> warningListeners,
                       Collection<FileManagerActionListener> actionListeners) throws ProjectException
    {
        FileStorageLocation location = new FileStorageLocation(file);
        // Reuses an editor already open at the location rather than opening a second one for the
        // same file.
        if(MatlabEditorApplication.getInstance().isEditorOpen(location))
        {
            MatlabEditorApplication.getInstance().getEditor(location).bringToFront();
        }
        else
        {
            // No editor is open, so openEditor creates one and it is raised at once.
            MatlabEditorApplication.getInstance().openEditor(file).bringToFront();
        }
    }
}
