/*
 * Records a new snapshot of a referenced project in the parent project's reference data. It also
 * holds the helper that maps a folder reference to its ProjectReference by location, which the
 * compare and remove actions use too. performAction resolves the reference and asks for
 * confirmation when a stored snapshot would be replaced. It then generates the new snapshot and
 * stores it.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.actions;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.ProjectAbstractAction;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshot;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class TakeReferenceSnapshotAction extends ProjectAbstractAction {
    public static String ID = "view.references.snapshot.button.take";

    private final ProjectManager fProjectManager;
    private final FolderReference fReference;
    private final ProjectControlSet fReferencedProject;

    public TakeReferenceSnapshotAction(ProjectControlSet parentProject,
                                       FolderReference referenceFolder,
                                       ProjectControlSet referencedProject,
                                       ViewContext viewContext) {
        super(viewContext, ID);
        fProjectManager = parentProject.getProjectManager();
        fReferencedProject = referencedProject;
        fReference = referenceFolder;
        setTip(SlProjectResources.getString("view.references.snapshot.button.take.tooltip"));
        // Enabled only for a top-level parent, whether or not the referenced project is
        // downloaded.
        setEnabled(parentProject.isTopLevel());
    }

    protected void performAction() throws ProjectException {
        ProjectReferenceManager referenceManager = fProjectManager.getProjectReferenceManager();
        ProjectReference projectReference = getProjectReference(referenceManager, fReference);

        if (!WarnOnReferenceSnapshotChangeHandler.doesUserWantToChangeStoredSnapshot(referenceManager, projectReference, fViewContext)) {
            return;
        }

        // The snapshot is generated only after confirmation, so declining costs nothing. If
        // generation throws, storeSnapshot is never reached and the old snapshot stays.
        referenceManager.storeSnapshot(projectReference, generateReferenceSnapshot());
    }

    private ProjectSnapshot generateReferenceSnapshot() throws ProjectException {
        return fProjectManager.getProjectReferenceManager().getSnapshotGenerator(fReferencedProject.getProjectManager()).generate();
    }

    /**
     * A linear scan over the manager's references that returns the first one whose location equals
     * the folder reference's location. If two share a location, the one earlier in iteration order
     * wins.
     */
    static ProjectReference getProjectReference(ProjectReferenceManager manager, FolderReference reference) throws ProjectException {
        for (ProjectReference projectReference : manager.getReferences()) {
            if (projectReference.getLocation().equals(reference.getLocation())) {
                return projectReference;
            }
        }
        // Thrown when no reference matches, including when the manager has no references at all.
        throw new NoReferenceFoundException();
    }

    /**
     * Package-private, so it is raised only by this package; its message comes from the given
     * resource key.
     */
    static class NoReferenceFoundException extends CoreProjectException {
        NoReferenceFoundException() {
            super("reference.exception.noPresent");
        }
    }
}
