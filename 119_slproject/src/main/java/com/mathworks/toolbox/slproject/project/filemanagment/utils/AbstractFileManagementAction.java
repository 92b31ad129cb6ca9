/*
 * Base for file actions that route each file to the first handler in a fixed list whose accept
 * returns true, passing that handler the action's warning listeners and the caller's action
 * listeners.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.utils;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagment.handlers.FileHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractFileManagementAction implements WarningBroadcaster
{
    private final Collection<FileHandler> fFileHandlers;
    private final Collection<WarningListener> fWarningListeners;

    protected AbstractFileManagementAction(Collection<FileHandler> aFileHandlers)
    {
        // Copied so later changes to the caller's collection do not alter the handler order.
        fFileHandlers = new ArrayList<FileHandler>(aFileHandlers);
        // Handlers receive this live collection; copy-on-write lets listeners be added or removed
        // while it is iterated.
        fWarningListeners = new CopyOnWriteArrayList<WarningListener>();
    }

    @Override
    public void addWarningListener(WarningListener aListener)
    {
        fWarningListeners.add(aListener);
    }

    @Override
    public void removeWarningListener(WarningListener aListener)
    {
        fWarningListeners.remove(aListener);
    }

    public void performAction(Collection<File> aFiles) throws ProjectException
    {
        performAction(aFiles, Collections.<FileManagerActionListener>emptyList());
    }

    public void performAction(Collection<File> aFiles, Collection<FileManagerActionListener> aActionListeners) throws ProjectException
    {
        // The first accepting handler wins and the rest are skipped; a file no handler accepts is
        // ignored, and an exception from a handler stops the remaining files.
        for (File file : aFiles)
        {
            for (FileHandler fileHandler : fFileHandlers)
            {
                if (fileHandler.accept(file))
                {
                    fileHandler.handle(file, fWarningListeners, aActionListeners);
                    break;
                }
            }
        }
    }

}
