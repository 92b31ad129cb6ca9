/*
 * Stores an activation key in the model, then runs a validate-entitlement command built by the
 * controller's factory, passing along an optional follow-up command.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.activationclient.model.ActivationModel;

public final class ValidateEntitlementByActivationKeyCommand
        implements ControllerCommand {

    private String activationKey;
    /**
     * Null when the one-argument constructor is used; it is handed to the factory as it is.
     */
    private ControllerCommand command;

    ValidateEntitlementByActivationKeyCommand(final String activationKey)
    {
        this.activationKey = activationKey;
    }

    ValidateEntitlementByActivationKeyCommand(ControllerCommand command,
                                              final String activationKey)
    {
        this.command = command;
        this.activationKey = activationKey;
    }

    public void execute(final ApplicationController controller)
    {
        final ActivationModel model = controller.getModel();

        // The key is set first so the validation step, which runs right after, finds it in the
        // model.
        model.setActivationKey(activationKey);
        controller.getCommandFactory().createValidateEntitlementCommand(command)
                  .execute(controller);
    }
}
