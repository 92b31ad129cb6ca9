/*
 * Presents the unsaved files of a project's file manager with instructions and Save All, Discard
 * All and Cancel buttons, using question-style confirmation for discarding. The constructor is
 * private, so instances come only from create, which builds and shows the dialog on the EDT for a
 * non-EDT caller. A listener hides the dialog as soon as the file manager reports no remaining
 * files, and disposing the dialog also disposes the file management view.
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
import com.mathworks.toolbox.slproject.project.filemanagement.ProjectFilesFileManager;
import com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener.FileListUpdatedListener;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectThreadUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;

public class DirtyFileProjectCheckDialog extends ProjectDialog
{
    private static final int WIDTH = ResolutionUtils.scaleSize(450);
    private static final int HEIGHT = ResolutionUtils.scaleSize(400);
    private final FileManagementUI fFileManagementUI;

    private DirtyFileProjectCheckDialog(final ProjectFilesFileManager fileManager, Component parent)
    {
        super(SlProjectResources.getString("project.dirtyFileDialog.title"), parent);
        setName("DirtyFileProjectCheckDialog");
        // Hides the dialog, without disposing it, when no grouped files remain. The hide runs on
        // whichever thread delivers the update, and a failed read is logged and leaves the dialog
        // shown.
        fileManager.addListener(new FileListUpdatedListener()
        {
          @Override
          public void fileListUpdated()
          {
              try
              {
                  if (fileManager.getFilesGroupedByProject().isEmpty())
                  {
                      setVisible(false);
                  }
              }
              catch (ProjectException e)
              {
                  ProjectExceptionHandler.logException(e);
              }
          }
        });

        // Uses the unsaved-changes instruction and button texts, while the title key is the same
        // as the dirty-file dialog's.
        FileManagerInstructionPanel instructionPanel = new FileManagerInstructionPanel(fileManager, "project.unsavedChangesDialog.mainInstructions", DialogIcon.WARNING_32x32.getIcon());
        // Cancel disposes, so the window and the file management view are both released.
        Runnable closeAction = new Runnable()
        {
          @Override
          public void run()
          {
              dispose();
          }
        };
        JComponent controlPanel = new FileManagerButtonBuilder(fileManager, getRootPane())
                                    .addSaveAllButton(SlProjectResources.getString("project.unsavedChangesDialog.saveAllChanges.text"))
                                    .addDiscardAllButton(SlProjectResources.getString("project.unsavedChangesDialog.discardAllChanges.text"), HTMLMessageDialog.Type.QUESTION)
                                    .addCancelButton(closeAction)
                                    .getComponent();
        fFileManagementUI = new FileManagementUI(fileManager, instructionPanel, FileManagerHierarchicalTreeView.createDirtyFilesTreeView(fileManager), controlPanel);
        getContentPane().add(fFileManagementUI.getComponent());
        setMinimumSize(new Dimension(WIDTH, HEIGHT));
        pack();
    }

    /**
     * Releases the window first, then the view created in the constructor.
     */
    public void dispose()
    {
        super.dispose();
        fFileManagementUI.dispose();
    }

    /**
     * Create an instance of this dialog on the EDT, and display it.
     * @param manager A file manager for the project controlset
     * @param parentComponent The parent GUI component
     * @throws ProjectException - if showing the dialog on the EDT fails
     */
    @ThreadCheck(access = NotEDT.class)
    public static void create(final ProjectFilesFileManager manager, final Component parentComponent) throws ProjectException
    {
        // Both construction and setVisible run inside the one EDT task, so the caller never holds
        // a reference to the dialog.
        ProjectThreadUtils.callOnEDT(new Runnable()
        {
            @Override
            public void run()
            {
                new DirtyFileProjectCheckDialog(manager, parentComponent).setVisible(true);
            }
        });
    }
}
