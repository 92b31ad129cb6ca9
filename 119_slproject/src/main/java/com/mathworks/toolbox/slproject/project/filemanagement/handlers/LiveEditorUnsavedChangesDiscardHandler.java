/*
 * Discards unsaved live editor changes for a file by closing its client through
 * LiveEditorUtils.close. accept applies only when LiveEditorUtils finds an open client for the
 * file.
 */
package com.mathworks.toolbox.slproject.project.filemanagement.handlers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.FileManagerActionListener;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.LiveEditorUtils;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.WarningListener;

import java.io.File;
import java.util.Collection;

public class LiveEditorUnsavedChangesDiscardHandler implements UnsavedChangesDiscardingHandler
{
    @Override
    public boolean accept(File file)
    {
        return LiveEditorUtils.findLiveEditorClientIfAny(file) != null;
    }

    @Override
    public void handle(File file,
                       Collection<WarningListener> warningListeners,
                       Collection<FileManagerActionListener> actionListeners) throws ProjectException
    {
        LiveEditorUtils.close(file);
    }
}
