/*
 * Show action that offers each file to the OSGi-provided displaying handlers first, then to the
 * MATLAB editor displaying handler.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.utils;

import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiFileDisplayingHandlerProvider;
import com.mathworks.toolbox.slproject.project.filemanagment.handlers.FileHandler;
import com.mathworks.toolbox.slproject.project.filemanagment.handlers.MatlabFileDisplayingHandler;

import java.util.ArrayList;
import java.util.Collection;

public class ShowModelAction extends AbstractFileManagementAction
{
    public ShowModelAction()
    {
        super(getFileDisplayingHandlers());
    }

    private static Collection<FileHandler> getFileDisplayingHandlers()
    {
        final Collection<FileHandler> fileHandlers = new ArrayList<FileHandler>();
        fileHandlers.addAll(OsgiFileDisplayingHandlerProvider.getInstance().provide());
        // This handler accepts any file, so it must stay last: every file ends up displayed, and
        // anything appended after it would never run.
        fileHandlers.add(new MatlabFileDisplayingHandler());
        return fileHandlers;
    }

}
