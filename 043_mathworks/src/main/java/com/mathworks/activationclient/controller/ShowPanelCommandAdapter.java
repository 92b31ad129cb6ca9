/*
 * Gives show-panel commands an execute that passes the command itself to the
 * ApplicationController's nextPanel.
 */
package com.mathworks.activationclient.controller;

public abstract class ShowPanelCommandAdapter implements ShowPanelCommand {

    public void execute(final ApplicationController applicationController) {
        applicationController.nextPanel(this);
    }
}
