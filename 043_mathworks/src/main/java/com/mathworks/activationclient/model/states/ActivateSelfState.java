/*
 * Activation state for activating the user's own account. validate reports whether the primary
 * account has a user name. activate delegates to the web-service caller's activateSelf.
 */
package com.mathworks.activationclient.model.states;

import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.WebServiceCaller;
import com.mathworks.activationclient.model.message.ActivatingForSelf;
import com.mathworks.activationclient.model.message.ValidDataForActivateSelf;
import com.mathworks.mlwebservices.Account;

class ActivateSelfState implements ActivateState {
    private final ActivationModel activationModel;
    private final WebServiceCaller webServiceCaller;

    ActivateSelfState(final ActivationModel activationModel,
                      final WebServiceCaller webServiceCaller) {
        this.activationModel = activationModel;
        this.webServiceCaller = webServiceCaller;
    }

    public void notifyState() {
        activationModel.sendMessage(new ActivatingForSelf());
    }

    public void validate() {
        boolean isValid = false;
        final String userName = activationModel.getAccount().getUserName();
        // Valid means a non-null, non-empty user name; e.g. "" gives false, while any other
        // string, even blanks, gives true.
        if (null != userName && !"".equalsIgnoreCase(userName)) {
            isValid = true;
        }
        activationModel.sendMessage(new ValidDataForActivateSelf(isValid));
    }

    public String activate() {
        return webServiceCaller.activateSelf();
    }

    public Account getAccount() {
        return activationModel.getAccount();
    }
}
