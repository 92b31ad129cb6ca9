/*
 * Boolean message; its single flag is set once at construction.
 */
package com.mathworks.activationclient.model.message;

public class UserNameRequired extends BooleanActivationMessage {
    public UserNameRequired(final boolean value) {
        super(value);
    }
}
