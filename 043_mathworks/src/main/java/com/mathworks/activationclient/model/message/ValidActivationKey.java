/*
 * Boolean message whose value is fixed by its constructor argument.
 */
package com.mathworks.activationclient.model.message;

public class ValidActivationKey extends BooleanActivationMessage {
    public ValidActivationKey(final boolean value) {
        super(value);
    }
}
