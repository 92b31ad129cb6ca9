/*
 * Records the chosen entitlement id in the model and then runs a validate-entitlement command from
 * the factory, with no follow-up command.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.activationclient.model.ActivationModel;

public final class ValidateEntitlementByEntitlementIdCommand
        implements ControllerCommand {

    private String entitlementId;

    ValidateEntitlementByEntitlementIdCommand(final String entitlementId)
    {
        this.entitlementId = entitlementId;
    }

    public void execute(final ApplicationController controller)
    {
        final ActivationModel model = controller.getModel();

        // Set before validation so the model holds the selected entitlement when the next command
        // runs.
        model.setEntitlement(entitlementId);
        controller.getCommandFactory().createValidateEntitlementCommand()
                  .execute(controller);
    }
}
