/*
 * Boolean message; its single flag is set once at construction.
 */
package com.mathworks.activationclient.model.message;

public class ValidEntitlement extends BooleanActivationMessage {
    public ValidEntitlement(final boolean value) {
        super(value);
    }
}
