/*
 * Activation state that takes its license text from a file whose path is held by the model.
 * validate checks only that a path is present and picks the result message by the model's online
 * flag. activate reads the file through InstallerUtilities with this object as the exception
 * handler. Read failures and empty contents both become ErrorMessage messages sent through the
 * model.
 */
package com.mathworks.activationclient.model.states;

import com.mathworks.activationclient.model.ActivationModel;
import com.mathworks.activationclient.model.message.ActivatingFromLicenseFile;
import com.mathworks.activationclient.model.message.ErrorMessage;
import com.mathworks.activationclient.model.message.ValidDataForActivateLicenseFile;
import com.mathworks.activationclient.model.message.ValidDataForOnlineActivateLicenseFile;
import com.mathworks.instutil.InstUtilExceptionHandler;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.InstallerUtilities;
import com.mathworks.mlwebservices.Account;

class ActivateFromLicenseFileState implements ActivateState,
                                              InstUtilExceptionHandler {
    private final ActivationModel activationModel;

    ActivateFromLicenseFileState(final ActivationModel activationModel) {
        this.activationModel = activationModel;
    }

    public void notifyState() {
        activationModel.sendMessage(new ActivatingFromLicenseFile());
    }

    public void validate() {
        final String licenseFilePath = activationModel.getLicenseFile();
        // The path is valid when it is non-null and non-empty; e.g. null or "" gives false, while
        // " " gives true because blanks are not trimmed.
        final boolean isValid = false == (licenseFilePath == null || "".equalsIgnoreCase(licenseFilePath));
        // The online and offline flows receive different message types carrying the same flag.
        if (activationModel.isActivatingOnline()) {
            activationModel.sendMessage(new ValidDataForOnlineActivateLicenseFile(isValid));
        } else {
            activationModel.sendMessage(new ValidDataForActivateLicenseFile(isValid));
        }
    }

    public String activate() {
        // Passing this as the handler routes read failures to exception(Throwable) below.
        final String contents = InstallerUtilities.readFileIntoString(activationModel.getLicenseFile(), this);
        // Empty contents send an error message, but the empty string is still returned to the
        // caller.
        if ("".equals(contents)) {
            final InstUtilResourceBundle rb = this.activationModel.getResources();
            showErrorMessage(rb.getString("error.license.title"), rb.getString("error.license"));
        }
        return contents;
    }

    private void showErrorMessage(final String title, final String message) {
        activationModel.sendMessage(new ErrorMessage(title, message));
    }

    /**
     * Shows the localized text followed by the throwable's own message on a new line.
     */
    public void exception(final Throwable e) {
        final InstUtilResourceBundle rb = this.activationModel.getResources();
        showErrorMessage(rb.getString("license.error.title"),
                         rb.getString("license.error.message") + "\n" + e.getMessage());

    }

    /**
     * The hard flag is ignored, so both severities are reported the same way.
     */
    public void exception(final Throwable e, final boolean hard) {
        exception(e);
    }

    public Account getAccount() {
        return activationModel.getAccount();
    }
}
