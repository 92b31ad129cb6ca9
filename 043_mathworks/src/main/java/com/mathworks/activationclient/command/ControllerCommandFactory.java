package com.mathworks.activationclient.command;

import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

/**
 * A factory for creating <code>ControllerCommands</code> based
 * on the desired behavior and actually queried information.
 *
 */
public interface ControllerCommandFactory {
    /**
     * Create a ControllerCommand that will activate the given user based off
     * the activation which has been chosen.
     * @return A Command that will activate the product.
     */
    ControllerCommand createActivateCommand();

    /**
     * Create a ControllerCommand with a successor which will then connect to the
     * activation and login web services.
     * Note: The command used here is the one that will be called after connecting.
     * Simply put, this is called with createConnectToServiceCommand(X) then
     * X.execute will be called when it should be.
     * @param successorCommand The command that should be invoked after
     * the service connection is successfully made.
     * @return A Command that will make a web service connection to the service.
     */
    ControllerCommand createConnectToServiceCommand(ControllerCommand successorCommand);

    /**
     * Create a ControllerCommand without a successor which will then connect to the
     * activation and login web services.
     * @return A Command that will make a web service connection to the service.
     */
    ControllerCommand createConnectToServiceCommand();

    /**
     * Create a ControllerCommand that will create a profile for the given user.
     * @param emailAddress The email address of the person to create an account for.
     * @param firstName The first name of the person to create an account for.
     * @param lastName the last name of the person to create an account for.
     * @param activationKey The activation key of the person to create
     * an account for.
     * @return A ControllerCommand that if executed will create an account for the given
     * user.
     */
    ControllerCommand createCreateAccountForSelfCommand(String emailAddress, String firstName,
            String lastName, String activationKey);

    /**
     * Create a ControllerCommand that will create a profile for another user.
     * @return A ControllerCommand that if executed will create an account for the other
     * user.
     */
    ControllerCommand createCreateProfileForOtherCommand();

    /**
     * Create a ControllerCommand without a successor which will validate that the given
     * product has active entitlements.
     * @return The Command to validate a product has been entitled.
     */
    ControllerCommand createValidateEntitlementCommand();

    /**
     * Create a ControllerCommand with a successor which will validate that the given
     * product has active entitlements.
     * @param successorCommand the command that should be invoked after the entitlements
     * are successfully validated.
     * @return The Command to validate a product has been entitled.
     */
    ControllerCommand createValidateEntitlementCommand(ControllerCommand successorCommand);

    /**
     * Create a ControllerCommand that will get an entitlement based on the supplied
     * activation key.
     * @param activationKey The activation key to use to find the
     * entitlement with.
     * @return A Command to fetch an entitlement based on the supplied
     * activation key.
     */
    ControllerCommand createValidateEntitlementByActivationKeyCommand(String activationKey);

    /**
     * Create a ControllerCommand that will get an entitlement based on the supplied
     * entitlement id.
     * @param entitlementId The entitlement id to use to find the
     * entitlement with.
     * @return A Command to fetch an entitlement based on the supplied
     * entitlement id.
     */
    ControllerCommand createValidateEntitlementByEntitlementIdCommand(String entitlementId);

    /**
     * Create a ControllerCommand that will retrieve entitlements for a given user.
     * @return A Command to fetch all entitlements for a user.
     */
    ControllerCommand createGetEntitlementsCommand();

    /**
     * Create a ControllerCommand that will allow the user to login with the supplied
     * username and password. If the login is successful, then the successorCommand
     * will be invoked.
     * @param userName the account to login with.
     * @param password the password to login with.
     * @param successorCommand The command to invoke if the login is successful.
     * @return The Command to allow the user to login.
     */
    ControllerCommand createLoginCommand(String userName, String password, ControllerCommand successorCommand);

    /**
     * Create a ControllerCommand that will allow the user to login with the supplied
     * username and password.
     * @param userName the account to login with.
     * @param password the password to login with.
     * @return The Command to allow the user to login.
     */
    ControllerCommand createLoginCommand(String userName, String password);

