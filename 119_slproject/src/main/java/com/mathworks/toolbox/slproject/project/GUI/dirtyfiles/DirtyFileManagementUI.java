/*
 * Specializes the shared file-management panel for a DirtyProjectFilesFileManager. It adds a
 * warning-icon instruction panel keyed by project.dirtyFileDialog.mainInstructions and a tree view
 * built from the same manager.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerHierarchicalTreeView;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerInstructionPanel;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.buttonpanel.SplitButtonPanelFactory;
import com.mathworks.toolbox.slproject.project.filemanagment.DirtyProjectFilesFileManager;

/**
 * Marks the class as confined to the Swing event dispatch thread.
 */
@ThreadCheck(access = OnlyEDT.class)
public class DirtyFileManagementUI extends AbstractFileManagementUI
{
    private static final String MAIN_INSTRUCTIONS = "project.dirtyFileDialog.mainInstructions";
    private static final String DIALOG_NAME = "DirtyFileManagementUI";

    /**
     * Holds the same instance passed to the superclass, typed as its concrete class.
     */
    private final DirtyProjectFilesFileManager fDirtyProjectFilesFileManager;

    public DirtyFileManagementUI(DirtyProjectFilesFileManager fileManager, SplitButtonPanelFactory splitButtonPanelFactory) throws ProjectException
    {
        // Both widgets are built as arguments before the superclass constructor adds listeners, so
        // a ProjectException from building them stops construction first.
        super(DIALOG_NAME, fileManager,
                new FileManagerInstructionPanel(fileManager, MAIN_INSTRUCTIONS, DialogIcon.WARNING_32x32.getIcon()),
                FileManagerHierarchicalTreeView.create(fileManager),
                splitButtonPanelFactory);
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
