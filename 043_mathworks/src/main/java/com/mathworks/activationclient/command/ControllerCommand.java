package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;

/**
 * Encapsulate the action that should be taken
 * against model objects.
 *
 */
public interface ControllerCommand {
    /**
     * Execute the action specified by this Command.
     * @param controller The controller that hosts this
     * command.
     */
    void execute(ApplicationController controller);
}
