/*
 * Boolean message whose value is fixed by its constructor argument.
 */
package com.mathworks.activationclient.model.message;

public class ValidMyUserName extends BooleanActivationMessage {

    public ValidMyUserName(final boolean value) {
        super(value);
    }
}
