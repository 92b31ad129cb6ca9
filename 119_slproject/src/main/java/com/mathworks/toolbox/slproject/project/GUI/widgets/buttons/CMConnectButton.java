/*
 * Gives the project a button whose click asks the CM interactor to connect, and shows any
 * ConfigurationManagementException through the project exception handler against this button's
 * component.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.buttons;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.internalapi.InternalCMInteractor;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;

public class CMConnectButton extends AbstractProjectButton {
    private final InternalCMInteractor fCMInteractor;

    public CMConnectButton(final InternalCMInteractor cmInteractor) {
        super("ui.button.connect");
        fCMInteractor = cmInteractor;
        initializeToolTip();
    }

    public void clickAction() {
        try {
            // A failure is reported rather than rethrown, so the click handler returns normally.
            fCMInteractor.connect();
        } catch (ConfigurationManagementException e) {
            ProjectExceptionHandler.handle(e, getComponent());
        }
    }

    public String getToolTip() {
        return null;
    }
}
