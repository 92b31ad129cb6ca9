/*
 * Shows the files with unsaved changes held by a FileManager in a tree, with instructions and Save
 * All, Discard All and Cancel buttons. A listener on the file manager hides the dialog once no
 * files remain and records that it closed itself, which callers read through dialogClosedByWidget.
 * Disposing the dialog also disposes the file management view. A static check decides, from a
 * preference and the unsaved-file state, whether a project close should be aborted.
 */
package com.mathworks.toolbox.slproject.project.GUI.dialogs;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.FileManagementUI;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerButtonBuilder;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerHierarchicalTreeView;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerInstructionPanel;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.filemanagement.FileManager;
import com.mathworks.toolbox.slproject.project.filemanagement.LoadedFileUtils;
import com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener.FileListUpdatedListener;
import com.mathworks.toolbox.slproject.project.prefs.global.shutdown.UseDirtyProjectFilesDialogPref;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class DirtyFileManagementDialog extends ProjectDialog
{
    /**
     * The minimum size is 450 by 400, scaled for the screen resolution.
     */
    private static final int WIDTH = ResolutionUtils.scaleSize(450);
    private static final int HEIGHT = ResolutionUtils.scaleSize(400);
    private final FileManagementUI fFileManagementUI;
    /**
     * Set only when the listener hides the dialog; it stays false when the user closes it with
     * Cancel.
     */
    private final AtomicBoolean fWindowClosed = new AtomicBoolean(false);

    public DirtyFileManagementDialog(final FileManager fileManager, Component parent)
    {
        super(SlProjectResources.getString("project.dirtyFileDialog.title"), parent);
        setName("DirtyFileManagementDialog");
        // Runs whenever the file manager's list changes. When no grouped files remain, the hide is
        // queued on the EDT and the flag is set before hiding. A failure to read the files is
        // logged, and the dialog stays open.
        fileManager.addListener(new FileListUpdatedListener()
        {
            @Override
            public void fileListUpdated()
            {
                try
                {
                    if (fileManager.getFilesGroupedByProject().isEmpty())
                    {
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                fWindowClosed.set(true);
                                setVisible(false);
                            }
                        });

                    }
                }
                catch (ProjectException e)
                {
                    ProjectExceptionHandler.logException(e);
                }
            }
        });

        FileManagerInstructionPanel instructionPanel = new FileManagerInstructionPanel(fileManager, "project.dirtyFileDialog.mainInstructions", DialogIcon.WARNING_32x32.getIcon());
        // Cancel disposes the dialog rather than just hiding it, which also releases the file
        // management view.
        Runnable closeAction = new Runnable()
        {
            @Override
            public void run()
            {
                dispose();
            }
        };
        JComponent controlPanel = new FileManagerButtonBuilder(fileManager, getRootPane())
                                    .addSaveAllButton(SlProjectResources.getString("project.dirtyFileDialog.saveAllChanges.text"))
                                    .addDiscardAllButton(SlProjectResources.getString("project.dirtyFileDialog.discardAllChanges.text"), HTMLMessageDialog.Type.WARNING)
                                    .addCancelButton(closeAction)
                                    .getComponent();
        fFileManagementUI = new FileManagementUI(fileManager, instructionPanel, FileManagerHierarchicalTreeView.createDirtyFilesTreeView(fileManager), controlPanel);
        getContentPane().add(fFileManagementUI.getComponent());
        setMinimumSize(new Dimension(WIDTH, HEIGHT));
        pack();
    }

    /**
     * Releases the window first and then the file management view built in the constructor.
     */
    public void dispose()
    {
        super.dispose();
        fFileManagementUI.dispose();
    }

    /**
     * Indicates whether or not this dialog was closed because no modified files remained
     *
     * @return <code>true</code> iff the dialog was hidden because the file manager reported no more files
     */
    public boolean dialogClosedByWidget()
    {
        return fWindowClosed.get();
    }

    /**
     * Show a modal dialog to indicate modified files in a project.
     *
     * @param manager The project management set
     * @param parent The parent window
     * @return <code>true</code> iff the project close action should be aborted
     * @throws ProjectException - if there was an error getting the unsaved files for the project
     */
    @ThreadCheck(access = NotEDT.class)
    public static boolean shouldAbortProjectCloseDueToDirtyFiles(ProjectManagementSet manager, Component parent) throws ProjectException
    {
        // Short-circuits in order. With the preference off, false is returned and nothing else is
        // checked. With no unsaved files, false is returned without showing a dialog. Otherwise
        // the result is the negation of the unsaved-files dialog's outcome, so a false from that
        // dialog aborts the close.
        return new UseDirtyProjectFilesDialogPref().getValue() && LoadedFileUtils.hasUnsavedFiles(manager)
            && !LoadedFileUtils.showUnsavedFilesOnProjectCloseDialog(manager, parent);
    }
}
