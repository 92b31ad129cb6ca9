/*
 * Activation state for activating on behalf of another person. validate checks the other account's
 * name, email and, for one activation type, user name. The check depends on the entitlement
 * selected on the primary account. activate delegates to the web-service caller. getAccount
 * returns the model's other account, so callers see that person's data rather than the primary
 * account.
 */
package com.mathworks.activationclient.model.states;

import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.WebServiceCaller;
import com.mathworks.activationclient.model.message.ActivatingForOther;
import com.mathworks.activationclient.model.message.ValidDataForActivateOther;
import com.mathworks.instwiz.EmailValidator;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

public class ActivateOtherState implements ActivateState {
    private final ActivationModel activationModel;
    private final WebServiceCaller webServiceCaller;

    ActivateOtherState(final ActivationModel activationModel,
                       final WebServiceCaller webServiceCaller) {
        this.activationModel = activationModel;
        this.webServiceCaller = webServiceCaller;
    }

    public void notifyState() {
        activationModel.sendMessage(new ActivatingForOther());
    }

    /**
     * The result stays false when no entitlement is selected, and it is sent in every case.
     */
    public void validate() {
        boolean isValid = false;
        final Account otherAccount = activationModel.getOtherAccount();
        final String firstName = otherAccount.getFirstName();
        final String lastName = otherAccount.getLastName();
        final String email = otherAccount.getEmailAddress();
        final String userName = otherAccount.getUserName();
        // The entitlement comes from the primary account, while the details being checked come
        // from the other account.
        final MWAEntitlement selectedEntitlement = activationModel.getAccount().getSelectedEntitlement();
        if (selectedEntitlement != null) {
            // this activation type also requires a user name
            if (selectedEntitlement.getActivationTypeId().equalsIgnoreCase("186")) {
                // A null name is not equal to "", so it passes its check; e.g. an empty user name
                // makes the result false here.
                isValid = ((!"".equalsIgnoreCase(firstName)) &&
                        (!"".equalsIgnoreCase(lastName)) &&
                        (!"".equalsIgnoreCase(userName)) &&
                        (EmailValidator.validate(email)));
            } else {
                // Other activation types skip the user-name check.
                isValid = ((!"".equalsIgnoreCase(firstName)) &&
                        (!"".equalsIgnoreCase(lastName)) &&
                        (EmailValidator.validate(email)));
            }
        }
        activationModel.sendMessage(new ValidDataForActivateOther(isValid));
    }

    public String activate() {
        return webServiceCaller.activateOther();
    }

    public Account getAccount() {
        return activationModel.getOtherAccount();
    }
}
