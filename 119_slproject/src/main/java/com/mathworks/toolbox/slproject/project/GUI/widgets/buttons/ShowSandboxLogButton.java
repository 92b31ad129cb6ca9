/*
 * Provides a button that opens the revision log dialog for the sandbox root through the given CM
 * adapter. Around that call, the application's progress indicator shows the revision-listing
 * message. Errors are reported together with the CM system's name.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.buttons;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.resources.CMResources;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.ui.dialog.revisions.RevisionLogDialog;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

public class ShowSandboxLogButton extends AbstractProjectButton {
    private final ApplicationInteractor fApplicationInteractor;
    private final InternalCMAdapter fCmAdapter;
    private final File fSandboxRoot;

    public ShowSandboxLogButton(final ApplicationInteractor applicationInteractor,
                                final InternalCMAdapter cmAdapter,
                                final File sandboxRoot) {
        super("ui.button.cm.log");
        fApplicationInteractor = applicationInteractor;
        fCmAdapter = cmAdapter;
        fSandboxRoot = sandboxRoot;
        initializeToolTip();
    }

    protected void clickAction() {
        try {
            // The message is looked up with an empty argument array. It is set before showFor is
            // called.
            fApplicationInteractor.getProgressIndicator().setCurrentMessage(CMResources.getString("cmTask.listRevisions", new String[0]));
            RevisionLogDialog.showFor(fApplicationInteractor, fSandboxRoot, fCmAdapter);
        } catch (ConfigurationManagementException e) {
            fApplicationInteractor.getExceptionHandler().handle(e,
                                                                fCmAdapter.getSystemName());
        } finally {
            // This runs on both success and failure, so the progress message is always overwritten
            // instead of staying on the listing text.
            fApplicationInteractor.getProgressIndicator().setCurrentMessage("");
        }
    }

    public String getToolTip() {
        return SlProjectResources.getString("ui.button.cm.log.tooltip");
    }
}
