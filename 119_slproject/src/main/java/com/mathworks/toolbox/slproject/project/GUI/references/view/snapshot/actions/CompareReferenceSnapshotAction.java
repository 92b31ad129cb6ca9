/*
 * Compares the snapshot stored for a referenced project with a snapshot freshly generated from
 * that project, then reports the result. performAction first resolves the stored snapshot through
 * TakeReferenceSnapshotAction.getProjectReference. It then generates the latest snapshot through
 * the parent's reference manager and builds an immutable comparison rooted at the parent project
 * folder. Last, it queues either a no-changes information dialog or a diff dialog on the Swing
 * event thread. The action starts enabled only when projectDownLoaded is true.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.actions;

import com.mathworks.toolbox.shared.computils.dialogs.InformationDialog;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.SnapshotDiffDialog;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.ProjectAbstractAction;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.snapshot.ImmutableProjectComparison;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectComparison;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshot;
import com.mathworks.toolbox.slproject.project.snapshot.SnapshotUtil;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.ProjectSnapshotComparator;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

import javax.swing.SwingUtilities;

public class CompareReferenceSnapshotAction extends ProjectAbstractAction {
    public static String ID = "view.references.snapshot.button.compare";

    private final ProjectManager fProjectManager;
    private final FolderReference fReference;
    private final ProjectControlSet fReferencedProject;

    public CompareReferenceSnapshotAction(ProjectManager projectManager, FolderReference referenceFolder, ProjectControlSet referencedProject, ViewContext viewContext, boolean projectDownLoaded) {
        super(viewContext, ID);
        fProjectManager = projectManager;
        fReference = referenceFolder;
        fReferencedProject = referencedProject;
        setTip(SlProjectResources.getString("view.references.snapshot.button.compare.tooltip"));
        // Unlike the remove action, this does not check whether the parent project is top level.
        setEnabled(projectDownLoaded);
    }

    protected void performAction() throws ProjectException {
        // If no reference matches, or no snapshot is stored, the exception thrown here leaves
        // performAction and no dialog opens.
        final ProjectSnapshot currentSnapshot = getStoredSnapshot();
        // This is the stored snapshot's date, not the new one's, and both dialogs show it.
        final String date = SnapshotUtil.getCorrectlyFormattedDate(currentSnapshot);
        // The generator comes from the parent's reference manager but reads the referenced
        // project's own manager.
        final ProjectSnapshot latestSnapshot = fProjectManager.getProjectReferenceManager().getSnapshotGenerator(fReferencedProject.getProjectManager()).generate();
        final File parentProjectRoot = fProjectManager.getProjectRoot();
        // The comparison is computed here once, before either dialog opens, and both outcomes read
        // it.
        final ImmutableProjectComparison projectComparison = ImmutableProjectComparison.generateFor(new ProjectSnapshotComparator(currentSnapshot, latestSnapshot, parentProjectRoot));
        if (projectComparison.areProjectsIdentical()) {
            showNoChangesDialog(date);
        } else {
            showChangesDialog(projectComparison, date);
        }
    }

    /**
     * The dialog is created inside invokeLater, so it is built on the event thread whatever thread
     * performAction runs on.
     */
    private void showChangesDialog(final ProjectComparison projectComparison, final String date) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new SnapshotDiffDialog(fViewContext, projectComparison, date).setVisible(true);
            }
        });
    }

    /**
     * This is shown instead of the diff dialog when areProjectsIdentical is true, with the stored
     * snapshot's date in the message.
     */
    private void showNoChangesDialog(final String date) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new InformationDialog(SlProjectResources.getString("view.references.snapshot.report.title"),
                        SlProjectResources.getString("view.references.snapshot.report.project.fileChanges.none", date),
                        fViewContext.getComponent()).show();
            }
        });
    }

    /**
     * The folder reference is first matched by location to a ProjectReference, because the stored
     * snapshot is looked up by that object.
     */
    private ProjectSnapshot getStoredSnapshot() throws ProjectException {
        ProjectReferenceManager manager = fProjectManager.getProjectReferenceManager();
        return manager.getSnapshotFor(TakeReferenceSnapshotAction.getProjectReference(manager, fReference));
    }
}
