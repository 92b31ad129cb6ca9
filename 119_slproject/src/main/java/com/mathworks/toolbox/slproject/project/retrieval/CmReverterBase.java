/*
 * Runs the interactive revert-to-revision dialog for one file while showing a progress message,
 * then tells listeners that status changed. The message is set before the dialog and cleared in
 * finally, so it does not linger after success, cancel or failure.
 */
package com.mathworks.toolbox.slproject.project.retrieval;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.resources.CMResources;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.ui.dialog.revisions.RevertToRevisionDialog;

import java.io.File;

/**
 * A {@link CMReverter}, which wraps the cmlink revert dialog.
 */
public class CmReverterBase implements CMReverter {

    private final ApplicationInteractor fApplicationInteractor;
    private final InternalCMAdapter fCmAdapter;

    public CmReverterBase(ApplicationInteractor applicationInteractor, InternalCMAdapter cmAdapter) {
        fApplicationInteractor = applicationInteractor;
        fCmAdapter = cmAdapter;
    }

    @Override
    public void revert(File fileToRevert) throws ConfigurationManagementException {
        try {
            fApplicationInteractor.getProgressIndicator().setCurrentMessage(CMResources.getString("cmTask.listRevisions"));
            // statusChanged is broadcast here only when the dialog reports a revert, and before
            // rethrowing a CM exception; the finally block broadcasts again in every case.
            if (RevertToRevisionDialog.performInteractiveRevert(fileToRevert, fApplicationInteractor, fCmAdapter)) {
                update();
            }
        } catch (ConfigurationManagementException cmException) {
            update();
            throw cmException;
        } finally {
            fApplicationInteractor.getProgressIndicator().setCurrentMessage("");
            fApplicationInteractor.getStatusBroadcaster().statusChanged();
        }
    }

    private void update() {
        fApplicationInteractor.getStatusBroadcaster().statusChanged();
    }
}
