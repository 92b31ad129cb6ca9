package com.mathworks.toolbox.slproject.project.filemanagement.utils;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagement.handlers.FileHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Runs an action on files by handing each file to the first handler, in list order, that accepts
 * it. A file that no handler accepts is skipped without error, and nothing reports that it was
 * skipped.
 */
public abstract class AbstractFileManagementAction<T extends FileHandler>
{
    /** The handlers used to identify and handle files */
    private final Collection<T> fFileHandlers;

    /**
     * Create a new file management action with the given file handlers
     *
     * @param aFileHandlers
     *     The handlers used to identify and handle files
     */
    protected AbstractFileManagementAction(Collection<T> aFileHandlers)
    {
        // The handlers are copied, so later changes to the caller's collection cannot alter the
        // set or order used here.
        fFileHandlers = new ArrayList<T>(aFileHandlers);
    }

    /**
     * Perform this action on/with the given files
     *
     * @param aFiles
     *     The files to perform this action with
     *
     * @throws com.mathworks.toolbox.slproject.Exceptions.ProjectException if it was not possible to perform the action in a handler for all files
     *
     * @see AbstractFileManagementAction#performAction(java.util.Collection, java.util.Collection, java.util.Collection)
     */
    public void performAction(Collection<? extends File> aFiles) throws ProjectException
    {
        performAction(aFiles, Collections.<WarningListener> emptyList(), Collections.<FileManagerActionListener> emptyList());
    }

    /**
     * Perform this action on/with the given files
     *
     * @param aFiles
     *     The files to perform this action with
     * @param aWarningListeners
     *     The listeners listening for warnings (optional)
     * @param aActionListeners
     *     The listeners listening for the start and stop of the action (optional)
     *
     * @throws com.mathworks.toolbox.slproject.Exceptions.ProjectException
     *     if it was not possible to perform the action in a handler for all files
     */
    public void performAction(
        Collection<? extends File> aFiles,
        Collection<WarningListener> aWarningListeners,
        Collection<FileManagerActionListener> aActionListeners) throws ProjectException
    {
        // For each file passed in, find the first handler that can handle the action and run the handler
        for (File file : aFiles)
        {
            for (FileHandler handler : fFileHandlers)
            {
                if (handler.accept(file))
                {
                    handler.handle(file, aWarningListeners, aActionListeners);

                    // Only the first accepting handler runs, so a file is never handled twice and
                    // earlier handlers take precedence.
                    break;
                }
            }
        }
    }
}
