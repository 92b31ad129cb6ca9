/*
 * Handles the sign-in step, where the user logs in with email and password, switches to creating
 * an account, or activates online from a license file. Each field setter stores its value and asks
 * the model to validate the pair. The ValidEmailAndPassword reply then puts a login command on
 * Next or clears it. A StartStateKey or StartStateTokenKey message prepares nextCommand, the
 * follow-up handed to the login command, and takes effect only if it arrives before that command
 * is built.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.command.ControllerCommand;
import com.mathworks.activationclient.command.ControllerCommandFactory;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.CreatingAccountForSelf;
import com.mathworks.activationclient.model.message.StartStateKey;
import com.mathworks.activationclient.model.message.StartStateTokenKey;
import com.mathworks.activationclient.model.message.ValidDataForOnlineActivateLicenseFile;
import com.mathworks.activationclient.model.message.ValidEmailAndPassword;
import com.mathworks.activationclient.view.login.LoginPanel;
import com.mathworks.activationclient.view.login.LoginPanelController;

public class LoginPanelControllerImpl extends BasePanelController implements LoginPanelController {

    private LoginPanel panel;
    /**
     * Stays null unless a key start state was dispatched; then it validates the entitlement and
     * afterwards shows the activation key panel.
     */
    private ControllerCommand nextCommand;
    private String emailAddress;
    private String password;

    public LoginPanelControllerImpl(ApplicationController applicationController,
                                    ActivationModel model,
                                    ControllerCommandFactory commandFactory) {

        super(applicationController, model, commandFactory);
    }

    // Set the Panel and initialise it
    public final void setPanel(final LoginPanel panel) {
        assert null == this.panel;
        this.panel = panel;
        this.panel.setLoggingInOption();
        super.setPanel(panel);
        setNextButtonCommand(null);
    }

    public void setPassword(String password) {
        this.password = password;
        model.validateEmailPassword(emailAddress, this.password);
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
        model.validateEmailPassword(this.emailAddress, password);
    }

    public void setLoggingIn() {
        model.setLoggingIn();
        panel.setLoggingInOption();
        // Re-validates so that switching back from the create-account option restores the Next
        // command if the stored email and password are already valid.
        model.validateEmailPassword(emailAddress, password);
    }

    public void setCreatingAccount() {
        // No validation here. Next changes only when a CreatingAccountForSelf message with a true
        // value arrives; a false value leaves the current command in place.
        model.setCreatingAccount();
        panel.setCreateAccountOption();
    }

    void dispatch(ValidEmailAndPassword validEmailAndPassword) {
        if (validEmailAndPassword.getValue()) {
            // Captures nextCommand as it is now, so a later start-state message does not alter a
            // login command that is already on Next.
            setNextButtonCommand(commandFactory
                .createLoginCommand(emailAddress, password, nextCommand));
        } else {
            setNextButtonCommand(null);
        }
    }

    void dispatch(CreatingAccountForSelf creatingAccountForSelf) {
        if (creatingAccountForSelf.getValue()) {
            setNextButtonCommand(commandFactory.createShowCreateAccountPanelCommand());
        }
    }

    void dispatch(StartStateKey startStateKey) {
        // Set up the next collection command, to be used later
        final ControllerCommand nextCommand = commandFactory
            .createShowActivationKeyPanelCommand();
        // Both key start states build the same chain: validate the entitlement, then show the
        // activation key panel.
        this.nextCommand = commandFactory.createValidateEntitlementCommand(nextCommand);
    }

    void dispatch(StartStateTokenKey startStateTokenKey) {
        // Set up the next collection command, to be used later
        final ControllerCommand nextCommand = commandFactory
            .createShowActivationKeyPanelCommand();
        this.nextCommand = commandFactory.createValidateEntitlementCommand(nextCommand);
    }

    public void setActivatingOnlineFromLicenseFile() {
        model.activatingFromLicenseFile();
        panel.setProvideLicenseFile();
    }

    public void setLicenseFile(String path) {
        // The path goes straight to the model; the ValidDataForOnlineActivateLicenseFile reply
        // decides whether Next activates.
        model.setLicenseFile(path);
    }

    void dispatch(ValidDataForOnlineActivateLicenseFile valid) {
        if (valid.getValue()) {
            setNextButtonCommand(commandFactory.createActivateCommand());
        } else {
            setNextButtonCommand(null);
        }
    }

    @Override
    String getHelpPath() {
        return "help.login";
    }

    ControllerCommand getNextCommand() {
        // Returns null if no key start state has been received.
        return nextCommand;
    }

}
