/*
 * Builds the same save-all, discard-all and cancel panel as the dirty-files factory, but with the
 * unsaved-changes button texts and a question-type discard confirmation. The manager and cancel
 * model are passed to every panel it creates, and close listeners go to that cancel model.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.buttonpanel;

import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.CancelInteractionModel;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.DialogInteractionModel;
import com.mathworks.toolbox.slproject.project.filemanagment.DirtyProjectFilesFileManager;

import javax.swing.JComponent;

/**
 * Factory that creates a dirty file management button panel with the unsaved changes
 * button texts and a question confirmation dialog
 */
public class UnsavedChangesCancelButtonPanelFactory implements SplitButtonPanelFactory {

    /**
     * These are resource keys, not display text. The panel resolves them through
     * SlProjectResources, and the discard text also becomes the title of the discard confirmation.
     * The confirmation's question text stays the dirty-file dialog's.
     */
    private final static String SAVE_ALL_BUTTON_RESOURCE_STRING =
            "project.unsavedChangesDialog.saveAllChanges.text";
    private final static String DISCARD_ALL_BUTTON_RESOURCE_STRING =
            "project.unsavedChangesDialog.discardAllChanges.text";

     private final DirtyProjectFilesFileManager fDirtyProjectFilesFileManager;
    private final CancelInteractionModel fCancelInteractionModel;

    public UnsavedChangesCancelButtonPanelFactory(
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
        // Only the button texts and dialog type differ from DirtyFilesCancelButtonPanelFactory.
        // The enabling rules, cancel behaviour and save and discard actions are the same.
        return DirtyFileManagementButtonPanel.create(parent,
                                                     fDirtyProjectFilesFileManager,
                                                     fCancelInteractionModel,
                                                     SAVE_ALL_BUTTON_RESOURCE_STRING,
                                                     DISCARD_ALL_BUTTON_RESOURCE_STRING,
                                                     HTMLMessageDialog.Type.QUESTION);
    }
}
