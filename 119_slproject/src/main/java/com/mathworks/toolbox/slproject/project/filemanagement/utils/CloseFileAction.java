/*
 * Builds the Close File action from an ordered handler list; the inherited performAction closes
 * each file with the first handler in that list that accepts it.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.utils;

import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiFileClosingHandlerProvider;
import com.mathworks.toolbox.slproject.project.filemanagement.handlers.CloseMatlabFileHandler;
import com.mathworks.toolbox.slproject.project.filemanagement.handlers.FileHandler;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Class for the Close File action
 */
public class CloseFileAction extends AbstractFileManagementAction
{
    /**
     * Needed because the class extends the raw AbstractFileManagementAction.
     */
    @SuppressWarnings("unchecked")
    public CloseFileAction()
    {
        super(getFileClosingHandlers());
    }

    private static Collection<FileHandler> getFileClosingHandlers()
    {
        Collection<FileHandler> availableFileHandlers = new ArrayList<FileHandler>();
        
        // Comes before the OSGi-provided handlers, so any file it accepts never reaches them.
        availableFileHandlers.add(new CloseMatlabFileHandler());
        availableFileHandlers.addAll(OsgiFileClosingHandlerProvider.getInstance().provide());

        return availableFileHandlers;
    }
}
