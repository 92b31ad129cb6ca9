/*
 * Contract between the panels and the code that runs the activation wizard. It hands out one
 * controller per panel, moves between panels through nextPanel and backPanel, and shows model
 * errors. It also gives access to the model, the view, the command factory and a stored process.
 * ApplicationControllerImpl is the implementation in this document.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ErrorMessage;
import com.mathworks.activationclient.view.confirm.ConfirmationPanelController;
import com.mathworks.activationclient.view.create.CreateAccountPanelController;
import com.mathworks.activationclient.view.finish.FinalPanelController;
import com.mathworks.activationclient.view.key.ActivationKeyPanelController;
import com.mathworks.activationclient.view.login.LoginPanelController;
import com.mathworks.activationclient.view.options.ActivationOptionsPanelController;
import com.mathworks.activationclient.view.other.ActivateOtherPanelController;
import com.mathworks.activationclient.view.selection.EntitlementSelectionPanelController;
import com.mathworks.activationclient.view.steps.NextStepsPanelController;
import com.mathworks.activationclient.view.type.ActivationTypePanelController;
import com.mathworks.activationclient.view.username.UserNamePanelController;
import com.mathworks.activationclient.view.welcome.WelcomePanelController;
import com.mathworks.instwiz.InstWizardIntf;

public interface ApplicationController {
    void start();

    ActivateOtherPanelController getActivateOtherPanelAdapter();

    ActivationOptionsPanelController getActivationOptionsPanelAdapter();

    ActivationTypePanelController getActivationTypePanelAdapter();

    ConfirmationPanelController getConfirmationPanelAdapter();

    CreateAccountPanelController getCreateAccountPanelAdapter();

    EntitlementSelectionPanelController getEntitlementSelectionPanelAdapter();

    FinalPanelController getFinalPanelAdapter();

    LoginPanelController getLoginPanelAdapter();

    ActivationKeyPanelController getActivationKeyPanelAdapter();

    UserNamePanelController getUserNamePanelAdapter();

    WelcomePanelController getWelcomePanelAdapter();

    NextStepsPanelController getNextStepsPanelAdapter();

    ApplicationView getApplicationView();

    /**
     * In ApplicationControllerImpl the command is pushed and shown unless the current top command
     * has the same class. backPanel returns to the previous command but never removes the first
     * one.
     */
    void nextPanel(ShowPanelCommand nextCommand);

    void backPanel();

    /**
     * The implementation shows the message's text and title as an error dialog in the view.
     */
    void dispatch(final ErrorMessage message);

    ActivationModel getModel();

    void exit();

    void helpButton(String path);

    void setMatlabProcess(Process activationProcess);

    Process getMatlabProcess();

    ControllerCommandFactory getCommandFactory();

    /**
     * The implementation returns the view itself, which works because ApplicationView extends
     * InstWizardIntf.
     */
    InstWizardIntf getInstWizard();
}
