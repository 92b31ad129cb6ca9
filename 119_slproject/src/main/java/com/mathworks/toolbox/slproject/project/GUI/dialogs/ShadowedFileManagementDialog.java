/*
 * Shows a warning dialog listing shadowed files, grouped by project, so the user can act on them.
 * The constructor builds three parts around one FileManager: a warning instruction panel, a
 * shadowed-files tree and a button row with Close All and Cancel. FileManagementUI combines these
 * parts and is released when the dialog is disposed. A listener on the same manager hides the
 * dialog once no grouped files remain. The static create method must be called off the event
 * dispatch thread and builds and shows the dialog on it.
 */
package com.mathworks.toolbox.slproject.project.GUI.dialogs;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.FileManagementUI;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerButtonBuilder;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerHierarchicalTreeView;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerInstructionPanel;
import com.mathworks.toolbox.slproject.project.filemanagement.FileManager;
import com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener.FileListUpdatedListener;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectThreadUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Shadowed File Management dialog.
 *
 */
public class ShadowedFileManagementDialog extends ProjectDialog {
    /**
     * Minimum size of 450 by 400 units, passed through ResolutionUtils.scaleSize for the display
     * and applied in the constructor before pack.
     */
    private static final int WIDTH = ResolutionUtils.scaleSize(450);
    private static final int HEIGHT = ResolutionUtils.scaleSize(400);
    /**
     * Holds the instructions, tree and buttons together; built once in the constructor and
     * released in dispose.
     */
    private final FileManagementUI fFileManagementUI;

    private ShadowedFileManagementDialog(final FileManager fileManager, Component component) {
        super(SlProjectResources.getString("shadowedFiles.dialog.title"), component);
        setName("ShadowedFileManagementDialog");

        // On each list update from the manager, the dialog checks whether any grouped files remain
        // and hides itself once none do, because nothing is left to act on. This path only hides
        // the window and does not call dispose.
        fileManager.addListener(new FileListUpdatedListener() {
            @Override
            public void fileListUpdated() {
                try {
                    if (fileManager.getFilesGroupedByProject().isEmpty())
                        ShadowedFileManagementDialog.this.setVisible(false);
                } catch (ProjectException e) {
                    // If the lookup fails, the exception is logged and the dialog keeps its
                    // current visibility.
                    ProjectExceptionHandler.logException(e);
                }
            }
        });

        FileManagerInstructionPanel instructions = new FileManagerInstructionPanel(fileManager,
                "shadowedFiles.mainInstruction",
                DialogIcon.WARNING_32x32.getIcon());

        // Cancel closes the dialog. It leaves every file as it is.
        Runnable closeAction = new Runnable() {
            @Override
            public void run() {
                ShadowedFileManagementDialog.this.dispose();
            }
        };

        // Close All acts through the file manager. Cancel runs closeAction, and its dispose call
        // also releases fFileManagementUI.
        JComponent buttons = new FileManagerButtonBuilder(fileManager, getRootPane())
                .addCloseAllButton()
                .addCancelButton(closeAction)
                .getComponent();

        //Construct UI
        fFileManagementUI = new FileManagementUI(fileManager,
                instructions, FileManagerHierarchicalTreeView.createShadowedFilesTreeView(fileManager), buttons);

        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        content.add(fFileManagementUI.getComponent(), BorderLayout.CENTER);

        // Set before pack, so the packed window is never smaller than the scaled minimum.
        setMinimumSize(new Dimension(WIDTH, HEIGHT));
        pack();
    }

    @Override
    public void dispose() {
        // The window is disposed first, then the file management UI built in the constructor.
        super.dispose();
        fFileManagementUI.dispose();
    }

    /**
     * The caller must not be on the event dispatch thread. The Swing components are constructed
     * and made visible on that thread through ProjectThreadUtils.callOnEDT.
     */
    @ThreadCheck(access = NotEDT.class)
    public static void create(final FileManager fileManager, final Component parent) throws ProjectException {
        ProjectThreadUtils.callOnEDT(new Runnable() {
            @Override
            public void run() {
                new ShadowedFileManagementDialog(fileManager, parent).setVisible(true);
            }
        });
    }
}
