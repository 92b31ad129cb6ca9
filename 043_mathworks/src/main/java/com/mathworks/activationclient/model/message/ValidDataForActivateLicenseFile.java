/*
 * Boolean validation result sent by ActivateFromLicenseFileState when not activating online.
 */
package com.mathworks.activationclient.model.message;

public class ValidDataForActivateLicenseFile extends BooleanActivationMessage {
    public ValidDataForActivateLicenseFile(final boolean value) {
        super(value);
    }
}
