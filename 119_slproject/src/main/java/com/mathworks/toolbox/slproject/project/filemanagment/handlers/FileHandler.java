package com.mathworks.toolbox.slproject.project.filemanagment.handlers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.FileManagerActionListener;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.WarningListener;

import java.io.File;
import java.util.Collection;

/**
 * Actions try handlers in list order; the first whose accept returns true handles the file, and no
 * later handler sees it.
 */
public interface FileHandler
{
    /**
     * Return true if the provided file can be handled by this handler
     * @param aFile file to be handled
     * @return true if the file is accepted
     */
    public boolean accept(File aFile);

    /**
     * Handle file
     * @param aFile file to handle
     * @param aWarningListeners set of listeners to warnings
     */
    public void handle(File aFile, Collection<WarningListener> aWarningListeners, Collection<FileManagerActionListener> aActionListeners) throws ProjectException;
}
