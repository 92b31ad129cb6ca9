/*
 * Asks the user to confirm replacing a reference's stored snapshot, showing that snapshot's date.
 * The warn-on-change preference is handed to UndoableWarningDialog. The static helper creates a
 * handler for each call and fetches the stored snapshot. It skips the prompt and returns true when
 * no snapshot is stored, and it always disposes the handler before returning.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.UndoableWarningDialog;
import com.mathworks.toolbox.slproject.project.prefs.global.warnings.WarnOnReferenceSnapshotChangePref;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.toolbox.slproject.project.references.NoStoredSnapshotException;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectSnapshot;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;

public class WarnOnReferenceSnapshotChangeHandler implements Disposable {

    /**
     * Preference item given to the dialog; it is disposed with this handler.
     */
    private final PreferenceItem<Boolean> fWarnOnSnapshotChange;
    
    public WarnOnReferenceSnapshotChangeHandler() {
        fWarnOnSnapshotChange = new WarnOnReferenceSnapshotChangePref();
    }

    public boolean confirmWithUser(ProjectSnapshot snapshot, ViewContext vc) {
        // The stored snapshot's date fills the warning message; the returned boolean is the user's
        // consent.
        return UndoableWarningDialog.confirmWithUser(SlProjectResources.getString("view.references.snapshot.warining.change", snapshot.getDate()), vc, fWarnOnSnapshotChange);
    }

    @Override
    public void dispose() {
        fWarnOnSnapshotChange.dispose();
    }

    static boolean doesUserWantToChangeStoredSnapshot(ProjectReferenceManager referenceManager, ProjectReference reference, ViewContext viewContext) throws ProjectException {
        WarnOnReferenceSnapshotChangeHandler changeWarnings = new WarnOnReferenceSnapshotChangeHandler();
        try {
            // Throws NoStoredSnapshotException when the reference has nothing stored.
            ProjectSnapshot snapshot = referenceManager.getSnapshotFor(reference);
            return changeWarnings.confirmWithUser(snapshot, viewContext);
        } catch (NoStoredSnapshotException e) {
            // With nothing stored, there is nothing to overwrite, so the change goes ahead without
            // a prompt.
            return true;
        } finally {
            // Runs on every exit, including a return or a ProjectException passed on to the
            // caller, so the preference item is always released.
            changeWarnings.dispose();
        }
    }
}
