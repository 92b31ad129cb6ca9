/*
 * Bridges the activate-for-another-user panel and the activation model. The panel's self or other
 * choice and its text fields are forwarded to the model through the public setters. The model
 * answers with messages that reach the package-private dispatch overloads through
 * BasePanelController.sendMessage. Those handlers switch the panel between self and other mode,
 * show whether a user name is required, fill in the other person's details, and arm or disarm
 * Next. Next goes to the confirmation panel when the self data is valid, and to profile creation
 * for the other person when that data is valid.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ActivatingForOther;
import com.mathworks.activationclient.model.message.ActivatingForSelf;
import com.mathworks.activationclient.model.message.IsLicenseAdmin;
import com.mathworks.activationclient.model.message.LeuData;
import com.mathworks.activationclient.model.message.UserNameRequired;
import com.mathworks.activationclient.model.message.ValidDataForActivateOther;
import com.mathworks.activationclient.model.message.ValidDataForActivateSelf;
import com.mathworks.activationclient.view.other.ActivateOtherPanel;
import com.mathworks.activationclient.view.other.ActivateOtherPanelController;

public class ActivateOtherPanelControllerImpl extends BasePanelController implements ActivateOtherPanelController {

    private ActivateOtherPanel panel;

    public ActivateOtherPanelControllerImpl(ApplicationController applicationController,
                                            ActivationModel model,
                                            ControllerCommandFactory commandFactory) {
        super(applicationController, model, commandFactory);
    }

    public final void setPanel(ActivateOtherPanel activateOtherPanel) {
        assert null == panel;
        panel = activateOtherPanel;

        // The field is assigned before notifyActivateState because the dispatch handlers write to
        // it. Any messages the model sends to this controller during that call are queued, since
        // the base panel is still unset, and super.setPanel replays them at the end.
        final String defaultUserName = model.getUserName();
        panel.setUserNameFieldText(defaultUserName);
        model.notifyActivateState();
        super.setPanel(activateOtherPanel);
    }

    public void activatingForOther() {
        model.activatingForOther();
    }

    public void activatingForSelf() {
        model.activatingForSelf();
    }

    /**
     * Each setter only forwards the value. Validation happens in the model, which reports back
     * with a ValidDataForActivateSelf or ValidDataForActivateOther message.
     */
    public void setUserNameForSelf(String userName) {
        model.setUserNameForSelf(userName);
    }

    public void setFirstNameForOther(String firstName) {
        model.setFirstNameForOther(firstName);
    }

    public void setLastNameForOther(String lastName) {
        model.setLastNameForOther(lastName);
    }

    public void setEmailForOther(String emailAddressForOther) {
        model.setEmailForOther(emailAddressForOther);
    }

    public void setUserNameForOther(String userNameForOther) {
        model.setUserNameForOther(userNameForOther);
    }

    void dispatch(final ActivatingForOther message) {
        panel.setActivatingOther();
    }

    void dispatch(final ActivatingForSelf message) {
        panel.setActivatingSelf();
    }

    void dispatch(final UserNameRequired message) {
        panel.setUserNameRequired(message.getValue());
    }

    @SuppressWarnings("UnusedDeclaration")
    void dispatch(final IsLicenseAdmin message) {

    }

    /**
     * A false value sets a null command, which disables Next. Whichever validity message arrives
     * last decides where Next leads.
     */
    void dispatch(final ValidDataForActivateSelf message) {
        if (message.getValue()) {
            setNextButtonCommand(commandFactory.createShowConfirmationPanelCommand());
        } else {
            setNextButtonCommand(null);
        }
    }

    void dispatch(final ValidDataForActivateOther message) {
        if (message.getValue()) {
            setNextButtonCommand(commandFactory.createCreateProfileForOtherCommand());
        } else {
            setNextButtonCommand(null);
        }
    }

    void dispatch(final LeuData message) {
        panel.setOtherFirstName(message.getFirstName());
        panel.setOtherLastName(message.getLastName());
        panel.setOtherEmailAddress(message.getEmailAddress());
        // First name, last name and email come from the message, but the user name field is always
        // emptied rather than copied.
        panel.setOtherUserName("");
    }

    String getHelpPath() {
        return "help.other";
    }
}
