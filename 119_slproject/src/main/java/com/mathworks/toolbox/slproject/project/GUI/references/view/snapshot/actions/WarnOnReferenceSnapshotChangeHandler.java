/*
 * Decides whether a stored snapshot may be replaced or removed. When one exists, the user is shown
 * a warning with its date and asked to confirm. When none exists, the answer is yes without any
 * prompt.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.actions;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.UndoableWarningDialog;
import com.mathworks.toolbox.slproject.project.references.NoStoredSnapshotException;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshot;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class WarnOnReferenceSnapshotChangeHandler {

    /**
     * Returns the warning dialog's answer. lastTakenSnapshot must not be null, since its date is
     * read for the message.
     */
    public boolean confirmWithUser(ProjectSnapshot lastTakenSnapshot, ViewContext viewContext) {
        String preMsg = SlProjectResources.getString("view.references.snapshot.warining.change", lastTakenSnapshot.getDate());
        return UndoableWarningDialog.confirmWithUserNoPref(preMsg, viewContext);
    }

    public static boolean doesUserWantToChangeStoredSnapshot(ProjectReferenceManager referenceManager, ProjectReference projectReference, ViewContext viewContext) throws ProjectException {
        WarnOnReferenceSnapshotChangeHandler handler = new WarnOnReferenceSnapshotChangeHandler();
        try {
            // A NoStoredSnapshotException means nothing would be lost, so true is returned; any
            // other ProjectException from the lookup propagates.
            return handler.confirmWithUser(referenceManager.getSnapshotFor(projectReference), viewContext);
        } catch (NoStoredSnapshotException ignored) {
            return true;
        }
    }
}
