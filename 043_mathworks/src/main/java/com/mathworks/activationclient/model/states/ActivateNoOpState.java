/*
 * Activation state that does nothing: it sends no messages, skips validation and returns an empty
 * string from activate. It still exposes the model's primary account.
 */
package com.mathworks.activationclient.model.states;

import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.mlwebservices.Account;

class ActivateNoOpState implements ActivateState {
    private final ActivationModel activationModel;

    ActivateNoOpState(final ActivationModel activationModel) {
        this.activationModel = activationModel;
    }

    public void notifyState() {
        //nothing to do
    }

    public void validate() {
        //nothing to do
    }

    public String activate() {
        return "";
    }

    public Account getAccount() {
        return activationModel.getAccount();
    }
}
