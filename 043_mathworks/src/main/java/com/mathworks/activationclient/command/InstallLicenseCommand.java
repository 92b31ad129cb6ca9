package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.activationclient.model.ActivationModel;

/**
 * Encapsulates the installation of the retrieved
 * license through the model, then shows the final panel
 * on success.
 *
 */
class InstallLicenseCommand implements ControllerCommand {
    InstallLicenseCommand() {
    }

    /** {@inheritDoc} */
    public void execute(ApplicationController controller) {
        ActivationModel model = controller.getModel();
        // The final panel is shown only after the model reports the license was installed. Failure
        // ends here.
        if (model.installLicense()) {
            controller.getCommandFactory().createShowFinalPanelCommand().execute(controller);
        }
    }
}
