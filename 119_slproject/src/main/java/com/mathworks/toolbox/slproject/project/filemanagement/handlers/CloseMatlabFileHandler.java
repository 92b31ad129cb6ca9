/*
 * Closes whatever editor MatlabEditorApplication has open for a file. accept reports whether such
 * an editor is open. handle runs the close on the Swing event thread through invokeAndWait and
 * blocks until it is done. Interruption, or any exception thrown inside the runnable, comes back
 * to the caller as a CoreProjectException.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.handlers;

import com.mathworks.mde.editor.MatlabEditorApplication;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.FileManagerActionListener;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.WarningListener;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import javax.swing.SwingUtilities;

public class CloseMatlabFileHandler implements FileClosingHandler
{
    @Override
    public boolean accept(File file)
    {
        FileStorageLocation location = new FileStorageLocation(file);
        return MatlabEditorApplication.getInstance().isEditorOpen(location);
    }

    @Override
    public void handle(File file,
                       Collection<WarningListener> warningListeners,
                       Collection<FileManagerActionListener> actionListeners) throws ProjectException
    {
        try
        {
            // Blocks the calling thread until the close has run; invokeAndWait throws an Error if
            // it is called from the event dispatch thread itself.
            SwingUtilities.invokeAndWait(create(file));
        }
        catch(InterruptedException e)
        {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here to keep the interruption visible to code further up the stack.
            Thread.currentThread().interrupt();
            throw new CoreProjectException(e);
        }
        catch(InvocationTargetException e)
        {
            // Unwraps nothing: the exception raised inside run, for example by close, is carried
            // as the cause of the ProjectException.
            throw new CoreProjectException(e);
        }
    }

    private Runnable create(final File file)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                FileStorageLocation location = new FileStorageLocation(file);
                // Checks again on the event thread because the editor may have closed between
                // accept and this run; without the check getEditor could be asked for an editor
                // that is gone.
                if(MatlabEditorApplication.getInstance().isEditorOpen(location))
                {
                    MatlabEditorApplication.getInstance().getEditor(location).close();
                }
            }
        };
    }
}
