/*
 * Boolean message; its single flag is set once at construction.
 */
package com.mathworks.activationclient.model.message;

public class CreatingAccountForSelf extends BooleanActivationMessage {
    public CreatingAccountForSelf(final boolean value) {
        super(value);
    }
}
