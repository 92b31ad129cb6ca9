/*
 * Discard action whose handlers are the MATLAB editor discarder followed by the handlers from the
 * OSGi discarding provider, gathered once at construction.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.utils;

import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiUnsavedChangesDiscardingHandlerProvider;
import com.mathworks.toolbox.slproject.project.filemanagment.handlers.FileHandler;
import com.mathworks.toolbox.slproject.project.filemanagment.handlers.MatlabUnsavedChangesDiscardingHandler;

import java.util.ArrayList;
import java.util.Collection;

public class DiscardChangesInDirtyFileAction extends AbstractFileManagementAction
{
    public DiscardChangesInDirtyFileAction()
    {
        super(getUnsavedChangesDiscardingHandlers());
    }

    private static Collection<FileHandler> getUnsavedChangesDiscardingHandlers()
    {
        final Collection<FileHandler> fileHandlers = new ArrayList<FileHandler>();
        // Listed first, so every file open in the MATLAB editor is handled by it and the provided
        // handlers only receive files that have no open editor.
        fileHandlers.add(new MatlabUnsavedChangesDiscardingHandler());
        fileHandlers.addAll(OsgiUnsavedChangesDiscardingHandlerProvider.getInstance().provide());
        return fileHandlers;
    }

}
