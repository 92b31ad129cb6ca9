/*
 * Shows the unsaved-changes dialog, which lists files with pending changes in a dirty-files tree
 * and offers Save All, Discard All and Cancel. The constructor wraps one FileManager in an
 * instruction panel, the tree and a button row, and FileManagementUI combines them. The dialog
 * releases that UI when it is disposed. The static create method must be called off the event
 * dispatch thread and builds and shows the dialog on it.
 */
package com.mathworks.toolbox.slproject.project.GUI.dialogs;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.FileManagementUI;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerButtonBuilder;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerHierarchicalTreeView;
import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.FileManagerInstructionPanel;
import com.mathworks.toolbox.slproject.project.filemanagement.FileManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectThreadUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * "Unsaved Changes" dialog to show changes in added files and SL files.
 */
public class UnsavedChangesFileManagementDialog extends ProjectDialog {
    /**
     * Minimum size of 450 by 300 units, scaled by ResolutionUtils.scaleSize and applied before
     * pack.
     */
    private static final int WIDTH = ResolutionUtils.scaleSize(450);
    private static final int HEIGHT = ResolutionUtils.scaleSize(300);
    /**
     * Owns the combined instructions, tree and buttons; released in dispose.
     */
    private final FileManagementUI fFileManagementUI;


    private UnsavedChangesFileManagementDialog(FileManager fileManager, Component component) {
        super(SlProjectResources.getString("project.dirtyFileDialog.title"), component);
        setName("UnsavedChangesFileManagementDialog");

        // Unlike the shadowed-files dialog, no icon is passed here, only the instruction resource
        // key.
        FileManagerInstructionPanel instructions = new FileManagerInstructionPanel(fileManager,
                "project.unsavedChangesDialog.mainInstructions");

        // Cancel runs this action. Disposing the dialog also disposes fFileManagementUI, and the
        // files are left untouched.
        Runnable closeAction = new Runnable() {
            @Override
            public void run() {
                UnsavedChangesFileManagementDialog.this.dispose();
            }
        };

        // Save All and Discard All act on every unsaved file. Discard All is built with the
        // QUESTION dialog type. Cancel closes the dialog and keeps all changes.
        JComponent buttons = new FileManagerButtonBuilder(fileManager, getRootPane())
                .addSaveAllButton(SlProjectResources.getString("project.unsavedChangesDialog.saveAllChanges.text"))
                .addDiscardAllButton(SlProjectResources.getString("project.unsavedChangesDialog.discardAllChanges.text"), HTMLMessageDialog.Type.QUESTION)
                .addCancelButton(closeAction)
                .getComponent();

        //Construct UI
        fFileManagementUI = new FileManagementUI(fileManager,
                instructions, FileManagerHierarchicalTreeView.createDirtyFilesTreeView(fileManager), buttons);

        // Added without a layout constraint. The window is then packed around this one component,
        // and it is kept at least at the scaled minimum.
        getContentPane().add(fFileManagementUI.getComponent());
        setMinimumSize(new Dimension(WIDTH, HEIGHT));
        pack();
    }

    @Override
    public void dispose() {
        // The window is closed first, then the file management UI is released.
        super.dispose();
        fFileManagementUI.dispose();
    }

    /**
     * The caller must be off the event dispatch thread. Construction and setVisible run on that
     * thread through ProjectThreadUtils.callOnEDT, as Swing requires.
     */
    @ThreadCheck(access = NotEDT.class)
    public static void create(final FileManager fileManager, final Component parent) throws ProjectException {
        ProjectThreadUtils.callOnEDT(new Runnable() {
            @Override
            public void run() {
                new UnsavedChangesFileManagementDialog(fileManager, parent).setVisible(true);
            }
        });
    }
}
