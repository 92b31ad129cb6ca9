package com.mathworks.cmlink.util.ui.dialog.revisions;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;

import java.io.File;
import java.util.Collections;
import java.util.List;

/* Stand-in for the host's source-control link library (not in any part): the user picks a revision of a file to go back to; the newest revision is restored by
   dropping the file's local changes, an older one by writing its text (the adapter's export) over the file.
   Returns whether the file was reverted. */
public final class RevertToRevisionDialog {

    private RevertToRevisionDialog() {
    }

    public static boolean performInteractiveRevert(File file, ApplicationInteractor interactor, InternalCMAdapter adapter)
            throws ConfigurationManagementException {
        List<Revision> revisions = RevisionChooser.revisions(file, adapter);
        Revision revision = RevisionChooser.choose("Revert to revision", file, interactor, revisions);
        if (revision == null) {
            return false;
        }
        if (revision != revisions.get(0)) {
            adapter.export(file, revision, file);
            return true;
        }
        adapter.uncheckout(Collections.singleton(file), new InternalCMAdapter.Attribute[0]);
        return true;
    }
}
