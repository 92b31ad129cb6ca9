/*
 * Builds the shared file-management panel for a DirtyProjectFilesFileManager, using the
 * project.unsavedChangesDialog.mainInstructions key with a warning icon. The dialog is named
 * DirtyFileProjectCheckUI, and the tree view is built from the same manager.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerHierarchicalTreeView;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerInstructionPanel;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.buttonpanel.SplitButtonPanelFactory;
import com.mathworks.toolbox.slproject.project.filemanagment.DirtyProjectFilesFileManager;

/**
 * Marks the class as confined to the Swing event dispatch thread.
 */
@ThreadCheck(access = OnlyEDT.class)
public class DirtyFileProjectCheckUI extends AbstractFileManagementUI
{
    private static final String MAIN_INSTRUCTIONS = "project.unsavedChangesDialog.mainInstructions";
    private static final String DIALOG_NAME = "DirtyFileProjectCheckUI";

    /**
     * Holds the same instance handed to the superclass, typed as its concrete class.
     */
    private final DirtyProjectFilesFileManager fDirtyProjectFilesFileManager;

    public DirtyFileProjectCheckUI(final DirtyProjectFilesFileManager fileManager,
                                   final SplitButtonPanelFactory splitButtonPanelFactory)
    {
        // Unlike DirtyFileManagementUI, this constructor declares no ProjectException.
        super(   DIALOG_NAME,
                 fileManager,
                 new FileManagerInstructionPanel(fileManager, MAIN_INSTRUCTIONS, DialogIcon.WARNING_32x32.getIcon()),
                 FileManagerHierarchicalTreeView.create(fileManager),
                 splitButtonPanelFactory
        );

        fDirtyProjectFilesFileManager = fileManager;
    }

    /**
     * Runs the shared cleanup first, then disposes the manager through this field.
     */
    @Override
    public void dispose()
    {
        super.dispose();
        fDirtyProjectFilesFileManager.dispose();
    }
}
