/*
 * Boolean validation result sent by ActivateSelfState.validate.
 */
package com.mathworks.activationclient.model.message;

public class ValidDataForActivateSelf extends BooleanActivationMessage {
    public ValidDataForActivateSelf(final boolean value) {
        super(value);
    }
}
