/*
 * Builds the shared file-management panel around a ShadowedProjectFilesFileManager. Its
 * instruction panel uses the shadowedFiles.mainInstruction key with a warning icon, and the tree
 * view is built from the same manager.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerHierarchicalTreeView;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerInstructionPanel;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.buttonpanel.SplitButtonPanelFactory;
import com.mathworks.toolbox.slproject.project.filemanagment.ShadowedProjectFilesFileManager;

/**
 * Carries no thread-confinement annotation, unlike the dirty-file panels.
 */
public class ShadowedFileManagementUI extends AbstractFileManagementUI
{
    private static final String MAIN_INSTRUCTIONS = "shadowedFiles.mainInstruction";
    private static final String DIALOG_NAME = "ShadowedFileManagementUI";

    /**
     * Holds the same instance passed to the superclass, typed as its concrete class.
     */
    private final ShadowedProjectFilesFileManager fShadowedProjectFilesFileManager;

    public ShadowedFileManagementUI(ShadowedProjectFilesFileManager fileManager,
                                    SplitButtonPanelFactory splitButtonPanelFactory) throws ProjectException
    {
        // Both widgets are built as arguments, before the superclass constructor registers
        // listeners or lays them out.
        super(DIALOG_NAME,
              fileManager,
                new FileManagerInstructionPanel( fileManager,
                        MAIN_INSTRUCTIONS,
                        DialogIcon.WARNING_32x32.getIcon()),
              FileManagerHierarchicalTreeView.create(fileManager),
              splitButtonPanelFactory
        );
        fShadowedProjectFilesFileManager = fileManager;
    }

    /**
     * Runs the shared cleanup first, then disposes the manager through this field.
     */
    @Override
    public void dispose()
    {
        super.dispose();
        fShadowedProjectFilesFileManager.dispose();
    }
}
