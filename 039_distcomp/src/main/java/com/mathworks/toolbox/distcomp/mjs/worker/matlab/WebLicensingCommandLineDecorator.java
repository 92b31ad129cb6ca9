package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.WebLicenseCredentials;
import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

/**
 * A decorator for a command line that configures the command line to use
 * a web license.
 */
public class WebLicensingCommandLineDecorator implements CommandLineDecorator {
    
    /** The command line builder */
    private final CommandLineBuilder fCommandLineBuilder;
    
    /** The web licensing credentials to use */
    private final WebLicenseCredentials fWebLicenseCredentials;
    
    /**
     * Constructs a
     * <code>WebLicensingCommandLineDecorator</code>.
     * @param commandLineBuilder
     *            The command line builder to use when initially creating the
     *            command line.
     * @param webLicenseCredentials
     *            The web license credentials to use when configuring the
     *            decorated command line to use web licensing.
     */
    public WebLicensingCommandLineDecorator(final CommandLineBuilder commandLineBuilder,
            final WebLicenseCredentials webLicenseCredentials) {
        fCommandLineBuilder = commandLineBuilder;
        fWebLicenseCredentials = webLicenseCredentials;
    }
    
    /**
     * Builds up the command line by decorating the basic command line yielded
     * by passing the
     * <code>arguments</code> to the underlying
     * <code>CommandLineBuilder</code> with additional configuration that is
     * required for MATLAB to use the web license.
     * @param arguments The base arguments to pass to the MATLAB process.
     * @return The initialized command line to use to launch the MATLAB worker
     * process.
     */
    @Override
    public CommandLine getCommandLine(final String arguments) {
        
        // Starts from a fresh command line built by the wrapped builder. Anything the builder set
        // stays unless the same variables are put below.
        final CommandLine commandLine = fCommandLineBuilder.getCommandLine(arguments);
        
        final String webUserName = fWebLicenseCredentials.getWebUserName();
        final String webLicenseToken = fWebLicenseCredentials.getWebLicenseToken();
        final String licenseID = fWebLicenseCredentials.getLicenseID();
        final String licenseNumber = fWebLicenseCredentials.getLicenseNumber();
        
        // Only the user name and the license id are logged. The token and the license number are
        // not.
        final String logMessage = "Using web license for user " + webUserName + " with license id " + licenseID;
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, logMessage);
        
        // Credentials reach the MATLAB process as environment variables. Each put replaces any
        // value the builder already set for that name.
        commandLine.environment().put("MLM_WEB_LICENSE", "true");
        commandLine.environment().put("MLM_WEB_USER_CRED", webLicenseToken);
        commandLine.environment().put("MLM_WEB_ID", licenseID);
        commandLine.environment().put("MDCE_LICENSE_NUMBER", licenseNumber);
        
        return commandLine;
    }
    
}
