/*
 * Boolean result that ActivateAnonState.validate sends on every call.
 */
package com.mathworks.activationclient.model.message;

public class ValidDataForActivateAnon extends BooleanActivationMessage {
    public ValidDataForActivateAnon(final boolean value) {
        super(value);
    }
}
