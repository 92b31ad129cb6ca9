/*
 * Closes a file's open editor without prompting, so unsaved changes are dropped. accept reports
 * whether an editor is open for the file. handle schedules the close on the Swing event thread
 * with invokeLater and returns at once, unlike CloseMatlabFileHandler, which waits.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.handlers;

import com.mathworks.mde.editor.MatlabEditorApplication;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.FileManagerActionListener;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.WarningListener;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.io.File;
import java.util.Collection;

import javax.swing.SwingUtilities;

public class MatlabUnsavedChangesDiscardingHandler implements UnsavedChangesDiscardingHandler
{
    @Override
    public boolean accept(File file)
    {
        FileStorageLocation location = new FileStorageLocation(file);
        return MatlabEditorApplication.getInstance().isEditorOpen(location);
    }

    @Override
    public void handle(final File file,
                       Collection<WarningListener> warningListeners,
                       Collection<FileManagerActionListener> actionListeners) throws ProjectException
    {
        // Because this does not wait, the editor may still be open when handle returns, and
        // exceptions thrown in run do not reach the caller.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                FileStorageLocation location = new FileStorageLocation(file);
                // Checks again on the event thread, since the editor may have closed between
                // scheduling and running.
                if(MatlabEditorApplication.getInstance().isEditorOpen(location))
                {
                    MatlabEditorApplication.getInstance().getEditor(location).closeNoPrompt();
                }
            }
        });

    }
}
