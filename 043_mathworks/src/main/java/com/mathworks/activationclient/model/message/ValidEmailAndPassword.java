/*
 * Boolean message whose value is fixed by its constructor argument.
 */
package com.mathworks.activationclient.model.message;

public class ValidEmailAndPassword extends BooleanActivationMessage {
    public ValidEmailAndPassword(final boolean value) {
        super(value);
    }
}
