/*
 * Collects buttons for a file-management dialog and lays them out along the dialog bottom, with
 * action buttons (save all, discard all, close all) placed before cancel buttons. Save, discard
 * and close each hand a file action to the FileManager inside a task on the shared
 * ProjectExecutor; discard and close first ask a Yes/No question and do nothing on No. Listeners
 * on the FileManager disable the action buttons while an action runs and re-check after each
 * action and each file-list update; cancel buttons are never touched. Add buttons through the
 * chained add methods before calling getComponent.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets;

import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.dialogs.resources.DialogResources;
import com.mathworks.toolbox.shared.computils.widgets.ButtonLayouts;
import com.mathworks.toolbox.shared.computils.widgets.ButtonUtils;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.filemanagement.FileManager;
import com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener.FileListUpdatedListener;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.AbstractFileManagementAction;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.CloseFileAction;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.DiscardChangesInDirtyFileAction;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.FileManagerActionListener;
import com.mathworks.toolbox.slproject.project.filemanagement.utils.SaveDirtyFileAction;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.ArrayUtils;

public class FileManagerButtonBuilder implements ComponentBuilder {
    private static final String SAVE_BUTTON_NAME = "dirtyFileManagementSaveAllChangesButton";
    private static final String DISCARD_BUTTON_NAME = "dirtyFileManagementDiscardAllChangesButton";
    private static final String CANCEL_BUTTON_NAME = "dirtyFileManagementBackButton";

    private final FileManager fFileManager;
    private final Component fParent;

    /**
     * Buttons whose enabled state follows the FileManager; only these are switched by
     * conditionallyEnableButtonGroup.
     */
    private final Collection<JButton> fEnabledButtons;
    /**
     * Cancel buttons, laid out after the action buttons and never disabled by this class.
     */
    private final Collection<JButton> fCloseButtons;

    public FileManagerButtonBuilder(FileManager fileManager, Component parent) {
        fEnabledButtons = new ArrayList<JButton>();
        fCloseButtons = new ArrayList<JButton>();

        fFileManager = fileManager;
        fParent = parent;

        // The listeners read fEnabledButtons each time they fire, so buttons added after
        // construction are still enabled and disabled with the rest.
        addListeners();
    }

    @Override
    public JComponent getComponent() {
        // A new panel is built from the current lists on every call, so buttons added after this
        // call do not appear in a panel already returned.
        return ButtonLayouts.createPanelForDialogBottom(
                (JButton[]) ArrayUtils.addAll(
                        fEnabledButtons.toArray(new JButton[fEnabledButtons.size()]),
                        fCloseButtons.toArray(new JButton[fCloseButtons.size()])));
    }

    public FileManagerButtonBuilder addSaveAllButton(String saveButtonText) {
        fEnabledButtons.add(ButtonUtils.createButtonFromAction(new Runnable() {
            @Override
            public void run() {
                runAction(new SaveDirtyFileAction());
            }
        }, saveButtonText, SAVE_BUTTON_NAME));
        return this;
    }

    public FileManagerButtonBuilder addDiscardAllButton(final String buttonText, final HTMLMessageDialog.Type type) {
        fEnabledButtons.add(ButtonUtils.createButtonFromAction(new Runnable() {
            @Override
            public void run() {
                String messageText = SlProjectResources.getString("project.dirtyFileDialog.discardAllChanges.question");
                // A No answer skips the discard entirely.
                if (confirmCloseAll(buttonText, messageText, type)) {
                    runAction(new DiscardChangesInDirtyFileAction());
                }
            }
        }, buttonText, DISCARD_BUTTON_NAME));
        return this;
    }

    public FileManagerButtonBuilder addCloseAllButton() {
        fEnabledButtons.add(ButtonUtils.createButtonFromAction(new Runnable() {
            @Override
            public void run() {
                // The dialog title reuses the button text and the type is fixed to WARNING,
                // whereas the discard button takes its title and type from the caller.
                if (confirmCloseAll(
                        SlProjectResources.getString("shadowedFiles.closeAllShadowingFiles.buttonText"),
                        SlProjectResources.getString("shadowedFiles.closeAllShadowingFiles.question"),
                        HTMLMessageDialog.Type.WARNING)) {
                    runAction(new CloseFileAction());
                }
            }
        }, SlProjectResources.getString("shadowedFiles.closeAllShadowingFiles.buttonText"), DISCARD_BUTTON_NAME));
        return this;
    }

    public FileManagerButtonBuilder addCancelButton(Runnable cancelOperation) {
        fCloseButtons.add(ButtonUtils.createButtonFromAction(cancelOperation, SlProjectResources.getString("ui.button.cancel"), CANCEL_BUTTON_NAME));
        return this;
    }

    private boolean confirmCloseAll(final String dialogTitle, final String messageText, final HTMLMessageDialog.Type type) {
        // LinkedHashMap keeps insertion order, so Yes stays before No; each answer maps to the
        // boolean this method returns.
        final Map<String, Boolean> choices = new LinkedHashMap<String, Boolean>();
        choices.put(DialogResources.getString("answer.yes"), true);
        choices.put(DialogResources.getString("answer.no"), false);

        final HTMLMessageDialog dialog =
                new HTMLMessageDialog(dialogTitle, messageText, type, choices, false, fParent);
        dialog.setVisible(true);
        return (Boolean) dialog.getResult();
    }

    private void runAction(final AbstractFileManagementAction action) {
        // The action runs inside a task given to the shared ProjectExecutor. Any exception from
        // FileManager.runAction is caught in that task and reported against fParent, so it does
        // not propagate out of the task.
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fFileManager.runAction(action);
                } catch (Exception e) {
                    ProjectExceptionHandler.handle(e, fParent);
                }
            }
        });
    }

    private void addListeners() {
        fFileManager.addListener(new FileListUpdatedListener() {
            @Override
            public void fileListUpdated() {
                conditionallyEnableButtonGroup(shouldEnableButtons());
            }
        });

        fFileManager.addActionListener(new FileManagerActionListener() {
            @Override
            public void start() {
                // Disables on start without checking the file list, so no second action can be
                // launched from these buttons while one is running.
                conditionallyEnableButtonGroup(false);
            }

            @Override
            public void stop() {
                // On stop the state is recomputed, since the action may have changed the file
                // list.
                conditionallyEnableButtonGroup(shouldEnableButtons());
            }
        });
    }

    /**
     * Returns true only for a non-empty result: an empty result gives false and the buttons stay
     * disabled. If the query throws a ProjectException, it is only logged and the method falls
     * through to true, leaving the buttons usable.
     */
    private boolean shouldEnableButtons() {
        try {
            return !fFileManager.getFilesGroupedByProject().isEmpty();
        } catch (ProjectException e) {
            ProjectExceptionHandler.logException(e);
        }
        return true;
    }

    private void conditionallyEnableButtonGroup(final boolean enabled) {
        // Listener callbacks may arrive off the event dispatch thread, so the setEnabled calls are
        // queued onto it as Swing requires.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (JButton jButton : fEnabledButtons) {
                    jButton.setEnabled(enabled);
                }
            }
        });
    }
}
