/*
 * Builds the action that saves a dirty file's contents, passing each file to the first handler in
 * a fixed list that accepts it.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.utils;

import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiFileSavingHandlerProvider;
import com.mathworks.toolbox.slproject.project.filemanagement.handlers.FileHandler;
import com.mathworks.toolbox.slproject.project.filemanagement.handlers.LiveEditorChangesSavingHandler;
import com.mathworks.toolbox.slproject.project.filemanagement.handlers.MatlabChangesSavingHandler;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The Commons action for saving a File's contents
 */
public class SaveDirtyFileAction extends AbstractFileManagementAction<FileHandler>
{
    public SaveDirtyFileAction()
    {
        super(getChangesSavingHandlers());
    }

    private static Collection<FileHandler> getChangesSavingHandlers()
    {
        Collection<FileHandler> availableFileHandlers = new ArrayList<FileHandler>();

        // Unlike the discard action, the MATLAB handler is last here, so Live Editor and
        // OSGi-provided handlers claim a file first and MATLAB only sees files they all declined.
        availableFileHandlers.add(new LiveEditorChangesSavingHandler());
        availableFileHandlers.addAll(OsgiFileSavingHandlerProvider.getInstance().provide());
        availableFileHandlers.add(new MatlabChangesSavingHandler());

        return availableFileHandlers;
    }
}
