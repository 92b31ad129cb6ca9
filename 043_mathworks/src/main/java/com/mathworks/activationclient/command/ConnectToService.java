package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.activationclient.model.ActivationModel;

/**
 * Connect to the service.
 *
 */
class ConnectToService implements ControllerCommand {
    private ControllerCommand command = null;

    /**
     * Create a ConnectToService command with a successor command.
     * @param successorCommand The command that should be invoked after
     * the the service connection is successfully made.
     */
    ConnectToService(ControllerCommand successorCommand) {
        this();
        // A null successor leaves the field null, so execute falls back to the login panel.
        if (successorCommand != null) {
            command = successorCommand;
        }
    }

    /**
     * Create a ConnectToService command without a successor command.
     */
    ConnectToService() {
        //do nothing
    }

    /** {@inheritDoc} */
    public void execute(ApplicationController controller) {
        ActivationModel model = controller.getModel();
        // When the connection fails, no further command runs.
        if (model.connectToServices(false)) {
            ControllerCommandFactory factory = controller.getCommandFactory();
            // The default is created on the first successful connect and kept in the field. Later
            // executions reuse it.
            if (command == null) {
                command = factory.createShowLoginPanelCommand();
            }
            command.execute(controller);
        }
    }
}
