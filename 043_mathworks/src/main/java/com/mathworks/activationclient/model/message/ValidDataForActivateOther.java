/*
 * Boolean validation result sent by ActivateOtherState.validate.
 */
package com.mathworks.activationclient.model.message;

public class ValidDataForActivateOther extends BooleanActivationMessage {
    public ValidDataForActivateOther(final boolean value) {
        super(value);
    }
}
