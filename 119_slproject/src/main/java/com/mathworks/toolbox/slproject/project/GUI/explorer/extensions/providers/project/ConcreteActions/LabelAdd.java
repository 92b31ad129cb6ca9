/*
 * Menu action that asks the user for labels in a dialog and attaches them to the chosen project
 * files. run builds the dialog inside a FutureTask queued on the Swing event thread and blocks for
 * its result, so it must be called off that thread or the wait would never end. A null result ends
 * the action with no change. Otherwise the labels pass the single-value check before they go, with
 * the files, to the project manager's addLabels.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.LabelDialog;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.labels.ProjectLabelInformationProvider;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

/**
 * Add labels to a hierarchy item
 */
public class LabelAdd extends AbstractProjectFileSystemEntryMenuItem implements FileMenuAction
{
    public static final String RESOURCE_ID = "explorer.menu.LabelAdd";

    public LabelAdd(ProjectManager projectManager, ViewContext viewContext)
    {
        super(RESOURCE_ID, projectManager, viewContext);
    }

    @Override
    public void run(final Collection<File> files) throws ProjectException
    {
        FutureTask<Collection<Label>> task = new FutureTask<Collection<Label>>(new Callable<Collection<Label>>()
                {
                    @Override
                    public Collection<Label> call() throws Exception
                    {
                        LabelDialog dialog = LabelDialog.createLabelAddDialog(fProjectManager, fViewContext.getComponent());

                        Collection<Label> labels = dialog.acquireFromUser();

                        // The dialog is disposed before the labels are returned, so it is released
                        // whether the user chose labels or returned null.
                        dialog.dispose();

                        return labels;
                    }
                });

        SwingUtilities.invokeLater(task);

        try
        {
            // Waits for the dialog to close. Any exception inside call arrives as an
            // ExecutionException and, like an interrupt of this wait, is rethrown wrapped in a
            // CoreProjectException.
            Collection<Label> labels = task.get();

            if (labels == null)
            {
                return;
            }
            
            ProjectLabelInformationProvider.ensureLabelSetRespectsSingleValueStatus(labels);
            
            fProjectManager.addLabels(files, labels);
        }
        catch (InterruptedException e)
        {
            throw new CoreProjectException(e);
        }
        catch (ExecutionException e)
        {
            throw new CoreProjectException(e);
        }
    }

    @Override
    public boolean isApplicable(FileSystemEntry fileSystemEntry)
    {
        // Offered only for files in this project that are not inside a referenced project.
        return !isFileInReferencedProject(fileSystemEntry) && isFileInProject(fileSystemEntry);
    }
}
