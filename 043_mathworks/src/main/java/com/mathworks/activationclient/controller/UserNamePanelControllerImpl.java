/*
 * Manages the user-name step. The model owns the name and the panel edits it. The model's
 * validation reply decides whether Next leads to the confirmation panel.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ValidMyUserName;
import com.mathworks.activationclient.view.username.UserNamePanel;
import com.mathworks.activationclient.view.username.UserNamePanelController;

public class UserNamePanelControllerImpl extends BasePanelController implements UserNamePanelController {

    private UserNamePanel panel;

    public UserNamePanelControllerImpl(ApplicationController applicationController,
                                       ActivationModel model,
                                       ControllerCommandFactory commandFactory) {
        super(applicationController, model, commandFactory);
    }

    public final void setPanel(final UserNamePanel panel) {
        assert this.panel == null;
        this.panel = panel;
        final String name = model.getUserName();
        this.panel.setUserNameTextField(name);
        // Next is set before any validation, so the name taken from the model is accepted until an
        // edit is reported invalid.
        setNextButtonCommand(commandFactory.createShowConfirmationPanelCommand());
        super.setPanel(panel);
    }

    public void updateMyUserName(String userName) {
        // The name is stored in the model before validating, so validateMyUserName checks the new
        // value and the ValidMyUserName handler then sets or clears Next.
        model.setUserNameForSelf(userName);
        model.validateMyUserName();
    }

    void dispatch(ValidMyUserName validMyUserName) {
        if (validMyUserName.getValue()) {
            setNextButtonCommand(commandFactory.createShowConfirmationPanelCommand());
        } else {
            setNextButtonCommand(null);
        }
    }

    @Override
    String getHelpPath() {
        return "help.user";
    }

}
