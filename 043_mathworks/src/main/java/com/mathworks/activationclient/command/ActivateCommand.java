package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.activationclient.model.ActivationModel;

/**
 * This class's responsibility is to call the activate
 * route operation on the model.
 *
 */
class ActivateCommand implements ControllerCommand {
    ActivateCommand() {
    }

    /** {@inheritDoc} */
    public void execute(ApplicationController controller) {
        ActivationModel model = controller.getModel();
        // Network license validation runs only after the model reports a successful activation. On
        // failure no command follows.
        if (model.activate()) {
            controller.getCommandFactory().createValidateNetworkLicenseCommand().execute(controller);
        }
    }
}
