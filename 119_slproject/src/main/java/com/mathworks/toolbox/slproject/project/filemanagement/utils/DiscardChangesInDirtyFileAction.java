/*
 * Builds the Discard Changes action, which drops unsaved edits by passing each file to the first
 * handler in a fixed list that accepts it.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.utils;

import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiUnsavedChangesDiscardingHandlerProvider;
import com.mathworks.toolbox.slproject.project.filemanagement.handlers.FileHandler;
import com.mathworks.toolbox.slproject.project.filemanagement.handlers.LiveEditorUnsavedChangesDiscardHandler;
import com.mathworks.toolbox.slproject.project.filemanagement.handlers.MatlabUnsavedChangesDiscardingHandler;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Class for the Discard Changes action
 */
public class DiscardChangesInDirtyFileAction extends AbstractFileManagementAction<FileHandler>
{
    public DiscardChangesInDirtyFileAction()
    {
        super(getUnsavedChangesDiscardingHandlers());
    }

    private static Collection<FileHandler> getUnsavedChangesDiscardingHandlers()
    {
        Collection<FileHandler> availableFileHandlers = new ArrayList<FileHandler>();

        // Order sets precedence: MATLAB first, then Live Editor, and OSGi-provided handlers only
        // see files that neither built-in handler accepted.
        availableFileHandlers.add(new MatlabUnsavedChangesDiscardingHandler());
        availableFileHandlers.add(new LiveEditorUnsavedChangesDiscardHandler());
        availableFileHandlers.addAll(OsgiUnsavedChangesDiscardingHandlerProvider.getInstance().provide());

        return availableFileHandlers;
    }
}
