/*
 * Holds a shadowed-files manager and an OK interaction model and passes both to
 * ShadowedFileManagementButtonPanel.create. Close listeners are registered on the same OK model
 * whose continue action the OK button runs, not on any single panel.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.buttonpanel;

import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.DialogInteractionModel;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.OkInteractionModel;
import com.mathworks.toolbox.slproject.project.filemanagment.ShadowedProjectFilesFileManager;

import javax.swing.JComponent;

public class ShadowedFileManagementButtonPanelFactory
        implements SplitButtonPanelFactory {

    private final ShadowedProjectFilesFileManager fShadowedProjectFilesFileManager;
    private final OkInteractionModel fOkInteractionModel;

    public ShadowedFileManagementButtonPanelFactory(
            final ShadowedProjectFilesFileManager pShadowedProjectFilesFileManager,
            final OkInteractionModel pOkInteractionModel) {
        fShadowedProjectFilesFileManager = pShadowedProjectFilesFileManager;
        fOkInteractionModel = pOkInteractionModel;
    }

    @Override
    public void addListener(final DialogInteractionModel.DialogCloseListener dialogCloseListener) {
        fOkInteractionModel.addListener(dialogCloseListener);
    }

    @Override
    public AbstractSplitButtonPanel create(final JComponent parent) {
        // Each call creates fresh buttons and registers new listeners on the manager.
        return ShadowedFileManagementButtonPanel.create(parent, fShadowedProjectFilesFileManager,
                                                        fOkInteractionModel);
    }

}
