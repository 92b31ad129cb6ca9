/*
 * Runs activation straight through the model with no panels shown and prints a one-word outcome to
 * standard output.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;

/**
 * Activates without user interaction and prints the outcome.
 */
class StartSilentInstallCommand implements ControllerCommand {

    public void execute(ApplicationController controller) {

        // No follow-up command runs after this; the boolean result is only printed, never returned
        // or stored.
        final boolean result = controller.getModel().activate();

        if (true == result) {
            System.out.println("Success");
        } else {
            System.out.println("Oops");
        }
    }
}
