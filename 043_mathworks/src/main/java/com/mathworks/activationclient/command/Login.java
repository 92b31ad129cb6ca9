package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.activationclient.model.ActivationModel;

/** This command verifies the username and password credentials supplied by the user with
  * the login service.  This command accepts an optional ControllerCommand which is executed
  * after a successful login; without one, the entitlements are retrieved.
  */
class Login implements ControllerCommand {

    /**
     * Stays null unless a follow-up is supplied; execute then fills in the entitlements command.
     */
    private ControllerCommand command = null;
    private String emailAddress;
    private String password;

    Login(final String emailAddress,
          final String password,
          final ControllerCommand command)
    {
        this(emailAddress, password);

        // A null follow-up keeps the default, so both constructors end with the same fallback.
        if (null != command) {
            this.command = command;
        }
    }

    Login(final String emailAddress, final String password)
    {
        this.emailAddress = emailAddress;
        this.password = password;
    }

    public void execute(final ApplicationController controller)
    {
        final ActivationModel model = controller.getModel();
        final boolean loginSucceeded = model.login(emailAddress, password);

        // A failed login runs no follow-up command.
        if (loginSucceeded) {

            final ControllerCommandFactory commandFactory = controller.getCommandFactory();

            // Created on the first successful login and kept, so later runs reuse it.
            if (null == command) {
                command = commandFactory.createGetEntitlementsCommand();
            }

            command.execute(controller);
        }
    }
}
