/*
 * Builds a panel with save-all and discard-all buttons and a cancel button over a dirty-files
 * manager, with the discard confirmation shown as a warning. The manager and cancel model are
 * stored once and passed to every panel that create returns. Listeners added through addListener
 * go to the same cancel model whose action the Cancel button runs.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.buttonpanel;

import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.CancelInteractionModel;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.DialogInteractionModel;
import com.mathworks.toolbox.slproject.project.filemanagment.DirtyProjectFilesFileManager;

import javax.swing.JComponent;

/**
 * Factory that creates a dirty file management button panel with a warning
 * confirmation dialog
 */
public class DirtyFilesCancelButtonPanelFactory implements SplitButtonPanelFactory {

    private final DirtyProjectFilesFileManager fDirtyProjectFilesFileManager;
    private final CancelInteractionModel fCancelInteractionModel;

    public DirtyFilesCancelButtonPanelFactory(
            final DirtyProjectFilesFileManager pDirtyProjectFilesFileManager,
            final CancelInteractionModel pCancelInteractionModel) {
        fDirtyProjectFilesFileManager = pDirtyProjectFilesFileManager;
        fCancelInteractionModel = pCancelInteractionModel;
    }

    @Override
    public void addListener(final DialogInteractionModel.DialogCloseListener dialogCloseListener) {
        fCancelInteractionModel.addListener(dialogCloseListener);
    }

    @Override
    public AbstractSplitButtonPanel create(final JComponent parent) {
        // Each call returns a new panel with its own buttons and its own listeners on the manager,
        // using the default save and discard button texts.
        return DirtyFileManagementButtonPanel.create(parent,
                                                     fDirtyProjectFilesFileManager,
                                                     fCancelInteractionModel,
                                                     HTMLMessageDialog.Type.WARNING);
    }
}
