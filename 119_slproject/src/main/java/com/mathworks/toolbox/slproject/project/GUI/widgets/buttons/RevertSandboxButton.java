/*
 * Provides a button that reverts the sandbox rooted at the given directory, using a CmReverterBase
 * built from the application interactor and the CM adapter. Failures go to the application
 * interactor's exception handler together with the CM system's name, so the click returns
 * normally.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.buttons;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.toolbox.slproject.project.retrieval.CMReverter;
import com.mathworks.toolbox.slproject.project.retrieval.CmReverterBase;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

public class RevertSandboxButton extends AbstractProjectButton {
    private final ApplicationInteractor fApplicationInteractor;
    private final InternalCMAdapter fCmAdapter;
    private final File fSandboxRoot;
    private final CMReverter fCMReverter;

    public RevertSandboxButton(final ApplicationInteractor applicationInteractor,
                               final InternalCMAdapter cmAdapter,
                               final File sandboxRoot) {

        super("ui.button.cm.revert");
        // The reverter is built once in the constructor and reused on every click.
        fCMReverter = new CmReverterBase(applicationInteractor, cmAdapter);
        fApplicationInteractor = applicationInteractor;
        fCmAdapter = cmAdapter;
        fSandboxRoot = sandboxRoot;
        initializeToolTip();
    }

    protected void clickAction() {
        try {
            fCMReverter.revert(fSandboxRoot);
        } catch (ConfigurationManagementException e) {
            // The adapter field is used only here, to supply the system name passed along with the
            // error.
            fApplicationInteractor.getExceptionHandler().handle(e,
                                                                fCmAdapter.getSystemName());
        }
    }

    public String getToolTip() {
        return SlProjectResources.getString("ui.button.cm.revert.tooltip");
    }
}
