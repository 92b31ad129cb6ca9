/*
 * Builds a new command object for each request. Each factory method maps to one package-private
 * command class and passes its arguments to that class's constructor. The factory keeps no state,
 * so every call returns a fresh instance and one factory can serve any number of controllers.
 * Commands reach the next command through controller.getCommandFactory(), so this class is where
 * the flow between panels and service calls is wired.
 */
package com.mathworks.activationclient.command;

import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

/**
 * An implementation of the <code>ControllerCommandFactory</code>.
 *
 */
public final class ControllerCommandFactoryImpl implements ControllerCommandFactory {
    /** {@inheritDoc} */
    public ControllerCommand createActivateCommand() {
        // ActivateCommand moves on to network license validation only when model.activate()
        // returns true.
        return new ActivateCommand();
    }

    /** {@inheritDoc} */
    public ControllerCommand createConnectToServiceCommand(ControllerCommand command) {
        // A null successor is accepted; ConnectToService then falls back to the login panel
        // command when it runs.
        return new ConnectToService(command);
    }

    /** {@inheritDoc} */
    public ControllerCommand createConnectToServiceCommand() {
        // With no successor, the command shows the login panel after connecting successfully.
        return new ConnectToService();
    }

    /** {@inheritDoc} */
    public ControllerCommand createCreateAccountForSelfCommand(String emailAddress,
            String firstName,
            String lastName,
            String activationKey) {
        // The arguments go into the command unchanged and are compared with the current account
        // only when it executes.
        return new CreateProfileForSelf(emailAddress, firstName, lastName, activationKey);
    }

    /** {@inheritDoc} */
    public ControllerCommand createCreateProfileForOtherCommand() {
        // Takes no arguments, because the command reads the other user's profile data through the
        // model.
        return new CreateProfileForOther();
    }

    /** {@inheritDoc} */
    public ControllerCommand createValidateEntitlementCommand() {
        return new ValidateEntitlementCommand();
    }

    /** {@inheritDoc} */
    public ControllerCommand createValidateEntitlementCommand(ControllerCommand command) {
        return new ValidateEntitlementCommand(command);
    }

    /** {@inheritDoc} */
    public ControllerCommand createValidateEntitlementByActivationKeyCommand(String actKey) {
        return new ValidateEntitlementByActivationKeyCommand(actKey);
    }

    /** {@inheritDoc} */
    public ControllerCommand createValidateEntitlementByEntitlementIdCommand(String entitlementId) {
        return new ValidateEntitlementByEntitlementIdCommand(entitlementId);
    }

    /** {@inheritDoc} */
    public ControllerCommand createGetEntitlementsCommand() {
        // GetEntitlements chooses the selection, activation key or login panel from the model's
        // state when it runs.
        return new GetEntitlements();
    }

    /** {@inheritDoc} */
    public ControllerCommand createLoginCommand(String userName, String password, ControllerCommand command) {
        return new Login(userName, password, command);
    }

    /** {@inheritDoc} */
    public ControllerCommand createLoginCommand(String userName, String password) {
        return new Login(userName, password);
    }

    /** {@inheritDoc} */
    public ControllerCommand createShowActivateOtherPanelCommand() {
        return new ShowActivateOtherPanel();
    }

    /** {@inheritDoc} */
    public ControllerCommand createShowActivationOptionsPanelCommand() {
        return new ShowActivationOptionsPanel();
    }

    /** {@inheritDoc} */
    public ControllerCommand createShowActivationTypePanelCommand() {
        return new ShowActivationTypePanel();
    }

    /** {@inheritDoc} */
    public ControllerCommand createShowConfirmationPanelCommand() {
        return new ShowConfirmationPanel();
    }

    /** {@inheritDoc} */
    public ControllerCommand createShowCreateAccountPanelCommand() {
        return new ShowCreateAccountPanel();
    }

    /** {@inheritDoc} */
    public ControllerCommand createShowEntitlementSelectionPanelCommand() {
        return new ShowEntitlementSelectionPanel();
    }

    /** {@inheritDoc} */
    public ControllerCommand createShowFinalPanelCommand() {
        return new ShowFinalPanel();
    }

    /** {@inheritDoc} */
    public ControllerCommand createShowLoginPanelCommand() {
        return new ShowLoginPanel();
    }

    /** {@inheritDoc} */
    public ControllerCommand createShowActivationKeyPanelCommand() {
        return new ShowActivationKeyPanel();
    }

    /** {@inheritDoc} */
    public ControllerCommand createShowUserNamePanelCommand() {
        return new ShowUserNamePanel();
    }

    /** {@inheritDoc} */
    public ControllerCommand createShowWelcomPanelCommand() {
        return new ShowWelcomePanel();
    }

    /** {@inheritDoc} */
    public ControllerCommand createShowNextStepsPanelCommand() {
        return new ShowNextStepsPanel();
    }

    /** {@inheritDoc} */
    public ControllerCommand createFinishCommand() {
        // Ends the application through controller.exit() when executed.
        return new FinishCommand();
    }

    /** {@inheritDoc} */
    public ControllerCommand createStartMatlabCommand() {
        return new StartMatlabCommand();
    }

    /** {@inheritDoc} */
    public ControllerCommand createInstallLicenseCommand() {
        return new InstallLicenseCommand();
    }

    /** {@inheritDoc} */
    public ControllerCommand createStartSilentInstallCommand() {
        return new StartSilentInstallCommand();
    }

    /** {@inheritDoc} */
    public ControllerCommand createShowLicenseFileRetrievalPanelCommand() {
        return new ShowLicenseFileRetrievalPanelCommand();
    }

    /** {@inheritDoc} */
    public ControllerCommand createShowUnprocessedLicenseFileCommand() {
        return new ShowUnprocessedLicenseFileCommand();
    }

    /** {@inheritDoc} */
    public ControllerCommand createIsNetworkCommand(ControllerCommand command, MWAEntitlement ent) {
        // The successor given here is replaced by the license file retrieval panel command when
        // the entitlement's derived properties mark it as network.
        return new IsNetworkCommand(command, ent);
    }

    /** {@inheritDoc} */
    public ControllerCommand createValidateNetworkLicenseCommand() {
        return new ValidateNetworkLicenseCommand();
    }
}
