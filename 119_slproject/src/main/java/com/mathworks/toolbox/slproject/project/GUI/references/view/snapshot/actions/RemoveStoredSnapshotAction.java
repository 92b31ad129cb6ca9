/*
 * Clears the snapshot stored for a referenced project. performAction resolves the reference by
 * location and asks the user to confirm when a snapshot exists. It then stores null for that
 * reference.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.actions;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.ProjectAbstractAction;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class RemoveStoredSnapshotAction extends ProjectAbstractAction {
    public static String ID = "view.references.snapshot.button.remove";

    private final ProjectManager fProjectManager;
    private final ProjectControlSet fReferencedProject;
    private final FolderReference fReference;

    public RemoveStoredSnapshotAction(ProjectControlSet parentProject, FolderReference referenceFolder, ProjectControlSet referencedProject, ViewContext viewContext, boolean projectDownLoaded) {
        super(viewContext, ID);
        fProjectManager = parentProject.getProjectManager();
        fReferencedProject = referencedProject;
        fReference = referenceFolder;
        setTip(SlProjectResources.getString("view.references.snapshot.button.remove.tooltip"));
        // Enabled only when the referenced project is downloaded and the parent project is top
        // level.
        setEnabled(projectDownLoaded && parentProject.isTopLevel());
    }

    protected void performAction() throws ProjectException {
        ProjectReferenceManager referenceManager = fProjectManager.getProjectReferenceManager();
        ProjectReference projectReference = TakeReferenceSnapshotAction.getProjectReference(referenceManager, fReference);

        // If the user declines, nothing changes. When no snapshot is stored, the handler returns
        // true without asking, so the null store still runs.
        if (!WarnOnReferenceSnapshotChangeHandler.doesUserWantToChangeStoredSnapshot(referenceManager, projectReference, fViewContext)) {
            return;
        }

        // Storing null is how the stored snapshot is removed.
        referenceManager.storeSnapshot(projectReference, null);
    }
}
