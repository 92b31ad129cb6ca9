/*
 * Close action whose handlers are the built-in MATLAB editor closer followed by the handlers from
 * the OSGi closing provider, gathered once at construction.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.utils;

import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiFileClosingHandlerProvider;
import com.mathworks.toolbox.slproject.project.filemanagment.handlers.CloseMatlabFileHandler;
import com.mathworks.toolbox.slproject.project.filemanagment.handlers.FileHandler;

import java.util.ArrayList;
import java.util.Collection;

public class CloseFileAction extends AbstractFileManagementAction
{
    public CloseFileAction()
    {
        super(getFileClosingHandlers());
    }

    private static Collection<FileHandler> getFileClosingHandlers()
    {
        final Collection<FileHandler> fileHandlers = new ArrayList<FileHandler>();
        // Listed first, so any file open in the MATLAB editor is closed by it and the provided
        // handlers only see files it rejects.
        fileHandlers.add(new CloseMatlabFileHandler());
        fileHandlers.addAll(OsgiFileClosingHandlerProvider.getInstance().provide());
        return fileHandlers;
    }
}
