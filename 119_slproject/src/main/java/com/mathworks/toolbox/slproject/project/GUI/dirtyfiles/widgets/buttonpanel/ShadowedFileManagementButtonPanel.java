/*
 * Builds a button panel for a manager of shadowed project files, with a Close All button on the
 * left and an OK button on the right. Close All asks for confirmation in a warning dialog and, if
 * the answer is yes, closes all files through the manager on the project executor. The inherited
 * listeners disable Close All while the manager runs an action. They enable it again when the file
 * list updates or the action stops. enableButtons is not overridden, so the base result true is
 * used whether or not any files remain.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.buttonpanel;

import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.OkInteractionModel;
import com.mathworks.toolbox.slproject.project.filemanagment.ShadowedProjectFilesFileManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import javax.swing.JButton;
import javax.swing.JComponent;

public class ShadowedFileManagementButtonPanel extends AbstractSplitButtonPanel {
    private final static String CLOSE_ALL_BUTTON_RESOURCE_STRING =
            "shadowedFiles.closeAllShadowingFiles.buttonText";
    private final static String CLOSE_ALL_BUTTON_COMPONENT_NAME =
            "shadowedFileManagementCloseAllButton";

    private final static String OK_BUTTON_RESOURCE_STRING = "ui.button.ok";
    private final static String OK_BUTTON_COMPONENT_NAME = "shadowedFileManagementOKButton";

    private static final String CLOSE_ALL_CONFIRM_DIALOG_QUESTION_RESOURCE_STRING =
            "shadowedFiles.closeAllShadowingFiles.question";

    /**
     * Private constructor that takes the left hand and right hand buttons on the bar.
     * @param pLeftHandButtons  Buttons to the left of the panel
     * @param pRightHandButtons Buttons to the right of the panel
     * @param fileManager File manager whose changes enable or disable the left hand buttons
     */
    private ShadowedFileManagementButtonPanel(final JButton[] pLeftHandButtons,
                                              final JButton[] pRightHandButtons,
                                              final ShadowedProjectFilesFileManager fileManager) {
        // Unlike the dirty-file panel, this constructor does not set an initial enabled state.
        // Close All keeps its state from creation until the first list update or action start.
        super(pLeftHandButtons, pRightHandButtons, fileManager);
    }


    public static ShadowedFileManagementButtonPanel create(final JComponent parent,
            final ShadowedProjectFilesFileManager shadowedProjectFilesFileManager,
            final OkInteractionModel pOkInteractionModel) {

        final JButton lCloseAllButton = createButtonFromAction(
                new Runnable() {
                    public void run() {
                        // The dialog title is the Close All button text, and the inherited helper
                        // maps Yes to true and No to false.
                        final boolean closeAll = confirmCloseAll(parent,
                                HTMLMessageDialog.Type.WARNING,
                                SlProjectResources.getString(
                                        CLOSE_ALL_BUTTON_RESOURCE_STRING),
                                SlProjectResources.getString(
                                        CLOSE_ALL_CONFIRM_DIALOG_QUESTION_RESOURCE_STRING));

                        if (closeAll) {
                            // The close is handed to the project executor instead of being run
                            // directly inside the click handler.
                            ProjectExecutor.getInstance().execute(new Runnable() {
                                public void run() {
                                    try {
                                        shadowedProjectFilesFileManager.closeAllFiles();
                                    } catch (ProjectException e) {
                                        // A failure here is only logged and no dialog is shown
                                        // against parent, unlike the save and discard handlers of
                                        // the dirty-file panel.
                                        ProjectExceptionHandler.logException(e);
                                    }
                                }
                            });
                        }
                    }
                },
                SlProjectResources.getString(CLOSE_ALL_BUTTON_RESOURCE_STRING),
                CLOSE_ALL_BUTTON_COMPONENT_NAME);

        final JButton lOkButton = createButtonFromAction(pOkInteractionModel.continueAction(),
                SlProjectResources.getString(OK_BUTTON_RESOURCE_STRING),
                OK_BUTTON_COMPONENT_NAME);
        return new ShadowedFileManagementButtonPanel(new JButton[]{lCloseAllButton},
                                                     new JButton[]{lOkButton},
                                                     shadowedProjectFilesFileManager);
    }
}
