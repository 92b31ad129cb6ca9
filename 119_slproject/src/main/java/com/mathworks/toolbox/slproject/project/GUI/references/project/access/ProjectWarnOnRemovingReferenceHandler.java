/*
 * Asks the user to confirm removing a project reference, naming the referenced folder in the
 * warning and using the warn-on-remove preference so the warning can be turned off. Callers must
 * call dispose when done to release that preference.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.access;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.UndoableWarningDialog;
import com.mathworks.toolbox.slproject.project.prefs.global.warnings.WarnOnRemoveReferencePref;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;

import java.io.File;
import java.io.IOException;

public class ProjectWarnOnRemovingReferenceHandler implements Disposable {

    private final PreferenceItem<Boolean> fWarnOnRemove =  new WarnOnRemoveReferencePref();

    /**
     * The folder shown to the user is canonicalized where possible, so the message names the real
     * path rather than a relative one.
     */
    public boolean confirmWithUser(FolderReference reference, ViewContext viewContext) {
        final File location = getLocationFor(reference);
        return
            UndoableWarningDialog.confirmWithUser(
                SlProjectResources.getString("view.references.remove.warning", location),
                viewContext,
                fWarnOnRemove);
    }

    @Override
    public void dispose() {
        fWarnOnRemove.dispose();
    }

    /**
     * Falls back to the location exactly as stored when canonicalization fails with an
     * IOException, because the path is only used in the warning text.
     */
    private static File getLocationFor(FolderReference reference) {
        File location = reference.getLocation();
        try {
            location = location.getCanonicalFile();
        } catch (IOException e) {
            // Ignore, does not matter here...
        }

        return location;
    }
}
