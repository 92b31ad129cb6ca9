/*
 * Branches are tested in order: anonymous mode, a mutable entitlement, a user-name requirement
 * split by admin role, and finally plain confirmation. When no entitlement is found, the command
 * given to the constructor runs instead, if there is one; when one is found, that command is
 * replaced.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

/** Looks up the entitlement for the account's activation key and chooses the next
  * command to run based on the entitlement and the user's role.
  */
final class ValidateEntitlementCommand implements ControllerCommand {

    /**
     * Set by the constructor and overwritten in execute whenever an entitlement is found; if it is
     * still null at the end, nothing runs.
     */
    private ControllerCommand nextCommand;

    ValidateEntitlementCommand()
    {

    }

    ValidateEntitlementCommand(final ControllerCommand nextCommand)
    {
        this.nextCommand = nextCommand;
    }

    public void execute(final ApplicationController controller) {
        final ActivationModel model = controller.getModel();
        final Account account = model.getAccount();
        final MWAEntitlement entitlement =
            model.getEntitlementByActivationKey(account.getActivationKey());

        if (null != entitlement) {
            final ControllerCommandFactory commandFactory =
                controller.getCommandFactory();
            final String selectedId = entitlement.getActivationTypeId();

            // Anonymous mode skips the type and user-name checks and goes straight to
            // confirmation, activating for the current user.
            if (model.isDcAnonymous()) {
                model.activatingForSelf();
                nextCommand = commandFactory.createShowConfirmationPanelCommand();
            } else if (entitlement.getMutable()) {
                nextCommand =
                    commandFactory.createShowActivationTypePanelCommand();
            } else if (model.checkUserNameRequired(selectedId)) {
                // Admins of the selected entitlement get the list of people loaded so they can
                // activate for someone else; everyone else activates for themselves and is asked
                // for a user name.
                if (account.isAdmin(account.getSelectedEntitlement().getId())) {
                    model.getPeople();
                    nextCommand =
                        commandFactory.createShowActivateOtherPanelCommand();
                } else {
                    model.activatingForSelf();
                    nextCommand =
                        commandFactory.createShowUserNamePanelCommand();
                }
            } else {
                model.activatingForSelf();
                nextCommand =
                    commandFactory.createShowConfirmationPanelCommand();
            }

            // Each branch's choice is wrapped by the network command together with the
            // entitlement, so the panel command runs through that wrapper rather than directly.
            nextCommand =
                commandFactory.createIsNetworkCommand(nextCommand, entitlement);
        }

        if (null != nextCommand) {
            nextCommand.execute(controller);
        }
    }
}
