/*
 * Picks the next panel from the entitlements known to the model, fetching them from the service
 * only when none are cached.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.instutil.services.ServiceThreadState;

/**
 * Get the entitlements from the given model, if it cannot
 * retrieve any due to failures then show the login panel again.
 *
 */
class GetEntitlements implements ControllerCommand {
    /** {@inheritDoc} */
    public void execute(ApplicationController controller) {
        ControllerCommandFactory fact = controller.getCommandFactory();
        ActivationModel model = controller.getModel();
        ControllerCommand nextCommand = null;
        // Entitlements already cached skip the remote fetch.
        if (model.hasEntitlements()) {
            nextCommand = fact.createShowEntitlementSelectionPanelCommand();
        } else {
            ServiceThreadState state = model.fetchEntitlements();
            if (state == ServiceThreadState.SUCCESS) {
                if (model.hasEntitlements()) {
                    nextCommand = fact.createShowEntitlementSelectionPanelCommand();
                } else {
                    // A successful fetch that yields zero entitlements leads to entering an
                    // activation key instead.
                    nextCommand = fact.createShowActivationKeyPanelCommand();
                }
            } else if (state == ServiceThreadState.FAIL) {
                // Only FAIL goes back to login. Any other state that is not SUCCESS leaves
                // nextCommand null, so nothing runs and the current panel stays.
                nextCommand = fact.createShowLoginPanelCommand();
            }
        }
        if (nextCommand != null) {
            nextCommand.execute(controller);
        }
    }
}
