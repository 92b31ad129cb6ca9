/*
 * Ends the application by calling controller.exit(); it neither reads nor changes model state.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;

/**
 * Finish the application.
 *
 */
class FinishCommand implements ControllerCommand {
    /** {@inheritDoc} */
    public void execute(ApplicationController controller) {
        controller.exit();
    }
}
