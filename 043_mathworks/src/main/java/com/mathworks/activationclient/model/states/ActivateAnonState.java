/*
 * Activation state for anonymous activation. It announces itself with ActivatingAnon and hands the
 * activation request to the web-service caller. It exposes the model's primary account.
 */
package com.mathworks.activationclient.model.states;

import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.WebServiceCaller;
import com.mathworks.activationclient.model.message.ActivatingAnon;
import com.mathworks.activationclient.model.message.ValidDataForActivateAnon;
import com.mathworks.mlwebservices.Account;

class ActivateAnonState implements ActivateState {
    private final ActivationModel activationModel;
    private final WebServiceCaller webServiceCaller;

    ActivateAnonState(final ActivationModel activationModel,
                      final WebServiceCaller webServiceCaller) {
        this.activationModel = activationModel;
        this.webServiceCaller = webServiceCaller;
    }

    public void notifyState() {
        activationModel.sendMessage(new ActivatingAnon());
    }

    public void validate() {
        // No data is read from the model; every call reports the data as invalid.
        activationModel.sendMessage(new ValidDataForActivateAnon(false));
    }

    public String activate() {
        // Returns whatever String the caller produces, unchanged.
        return webServiceCaller.activateAnonymous();
    }

    public Account getAccount() {
        return activationModel.getAccount();
    }
}
