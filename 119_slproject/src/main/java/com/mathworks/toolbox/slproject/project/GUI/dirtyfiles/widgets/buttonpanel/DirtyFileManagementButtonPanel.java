package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.buttonpanel;

import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.CancelInteractionModel;
import com.mathworks.toolbox.slproject.project.filemanagment.DirtyProjectFilesFileManager;
import com.mathworks.toolbox.slproject.project.filemanagment.FileManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Button panel with save all and discard all changes buttons on the left and a
 * cancel button on the right.
 */
public class DirtyFileManagementButtonPanel extends AbstractSplitButtonPanel {
    /**
     * These are resource keys, resolved through SlProjectResources when the buttons are built.
     */
    private final static String SAVE_ALL_CHANGES_BUTTON_RESOURCE_STRING =
            "project.dirtyFileDialog.saveAllChanges.text";
    private final static String DISCARD_ALL_CHANGES_BUTTON_RESOURCE_STRING =
            "project.dirtyFileDialog.discardAllChanges.text";

    /**
     * Component names let the buttons be found by name. Renaming them breaks lookups by name.
     */
    private final static String SAVE_ALL_CHANGES_BUTTON_COMPONENT_NAME =
            "dirtyFileManagementSaveAllChangesButton";
    private final static String DISCARD_ALL_CHANGES_BUTTON_COMPONENT_NAME =
            "dirtyFileManagementDiscardAllChangesButton";

    private final static String BACK_BUTTON_RESOURCE_STRING = "ui.button.cancel";
    private final static String BACK_BUTTON_COMPONENT_NAME = "dirtyFileManagementBackButton";
    /**
     * The confirmation question is always this key. Only the dialog title follows the discard
     * button text.
     */
    private final static String DISCARD_ALL_CHANGES_CONFIRM_DIALOG_QUESTION_RESOURCE_STRING =
            "project.dirtyFileDialog.discardAllChanges.question";
    /**
     * This is kept so that enableButtons can query grouped files. It is not set yet while the
     * super constructor runs.
     */
    private final FileManager fFileManager;


    /**
     * Private so that instances come from create, which builds the buttons.
     */
    private DirtyFileManagementButtonPanel(final JButton[] pLeftHandButtons,
                                           final JButton[] pRightHandButtons,
                                           final DirtyProjectFilesFileManager fileManager) {
        super(pLeftHandButtons, pRightHandButtons, fileManager);
        fFileManager = fileManager;

        // This sets the initial state, because the listeners fire only on later changes. It must
        // come after fFileManager is assigned, since enableButtons reads it.
        conditionallyEnableButtonGroup(pLeftHandButtons, enableButtons());
    }

    /**
     * Enabled only when some project has dirty files. For example, an empty grouping disables Save
     * All and Discard All.
     */
    @Override
    protected boolean enableButtons() {
        try {
            return !fFileManager.getFilesGroupedByProject().isEmpty();
        } catch (ProjectException e) {
            // On failure the error is logged and the buttons fall back to the default, which is
            // enabled.
            ProjectExceptionHandler.logException(e);
        }

        return super.enableButtons();
    }