    /**
     * Create a ControllerCommand that show a panel that allows users to be created for
     * other users.
     * @return The ShowActivateOtherPanel command.
     */
    ControllerCommand createShowActivateOtherPanelCommand();

    /**
     * Create a ControllerCommand that will show the activation options for a
     * standalone license.
     * @return The command to show the activation options for a standalone
     * license.
     */
    ControllerCommand createShowActivationOptionsPanelCommand();

    /**
     * Create a ControllerCommand that will show the account types options, namely
     * network or standalone.
     * @return The Command to show the activation type options.
     */
    ControllerCommand createShowActivationTypePanelCommand();

    /**
     * Create a ControllerCommand that will show a confirmation panel.
     * @return The command to show the confirmation panel.
     */
    ControllerCommand createShowConfirmationPanelCommand();

    /**
     * Create a ControllerCommand that will show the panel to obtain a
     * users account information.
     * @return The command to show the create account panel.
     */
    ControllerCommand createShowCreateAccountPanelCommand();

    /**
     * Create a ControllerCommand that will show the entitlement selection panel.
     * @return The command that will show the entitlement selection panel.
     */
    ControllerCommand createShowEntitlementSelectionPanelCommand();

    /**
     * Create a ControllerCommand that will show the final completion panel.
     * @return Return the command to show the final completion panel.
     */
    ControllerCommand createShowFinalPanelCommand();

    /**
     * Create a ControllerCommand that will show the panel allowing
     * users to log in with their credentials.
     * @return The command to show the login panel.
     */
    ControllerCommand createShowLoginPanelCommand();

    /**
     * create a ControllerCommand to show the activation key
     * entry panel.
     * @return The command to show the activation key entry panel.
     */
    ControllerCommand createShowActivationKeyPanelCommand();

    /**
     * Create a ControllerCommand that will show the panel for the
     * user to fill in their name.
     * @return Create the command to show the user name panel.
     */
    ControllerCommand createShowUserNamePanelCommand();

    /**
     * Create a ControllerCommand that will show the activation welcome
     * panel for the activation wizard.
     * @return The command to show the welcome panel.
     */
    ControllerCommand createShowWelcomPanelCommand();

    /**
     * Create a ControllerCommand that will show the final instructions panel.
     * @return The command to show this panel.
     */
    ControllerCommand createShowNextStepsPanelCommand();

    /**
     * Create a ControllerCommand that will close the application.
     * @return The command to finish the application.
     */
    ControllerCommand createFinishCommand();

    /**
     * Create a ControllerCommand that will start MATLAB for the user.
     * @return The command to start MATLAB.
     */
    ControllerCommand createStartMatlabCommand();

    /**
     * Create a ControllerCommand that will install the retrieved license
     * to the computer.
     * @return The command to install a license.
     */
    ControllerCommand createInstallLicenseCommand();

    /**
     * Create a ControllerCommand that will start a silent install.
     * @return The command to perform a silent installation activity.
     */
    ControllerCommand createStartSilentInstallCommand();

    /**
     * Create a ControllerCommand that will show the panel to either retrieve the
     * license file or view the installation instructions.
     * @return The command to show the license file retrieval panel.
     */
    ControllerCommand createShowLicenseFileRetrievalPanelCommand();

    /**
     * Create a ControllerCommand that will show a panel that displays the unprocessed
     * version of a retrieved license file.
     * @return The command to show the unprocessed license file panel.
     */
    ControllerCommand createShowUnprocessedLicenseFileCommand();

    /**
     * Create a ControllerCommand that will validate that a successfully networked
     * activation has occurred.
     * @return The command to validate that a network activation has occurred.
     */
    ControllerCommand createValidateNetworkLicenseCommand();

    /**
     * Create a ControllerCommand that will lookup if a given entitlement is a
     * network license or not.
     * @param successorCommand {@link ControllerCommand} to call if the entitlement is not
     * a network license.  Otherwise it is not called and the license file retrieval
     * panel command will be called instead.
     * @param ent The entitlement to check if it is a network license.
     * @return The command to check if a given entitlement is a network license.
     */
    ControllerCommand createIsNetworkCommand(ControllerCommand successorCommand,
                                             MWAEntitlement ent);
}
