/*
 * Boolean message; its single flag is set once at construction.
 */
package com.mathworks.activationclient.model.message;

public class IsLicenseAdmin extends BooleanActivationMessage {
    public IsLicenseAdmin(final boolean value) {
        super(value);
    }
}
