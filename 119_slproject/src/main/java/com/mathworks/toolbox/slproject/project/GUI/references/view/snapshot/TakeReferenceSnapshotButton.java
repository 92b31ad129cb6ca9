/*
 * When clicked, this button replaces the snapshot stored for a folder reference with a freshly
 * generated snapshot of the referenced project. It first confirms with the user through
 * WarnOnReferenceSnapshotChangeHandler. The class also holds the location-based lookup from folder
 * reference to ProjectReference. The compare and remove buttons in this package share that lookup
 * and its not-found exception.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.ProgressControllerActivatedButton;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshot;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class TakeReferenceSnapshotButton extends ProgressControllerActivatedButton {
    public static String ID = "view.references.snapshot.button.take";
    
    private final ProjectManager fProjectManager;
    private final FolderReference fReference;
    private final ProjectControlSet fReferencedProject;
    private final ViewContext fViewContext;
    
    TakeReferenceSnapshotButton(ProjectManager projetManager, FolderReference reference, ProjectControlSet referencedProject, ViewContext viewContext, ProgressController progressController) {
        super(progressController, ID);
        fProjectManager = projetManager;
        fReferencedProject = referencedProject;
        fReference = reference;
        fViewContext = viewContext;
    }

    @Override
    protected void clickAction() {
        try {
            ProjectReferenceManager referenceManager = fProjectManager.getProjectReferenceManager();
            // Resolved before asking the user, so a missing reference fails without a prompt.
            ProjectReference projectReference = getProjectReference(referenceManager, fReference);
            
            if (WarnOnReferenceSnapshotChangeHandler.doesUserWantToChangeStoredSnapshot(referenceManager, projectReference, fViewContext)) {
                // The snapshot is generated only after the user agrees, so declining costs no
                // generation work.
                referenceManager.storeSnapshot(projectReference, generateReferenceSnapshot());
            }
        } catch (ProjectException e) {
            fViewContext.handle(e);
        }
    }

    private ProjectSnapshot generateReferenceSnapshot() throws ProjectException {
        // Uses the referencing project's reference manager with the referenced project's manager,
        // so it matches what CompareReferenceSnapshotButton generates for comparison.
        return  fProjectManager.getProjectReferenceManager().getSnapshotGenerator(fReferencedProject.getProjectManager()).generate();
    }

    /**
     * Scans the manager's references in order and returns the first one whose location equals the
     * folder reference's location by equals. If the list is empty or nothing matches, it throws
     * NoReferenceFoundException; if several match, the earliest one wins.
     */
    static ProjectReference getProjectReference(final ProjectReferenceManager references, 
            FolderReference reference) throws ProjectException {
        for (ProjectReference r : references.getReferences()) {
            if (r.getLocation().equals(reference.getLocation())) {
                return r;
            }
        }
        throw new NoReferenceFoundException();
    }

    @Override
    public String getToolTip() {
        return SlProjectResources.getString("view.references.snapshot.button.take.tooltip");
    }

    /**
     * A CoreProjectException built from the resource key for a missing reference; being a
     * ProjectException, it reaches each button's catch and view-context handler.
     */
    static class NoReferenceFoundException extends CoreProjectException {
        NoReferenceFoundException() {
            super("reference.exception.noPresent");
        }
    }

    @Override
    public void dispose() {
    }
}
