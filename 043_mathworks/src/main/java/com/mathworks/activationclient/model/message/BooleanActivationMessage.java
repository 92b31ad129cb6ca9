/*
 * Package-private base for messages that carry a single boolean. The boolean is set once in the
 * constructor and read through getValue.
 */
package com.mathworks.activationclient.model.message;

abstract class BooleanActivationMessage implements ActivationMessage {
    private final boolean value;

    BooleanActivationMessage(final boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
