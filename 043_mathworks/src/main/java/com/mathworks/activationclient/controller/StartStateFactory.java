/*
 * Picks the start-state message from which of token, activation key and entitlement ID were
 * supplied, with null meaning not supplied.
 */
package com.mathworks.activationclient.controller;

import com.mathworks.activationclient.model.message.StartState;
import com.mathworks.activationclient.model.message.StartStateId;
import com.mathworks.activationclient.model.message.StartStateKey;
import com.mathworks.activationclient.model.message.StartStateStandard;
import com.mathworks.activationclient.model.message.StartStateToken;
import com.mathworks.activationclient.model.message.StartStateTokenId;
import com.mathworks.activationclient.model.message.StartStateTokenKey;

class StartStateFactory {

    StartState getStartState(String token, String activationKey, String entitlementId) {

        StartState state;
        // Order matters: any non-null key gives Key or TokenKey whatever the ID is, and the ID
        // variants are reached only when the key is null. For example token "t", key null and ID
        // "e" fail the first four checks and yield StartStateTokenId.
        if ((activationKey == null) && (token == null) && (entitlementId == null)) {
            state = new StartStateStandard();
        } else if ((activationKey == null) && (entitlementId == null)) {
            state = new StartStateToken();
        } else if ((token == null) && (activationKey != null)) {
            state = new StartStateKey();
        } else if ((token != null) && (activationKey != null)) {
            state = new StartStateTokenKey();
        } else if (token != null) {
            state = new StartStateTokenId();
        } else {
            state = new StartStateId();
        }
        return state;
    }
}
