package com.mathworks.cmlink.util.ui.dialog.revisions;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.differencing.FileRevisionDifferencer;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;

import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): the user picks a revision of a file, which the differencer compares the file with. */
public final class CompareToRevisionDialog {

    private CompareToRevisionDialog() {
    }

    public static void performInteractiveComparison(File file, ApplicationInteractor interactor, InternalCMAdapter adapter,
                                                    FileRevisionDifferencer differencer) throws ConfigurationManagementException {
        Revision revision = RevisionChooser.choose("Compare to revision", file, interactor, RevisionChooser.revisions(file, adapter));
        if (revision != null) {
            differencer.showDifferenceTo(file, revision);
        }
    }
}
