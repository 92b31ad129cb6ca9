/*
 * Adds web-license environment variables to a command line produced by a wrapped
 * CommandLineBuilder. getCommandLine first builds the inner command line, then reads the user
 * name, token, license ID and license number from the credentials, logs only the user name and
 * license ID, and puts four entries into the environment. The same CommandLine object is returned.
 * Because these entries are put after the wrapped builder runs, they replace any same-named
 * variables it set.
 */
package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.auth.credentials.WebLicenseCredentials;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

public class WebLicensingCommandLineDecorator implements CommandLineDecorator {
    private final CommandLineBuilder fCommandLineBuilder;
    private final WebLicenseCredentials fWebLicenseCredentials;

    public WebLicensingCommandLineDecorator(final CommandLineBuilder commandLineBuilder,
                                            final WebLicenseCredentials credentials) {
        fCommandLineBuilder = commandLineBuilder;
        fWebLicenseCredentials = credentials;
    }

    /**
     * The wrapped builder must run first so that these puts land in, and override, its environment
     * map.
     */
    public CommandLine getCommandLine() {
        final CommandLine commandLine = fCommandLineBuilder.getCommandLine();
        final String webUserName = fWebLicenseCredentials.getWebUserName();
        final String webLicenseToken = fWebLicenseCredentials.getWebLicenseToken();
        final String licenseID = fWebLicenseCredentials.getLicenseID();
        final String licenseNumber = fWebLicenseCredentials.getLicenseNumber();

        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Using web license for user " + webUserName + " with license id " + licenseID);

        // Add the information required to obtain a web license to the environment variable set
        commandLine.environment().put("MLM_WEB_LICENSE", "true");
        // The token goes into the child process environment only, never into the log message
        // above.
        commandLine.environment().put("MLM_WEB_USER_CRED", webLicenseToken);
        commandLine.environment().put("MLM_WEB_ID", licenseID);
        commandLine.environment().put("MDCE_LICENSE_NUMBER", licenseNumber);

        return commandLine;
    }
}
