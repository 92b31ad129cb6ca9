/*
 * Declares a controller command that can also show a panel through an ApplicationView.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommand;

public interface ShowPanelCommand extends ControllerCommand {

    void show(final ApplicationView applicationView);

}
