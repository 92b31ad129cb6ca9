/*
 * Wraps a command line builder and adds web-license settings from the given credentials to the
 * built command's environment before returning it. Each call asks the builder for a command line,
 * reads the user name, token, license ID and license number, logs only the user and ID, then sets
 * four environment variables.
 */
package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.auth.credentials.WebLicenseCredentials;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.process.CommandLine;

public class WebLicensingCommandLineDecorator implements CommandLineDecorator {
    private final CommandLineBuilder fCommandLineBuilder;
    private final WebLicenseCredentials fWebLicenseCredentials;

    public WebLicensingCommandLineDecorator(final CommandLineBuilder commandLineBuilder, final WebLicenseCredentials webLicenseCredentials) {
        fCommandLineBuilder = commandLineBuilder;
        fWebLicenseCredentials = webLicenseCredentials;
    }

    public CommandLine getCommandLine() {
        final CommandLine commandLine = fCommandLineBuilder.getCommandLine();

        final String username = fWebLicenseCredentials.getWebUserName();
        final String credentials = fWebLicenseCredentials.getWebLicenseToken();
        final String licenceID = fWebLicenseCredentials.getLicenseID();

        final String licenseNumber = fWebLicenseCredentials.getLicenseNumber();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Using web license for user " + username + " with license id " + licenceID);

        // The token is passed to the process through the environment and is kept out of the log
        // message above.
        commandLine.environment().put("MLM_WEB_LICENSE", "true");
        commandLine.environment().put("MLM_WEB_USER_CRED", credentials);
        commandLine.environment().put("MLM_WEB_ID", licenceID);
        commandLine.environment().put("MDCE_LICENSE_NUMBER", licenseNumber);

        return commandLine;
    }
}
