/*
 * Builds the action that shows files, giving each file to the first handler that accepts it: the
 * Live Editor handler first, then OSGi-provided handlers, then the MATLAB handler.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.utils;

import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiFileDisplayingHandlerProvider;
import com.mathworks.toolbox.slproject.project.filemanagement.handlers.FileHandler;
import com.mathworks.toolbox.slproject.project.filemanagement.handlers.LiveEditorFileDisplayingHandler;
import com.mathworks.toolbox.slproject.project.filemanagement.handlers.MatlabFileDisplayingHandler;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Extends the raw AbstractFileManagementAction, so the handler type parameter is not checked at
 * compile time.
 */
public class ShowModelAction extends AbstractFileManagementAction
{
    public ShowModelAction()
    {
        super(getFileDisplayingHandlers());
    }

    private static Collection<FileHandler> getFileDisplayingHandlers()
    {
        Collection<FileHandler> availableFileHandlers = new ArrayList<FileHandler>();

        availableFileHandlers.add(new LiveEditorFileDisplayingHandler());
        availableFileHandlers.addAll(OsgiFileDisplayingHandlerProvider.getInstance().provide());
        availableFileHandlers.add(new MatlabFileDisplayingHandler());

        return availableFileHandlers;
    }
}
