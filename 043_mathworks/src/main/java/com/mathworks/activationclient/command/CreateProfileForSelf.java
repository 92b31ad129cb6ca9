/*
 * Creates a profile for the current user only when the supplied details differ from the logged-in
 * account, then validates entitlements. When the account is logged in and the email, first name,
 * last name and activation key all match ignoring case, no remote call is made and validation runs
 * directly.
 */
package com.mathworks.activationclient.command;

import com.mathworks.activationclient.controller.ApplicationController;
import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.mlwebservices.Account;

/**
 * Create a profile for the given info.
 *
 */
class CreateProfileForSelf implements ControllerCommand {
    private String emailAddress;
    private String firstName;
    private String lastName;
    private String activationKey;

    CreateProfileForSelf(String emailAddress, String firstName, String lastName, String activationKey) {
        super();
        this.emailAddress = emailAddress;
        this.firstName = firstName;
        this.lastName = lastName;
        this.activationKey = activationKey;
    }

    /** {@inheritDoc} */
    public void execute(ApplicationController controller) {
        ActivationModel model = controller.getModel();
        Account account = model.getAccount();
        String curEmailAddress = account.getEmailAddress();
        String curFirstName = account.getFirstName();
        String curLastName = account.getLastName();
        String curActKey = account.getActivationKey();
        // Starts as true so the path that skips creation counts as success.
        boolean created = true;
        //if they do not supply us with any more information, then just validate
        //the current account.
        if (!account.isLoggedIn() || !emailAddress.equalsIgnoreCase(curEmailAddress) || !firstName.equalsIgnoreCase(curFirstName)
            || !lastName.equalsIgnoreCase(curLastName) || !activationKey.equalsIgnoreCase(curActKey)) {
            // No login, or any one field that differs, triggers creation; a change only in letter
            // case does not, because every comparison ignores case. The supplied fields must not
            // be null, since each is the receiver of equalsIgnoreCase.
            created = model.createProfileForSelf(emailAddress, firstName, lastName, activationKey);
        }
        // Validation runs only when creation succeeded or was skipped.
        if (created) {
            controller.getCommandFactory().createValidateEntitlementCommand().execute(controller);
        }
    }
}
