/*
 * Boolean message whose value is fixed by its constructor argument.
 */
package com.mathworks.activationclient.model.message;

public class DcAnonymous extends BooleanActivationMessage {
    public DcAnonymous(final boolean value) {
        super(value);
    }
}
