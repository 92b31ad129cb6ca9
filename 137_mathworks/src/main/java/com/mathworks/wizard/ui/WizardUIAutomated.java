package com.mathworks.wizard.ui;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.wizard.command.Command;

import java.awt.Component;
import java.awt.Image;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Automated version of {@link WizardUI} which answers non-error questions and warnings
 * without user interaction. The message passed to the user is logged instead.
 */
final class WizardUIAutomated implements WizardUI {

    private final WizardUI wizardUI;
    private final AppLogger appLogger;

    @Inject
    WizardUIAutomated(@Named(UIModule.BASE_WIZARD_UI) WizardUI wizardUI, AppLogger appLogger){
        this.wizardUI = wizardUI;
        this.appLogger = appLogger;
    }

    @Override
    public void showErrorMessage(String title, String message) {
        wizardUI.showErrorMessage(title, message);
    }

    @Override
    public boolean getResponseToYesNoQuestion(String title, String message, MessageType messageType) {
        // YES_NO has default index 0, so non-error yes/no questions always return true here. Other
        // calls can still get NO through getResponseToQuestion.
        return getResponseToQuestion(title, message, messageType, OptionType.YES_NO).equals(Response.YES);
    }

    /**
     * {@inheritDoc}
     * Error questions are passed to the base UI. Otherwise the message that would have been
     * shown to the user is logged and the default value for the OptionType is returned.
     * @param title
     * @param message
     * @param messageType
     * @param optionType
     * @return the base UI's response, or OptionType.getDefaultResponse
     */
    @Override
    public Response getResponseToQuestion(String title, String message, MessageType messageType, OptionType optionType ) {
        // Only ERROR messages reach the user. Any other type, including null, is logged and
        // answered automatically.
        if (MessageType.ERROR.equals(messageType)) {
            return wizardUI.getResponseToQuestion(title, message, messageType, optionType);
        } else {
            // Only the message is logged; the title is dropped.
            appLogger.logMsg(message);
            // Returns the button at the OptionType's default index. For example, DEFAULT_NO_YES_NO
            // returns NO and DEFAULT_RECOMMEND_ACCEPT_RECOMMEND_CANCEL returns YES.
            return optionType.getDefaultResponse();
        }
    }

    @Override
    public void setTitle(String title) {
        wizardUI.setTitle(title);
    }

    /**
     * {@inheritDoc}
     * Log the message as a warning.
     * @param title
     * @param message
     * @return always {@code true}
     */
    @Override
    public boolean showWarningMessage(String title, String message) {
        // Warnings are never shown in automated mode. The method always reports true, as if OK had
        // been clicked.
        final String msg = "Warning: " + message;
        appLogger.logMsg(msg);
        return true;
    }

    @Override
    public void closeAndDispose() {
        wizardUI.closeAndDispose();
    }

    @Override
    public void showProgress(String title, String message, Command command) {
        wizardUI.showProgress(title, message, command);
    }

    @Override
    public void hideProgress() {
        wizardUI.hideProgress();
    }

    @Override
    public void showInfoMessage(String message, Component parentComponent) {
        wizardUI.showInfoMessage(message, parentComponent);    
    }

    @Override
    public boolean showPlainMessage(String message, Component parentComponent) {
        return wizardUI.showPlainMessage(message, parentComponent);    
    }

    @Override
    public void showPanel(JPanel panel, final String title, JPanel buttonPanel, JButton defaultButton, Command disposeCommand, String helpByLineText,
                          String helpTopic) {
        wizardUI.showPanel(panel, title, buttonPanel, defaultButton, disposeCommand, helpByLineText, helpTopic);   
    }

    /**
     * {@inheritDoc}
     * Pass the message to the base UI.
     * @param message
     * @param parentComponent
     * @return {@code true} If the user clicked OK 
     */
    @Override
    public boolean showMessageWithoutHidingProgressDialog(String message, Component parentComponent) {
        return wizardUI.showMessageWithoutHidingProgressDialog(message, parentComponent);
    }

    @Override
    public void setIconImages(List<Image> icons) {
        wizardUI.setIconImages(icons);
    }

    @Override
    public void showBusyCursor(Command disposeCommand) {
        wizardUI.showBusyCursor(disposeCommand);
    }

    @Override
    public void showInfoMessage(String title, String message) {
       wizardUI.showInfoMessage(title, message);
    }

    @Override
    public void hideBusyCursor() {
        wizardUI.hideBusyCursor();
    }
}
