/*
 * When clicked, this button fetches the snapshot stored for a folder reference and builds a fresh
 * snapshot of the referenced project with the same generator that TakeReferenceSnapshotButton
 * uses. It then compares the two against this project's root. If they match, an information dialog
 * names the stored snapshot's date; otherwise a diff dialog shows the changes. The stored snapshot
 * is found through TakeReferenceSnapshotButton.getProjectReference, which matches by location.
 * Both dialogs are built later on the Swing event thread, and any ProjectException along the way
 * goes to the view context.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot;

import com.mathworks.toolbox.shared.computils.dialogs.InformationDialog;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.SnapshotDiffDialog;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.ProgressControllerActivatedButton;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.snapshot.ImmutableProjectComparison;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectComparison;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshot;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.ProjectSnapshotComparator;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

import javax.swing.SwingUtilities;

public class CompareReferenceSnapshotButton extends ProgressControllerActivatedButton {
    /**
     * Passed to the superclass constructor as this button's identifier; the other snapshot buttons
     * in this package each have their own key.
     */
    public static String ID = "view.references.snapshot.button.compare";
    
    private final ProjectManager fProjectManager;
    private final FolderReference fReference;
    private final ProjectControlSet fReferencedProject;
    private final ViewContext fViewContext;
    
    /**
     * Package-private, so only code in this package creates it; the progress controller and ID go
     * to the superclass, and the rest are kept for clickAction.
     */
    CompareReferenceSnapshotButton(ProjectManager projetManager, FolderReference reference, ProjectControlSet referencedProject, ViewContext viewContext, ProgressController progressController) {
        super(progressController, ID);
        fProjectManager = projetManager;
        fReference = reference;
        fReferencedProject = referencedProject;
        fViewContext = viewContext;
    }

    @Override
    protected void clickAction() {
        try {
            // The stored snapshot is read first, so if the reference cannot be resolved, the
            // exception skips to the handler before any new snapshot is generated.
            final ProjectSnapshot storedSnapshot = getStoredSnapshot();
            final String date = storedSnapshot.getDate();
            // The generator comes from this project's reference manager but is given the
            // referenced project's manager, so the result describes the referenced project as it
            // is now.
            final ProjectSnapshot current = fProjectManager.getProjectReferenceManager().getSnapshotGenerator(fReferencedProject.getProjectManager()).generate();
            final File projectRoot = fProjectManager.getProjectRoot();
            // Paths are taken relative to the referencing project's root, not the referenced
            // project's.
            final ImmutableProjectComparison projectComparison = ImmutableProjectComparison.generateFor(new ProjectSnapshotComparator(storedSnapshot, current, projectRoot));
            if (projectComparison.areProjectsIdentical()) {
                // The date shown is the stored snapshot's date, not the time of this comparison.
                showNoChangesDialog(date);
            } else {
                showChangesDialog(projectComparison, date);
            }
        } catch (ProjectException e) {
            // Lookup, generation and comparison failures all end here, and no dialog is shown.
            fViewContext.handle(e);
        }
    }

    private void showChangesDialog(final ProjectComparison projectComparison, final String date) {
        // invokeLater queues the dialog's construction on the Swing event dispatch thread, and
        // this method returns at once.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new SnapshotDiffDialog(fViewContext, projectComparison, date).setVisible(true);
            }
        });
    }

    private void showNoChangesDialog(final String date) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The stored snapshot date is passed as the argument to the "no changes" message
                // resource.
                new InformationDialog(SlProjectResources.getString("view.references.snapshot.report.title"), SlProjectResources.getString("view.references.snapshot.report.project.fileChanges.none", date), fViewContext.getComponent()).show();
            }
        });
    }

    /**
     * Resolves the folder reference to its ProjectReference by location, then asks the manager for
     * the snapshot held for it.
     */
    private ProjectSnapshot getStoredSnapshot() throws ProjectException {
        final ProjectReferenceManager references = fProjectManager.getProjectReferenceManager();
        return references.getSnapshotFor(TakeReferenceSnapshotButton.getProjectReference(references, fReference));
    }

    @Override
    public String getToolTip() {
        return SlProjectResources.getString("view.references.snapshot.button.compare.tooltip");
    }

}