    /**
     * Creates a DirtyFileManagementButtonPanel
     * @param parent Component for the file dialog
     * @param dirtyFileManager <code>DirtyProjectFilesFileManager</code> instance that will
     *                         reference which dirty files are to be managed
     * @param pCancelInteractionModel Model supplying the action invoked when the Cancel
     *                                button is pressed
     * @param pSaveAllChangesButtonResourceString The resource string that will be used for
     *                                            the Save All Changes button text
     * @param pDiscardAllChangesButtonResourceString The resource string that will be used for
     *                                               the Discard All Changes button text
     * @param msgType Message type of the discard confirmation dialog
     * @return Created <code>DirtyFileManagementButtonPanel</code>
     */
    public static DirtyFileManagementButtonPanel create(final JComponent parent,
                                                final DirtyProjectFilesFileManager dirtyFileManager,
                                                final CancelInteractionModel pCancelInteractionModel,
                                                final String pSaveAllChangesButtonResourceString,
                                                final String pDiscardAllChangesButtonResourceString,
                                                final HTMLMessageDialog.Type msgType){
        // Left are Save All and Discard All; right is the single Cancel button, which runs the
        // interaction model's cancel action.
        final JButton[] lLeftHandButtons =
                createLeftHandButtons(parent, dirtyFileManager, pSaveAllChangesButtonResourceString,
                        pDiscardAllChangesButtonResourceString, msgType);
        final JButton lBackButton = createButtonFromAction(pCancelInteractionModel.cancelAction(),
                                                      SlProjectResources.getString(
                                                              BACK_BUTTON_RESOURCE_STRING),
                                                      BACK_BUTTON_COMPONENT_NAME);
        return new DirtyFileManagementButtonPanel(lLeftHandButtons, new JButton[]{lBackButton},
                                                  dirtyFileManager);
    }

    /**
     * Creates a DirtyFileManagementButtonPanel with the default button texts
     * @param parent Component for the file dialog
     * @param dirtyFileManager <code>DirtyProjectFilesFileManager</code> instance that will
     *                         reference which dirty files are to be managed
     * @param pCancelInteractionModel Model supplying the action invoked when the Cancel
     *                                button is pressed
     * @param msgType Message type of the discard confirmation dialog
     * @return Created <code>DirtyFileManagementButtonPanel</code>
     */
    public static DirtyFileManagementButtonPanel create(final JComponent parent,
            final DirtyProjectFilesFileManager dirtyFileManager,
            final CancelInteractionModel pCancelInteractionModel,
            final HTMLMessageDialog.Type msgType){
        // Uses the dirty file dialog texts for both buttons.
        return create(parent, dirtyFileManager, pCancelInteractionModel,
                      SAVE_ALL_CHANGES_BUTTON_RESOURCE_STRING,
                      DISCARD_ALL_CHANGES_BUTTON_RESOURCE_STRING,
                      msgType);
    }


    // Panel-Specific helper method
    // Creates the left hand save and discard all changes buttons
    private static JButton[] createLeftHandButtons(final JComponent parent,
            final DirtyProjectFilesFileManager dirtyProjectFilesFileManager,
            final String saveButtonResourceString,
            final String discardButtonResourceString,
            final HTMLMessageDialog.Type msgType){
        // Save runs on the thread that fires the button. Errors are reported against parent.
        final JButton lSaveAllChangesButton = createButtonFromAction(new Runnable() {
            @Override
            public void run() {
                try {
                    dirtyProjectFilesFileManager.saveAllChanges();
                } catch (ProjectException e) {
                    ProjectExceptionHandler.handle(e, parent);
                }
            }
        },
                SlProjectResources.getString(saveButtonResourceString),
                SAVE_ALL_CHANGES_BUTTON_COMPONENT_NAME);

        // Discard happens only after the user confirms. The dialog title reuses the button text.
        final JButton lDiscardAllChangesButton = createButtonFromAction(new Runnable() {
            @Override
            public void run() {
                boolean discard;
                try {
                    discard = DirtyFileManagementButtonPanel.confirmCloseAll(parent,
                            msgType,
                            SlProjectResources.getString(discardButtonResourceString),
                            SlProjectResources.getString(
                                DISCARD_ALL_CHANGES_CONFIRM_DIALOG_QUESTION_RESOURCE_STRING));
                    // Answering No leaves every file untouched.
                    if (discard) {
                        dirtyProjectFilesFileManager.discardAllChanges();
                    }
                } catch (ProjectException e) {
                    ProjectExceptionHandler.handle(e, parent);
                }
            }
        },
                SlProjectResources.getString(discardButtonResourceString),
                DISCARD_ALL_CHANGES_BUTTON_COMPONENT_NAME);

        // This order fixes Save before Discard on screen.
        return new JButton[]{lSaveAllChangesButton, lDiscardAllChangesButton};
    }

}
