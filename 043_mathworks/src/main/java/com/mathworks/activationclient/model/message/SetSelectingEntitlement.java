/*
 * Boolean message whose value is fixed by its constructor argument.
 */
package com.mathworks.activationclient.model.message;

public class SetSelectingEntitlement extends BooleanActivationMessage {
    public SetSelectingEntitlement(final boolean value) {
        super(value);
    }
}
