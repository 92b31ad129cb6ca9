/*
 * Swing action that tells the user about unsaved files in the project. A click reads the control
 * set and parent component, then hands the check to the ProjectExecutor. On that thread it shows
 * an information dialog on the EDT if nothing is unsaved, or the unsaved files dialog otherwise. A
 * static flag lets only one such check run at a time across all instances.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.dialogs.InformationDialog;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.filemanagement.LoadedFileUtils;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectThreadUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;

public class DirtyFileManagementAction extends MJAbstractAction {

    public static final String NO_CHANGES_TITLE       = "project.dirtyFileDialog.title";
    public static final String NO_CHANGES_DESCRIPTION = "project.dirtyFileDialog.noChanges";

    private final ProjectUI fProjectUI;
    /**
     * Static, so it is shared by every instance of this action; it is true from the moment a check
     * task is scheduled until that task ends.
     */
    private static final AtomicBoolean IS_OPEN = new AtomicBoolean(false);

    public DirtyFileManagementAction(ProjectUI fProjectUI) {
        super(SlProjectResources.getString("Tool.dirtyFileManagement.Label"), SlProjectIcons.getIcon("icon.unsavedChanges"));
        this.fProjectUI = fProjectUI;
        setTip(SlProjectResources.getString("Tool.dirtyFileManagement.Description"));

        putValue("Category", SlProjectResources.getString("Tool.gallery_category_projectChecks.Label"));
        putValue("Priority", 4.0);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        final ProjectControlSet projectControlSet = fProjectUI.getProjectControlSet();
        final JComponent        parent            = fProjectUI.getComponent();

        // getAndSet returns the old value, so only the click that flips false to true schedules a
        // task; clicks while a check is pending do nothing.
        if (!IS_OPEN.getAndSet(true)) {
            ProjectExecutor.getInstance().execute(() -> {
                try {
                    if (!LoadedFileUtils.hasUnsavedFiles(projectControlSet)) {
                        // This code runs on the executor thread, so creating and showing the
                        // dialog is moved onto the EDT.
                        ProjectThreadUtils.callOnEDT(() -> new InformationDialog(SlProjectResources.getString(NO_CHANGES_TITLE),
                                                                                 SlProjectResources.getString(NO_CHANGES_DESCRIPTION),
                                                                                 parent).show());
                    } else {
                        LoadedFileUtils.showUnsavedFilesInfoDialog(projectControlSet, parent);
                    }
                } catch (Exception e) {
                    ProjectExceptionHandler.handle(e, parent);
                } finally {
                    // Cleared in finally so the flag resets even when the check or a dialog
                    // throws; otherwise the action would stay blocked for good.
                    IS_OPEN.set(false);
                }
            });
        }
    }
}
