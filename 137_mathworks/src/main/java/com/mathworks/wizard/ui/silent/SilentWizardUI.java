/*
 * Takes the place of the wizard's window during a silent run. Messages go to the application
 * logger with an Error, Warning or Info prefix, and questions get fixed answers. The methods that
 * would show or hide panels, icons or cursors do nothing.
 */
package com.mathworks.wizard.ui.silent;

import com.google.inject.Inject;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.wizard.command.Command;
import com.mathworks.wizard.ui.MessageType;
import com.mathworks.wizard.ui.OptionType;
import com.mathworks.wizard.ui.Response;
import com.mathworks.wizard.ui.WizardUI;

import java.awt.Component;
import java.awt.Image;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Silent {@code WizardUI}.
 */
final class SilentWizardUI implements WizardUI {
    private final AppLogger appLogger;

    @Inject
    SilentWizardUI(AppLogger appLogger) {
        this.appLogger = appLogger;
    }

    @Override
    public void showErrorMessage(String title, String message) {
        appLogger.logMsg("Error: " + message);
    }

    @Override
    public boolean getResponseToYesNoQuestion(String title, String message, MessageType messageType) {
        // True only when the answer is YES. Since error-type questions are answered with CANCEL,
        // an error message always yields false here.
        return getResponseToQuestion(title, message, messageType, OptionType.YES_NO).equals(Response.YES);
    }

    @Override
    public Response getResponseToQuestion(String title, String message, MessageType messageType, OptionType optionType) {
        appLogger.logMsg(message);
        // Error messages get CANCEL, and any other message type gets the option type's default
        // response, so that choice is made by OptionType rather than here.
        return MessageType.ERROR.equals(messageType) ? Response.CANCEL : optionType.getDefaultResponse();
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public boolean showWarningMessage(String title, String message) {
        appLogger.logMsg("Warning: " + message);
        // Returns true after logging, with no user input involved.
        return true;
    }

    @Override
    public void showInfoMessage(String title, Component info) {
    }

    @Override
    public boolean showPlainMessage(String title, Component panel) {
        // Always true; the component is neither shown nor logged.
        return true;
    }

    @Override
    public void showPanel(JPanel panel, String title, JPanel buttonPanel, JButton defaultButton, Command doNexCmd, String nextButtonTxt, String cancelButtonTxt) {
    }

    @Override
    public boolean showMessageWithoutHidingProgressDialog(String title, Component info) {
        return true;
    }

    @Override
    public void setIconImages(List<Image> icons) {
    }

    @Override
    public void closeAndDispose() {
    }

    @Override
    public void showProgress(String title, String message, Command cancelCommand) {
        // Only the message is logged; the cancel command is never run here.
        appLogger.logMsg(message);
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showBusyCursor(Command command) {

    }

    @Override
    public void showInfoMessage(String title, String message) {
        appLogger.logMsg("Info: " + message);
    }

    @Override
    public void hideBusyCursor() {
    }
}
