/*
 * Boolean message; its single flag is set once at construction.
 */
package com.mathworks.activationclient.model.message;

public class ValidCreateAccountData extends BooleanActivationMessage {

    public ValidCreateAccountData(final boolean value) {
        super(value);
    }
}
