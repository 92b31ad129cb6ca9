/*
 * Builds the shared file-management panel for a DirtyProjectFilesFileManager under the name
 * UnsavedChangesUI. It reuses the unsaved-changes instruction key and builds the tree view from
 * the same manager.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerHierarchicalTreeView;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerInstructionPanel;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.buttonpanel.SplitButtonPanelFactory;
import com.mathworks.toolbox.slproject.project.filemanagment.DirtyProjectFilesFileManager;

/**
 * Carries no thread-confinement annotation, unlike the dirty-file panels.
 */
public class UnsavedChangesFileManagementUI extends AbstractFileManagementUI
{
    private static final String MAIN_INSTRUCTIONS = "project.unsavedChangesDialog.mainInstructions";
    private static final String DIALOG_NAME = "UnsavedChangesUI";
    /**
     * Holds the same instance handed to the superclass, typed as its concrete class.
     */
    private final DirtyProjectFilesFileManager fDirtyProjectFilesFileManager;

    public UnsavedChangesFileManagementUI(final DirtyProjectFilesFileManager fileManager,
                                          final SplitButtonPanelFactory splitButtonPanelFactory) throws ProjectException
    {
        // Uses the two-argument instruction panel constructor, so no icon is passed, unlike the
        // sibling panels.
        super(DIALOG_NAME,
                fileManager,
                new FileManagerInstructionPanel(fileManager, MAIN_INSTRUCTIONS),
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
