/*
 * Contract shared by the five states that ActivateStateFactoryImpl builds.
 */
package com.mathworks.activationclient.model.states;

import com.mathworks.mlwebservices.Account;

public interface ActivateState {
    void notifyState();

    void validate();

    String activate();

    Account getAccount();
}
