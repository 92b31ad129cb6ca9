/*
 * Records which activation type the user picked on the type panel and decides the following panel.
 * Both update methods set the type in the model and ask the model whether a user name is required
 * for a fixed code. They pass the answer to updateUserNameRequired, together with whether
 * activating for someone else is allowed, which only the Snu path permits.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommand;
import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.view.type.ActivationTypePanel;
import com.mathworks.activationclient.view.type.ActivationTypePanelController;
import com.mathworks.mlwebservices.Account;

/**
 * This is our adapter
 */
public class ActivationTypePanelControllerImpl extends BasePanelController implements ActivationTypePanelController {

    private ActivationTypePanel panel;

    public ActivationTypePanelControllerImpl(ApplicationController applicationController,
                                             ActivationModel model,
                                             ControllerCommandFactory commandFactory) {
        super(applicationController, model, commandFactory);
    }

    public final void setPanel(ActivationTypePanel typePanel) {
        assert (null == panel);
        panel = typePanel;
        super.setPanel(typePanel);
    }

    public void updateModelSnu() {
        model.setActivationTypeSnu();
        updateUserNameRequired(model.checkUserNameRequired("186"), true);
    }

    public void updateModelDc() {
        model.setActivationTypeDc();
        updateUserNameRequired(model.checkUserNameRequired("187"), false);
    }

    String getHelpPath() {
        return "help.type";
    }

    /**
     * There are three outcomes. If a name is required, the account administers the selected
     * entitlement and activating for another is allowed, people are loaded and Next shows the
     * activate other panel. If a name is required otherwise, the model is set to self and Next
     * shows the user name panel. If no name is required, the model is set to self and Next shows
     * confirmation. So the Dc path, which passes false, never reaches the activate other panel.
     * The account must have a selected entitlement.
     */
    private void updateUserNameRequired(final boolean userNameRequired, final boolean allowActivateOther) {
        ControllerCommand nextStep = null;

        // Make sure the user has admin control over the product in question.
        final Account account = model.getAccount();
        final String entitlementId = account.getSelectedEntitlement().getId();

        if (userNameRequired) {
            if (account.isAdmin(entitlementId) && allowActivateOther) {
                model.getPeople();
                nextStep = commandFactory.createShowActivateOtherPanelCommand();
            } else {
                model.activatingForSelf();
                nextStep = commandFactory.createShowUserNamePanelCommand();
            }
        } else {
            model.activatingForSelf();
            nextStep = commandFactory.createShowConfirmationPanelCommand();
        }
        model.validateActivateState();
        setNextButtonCommand(nextStep);
    }
}
