/*
 * When clicked, this button clears the snapshot stored for a folder reference. It first resolves
 * the folder reference to its ProjectReference by location through
 * TakeReferenceSnapshotButton.getProjectReference. It then asks
 * WarnOnReferenceSnapshotChangeHandler whether to go ahead; the user is only prompted when a
 * snapshot is already stored. On consent, it stores null for that reference. A ProjectException
 * from the lookup or the store is passed to the view context.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.ProgressControllerActivatedButton;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class RemoveStoreSnapshotButton extends ProgressControllerActivatedButton {

    /**
     * Identifier passed to the superclass constructor.
     */
    public static String ID = "view.references.snapshot.button.remove";
    private final ProjectManager fProjectManager;
    private final FolderReference fReference;
    private final ProjectControlSet fReferencedProject;
    private final ViewContext fViewContext;

    RemoveStoreSnapshotButton(ProjectManager projetManager, FolderReference reference, ProjectControlSet controlSet, ViewContext viewContext, ProgressController progressController) {
        super(progressController, ID);
        fProjectManager = projetManager;
        fReferencedProject = controlSet;
        fReference = reference;
        fViewContext = viewContext;
    }

    @Override
    protected void clickAction() {
        try {
            ProjectReferenceManager references = fProjectManager.getProjectReferenceManager();
            // Throws NoReferenceFoundException when no reference has a matching location, which
            // skips the confirmation.
            ProjectReference reference = TakeReferenceSnapshotButton.getProjectReference(references, fReference);
            
            // Returns true without asking when nothing is stored, so clearing then simply stores
            // null again.
            if (WarnOnReferenceSnapshotChangeHandler.doesUserWantToChangeStoredSnapshot(references, reference, fViewContext)) {
                // Storing null is how the stored snapshot is removed.
                references.storeSnapshot(reference, null);
            }
        } catch (ProjectException e) {
            fViewContext.handle(e);
        }
    }

    @Override
    public String getToolTip() {
        return SlProjectResources.getString("view.references.snapshot.button.remove.tooltip");
    }


}
