/*
 * Asks the model to create a profile for another user and shows the confirmation panel only when
 * the model reports success; on failure no further command runs.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.activationclient.model.ActivationModel;

/**
 * Create a profile for another user.
 *
 */
class CreateProfileForOther implements ControllerCommand {
    /** {@inheritDoc} */
    public void execute(ApplicationController controller) {
        ActivationModel model = controller.getModel();
        if (model.createProfileForOther()) {
            controller.getCommandFactory().createShowConfirmationPanelCommand().execute(controller);
        }
    }
}
