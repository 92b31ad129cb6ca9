/*
 * Final boolean message; its flag is fixed at construction and read through getValue.
 */
package com.mathworks.activationclient.model.message;

public final class ActivatingOnline extends BooleanActivationMessage {
    public ActivatingOnline(final boolean value) {
        super(value);
    }
}
