/*
 * Final boolean message; ActivateFromLicenseFileState sends it when activating online.
 */
package com.mathworks.activationclient.model.message;

public final class ValidDataForOnlineActivateLicenseFile extends BooleanActivationMessage {
    public ValidDataForOnlineActivateLicenseFile(final boolean value) {
        super(value);
    }
}
