package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.service.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.ErrorPrinter;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.cert.CertificateException;

import net.jini.config.ConfigurationException;

/**
 * This class contains a "main" method which
 * will send a MDCSCommand to a mdce service to run, then wait for the results to be sent back and
 * return the output, if any, to the user.
 */
public class RunCommandSender {

    // ---------------------------------------------------------------------------------------------------
    // Main method
    // ---------------------------------------------------------------------------------------------------

    /**
     * main method.
     *
     * This will run the command on the mdce service running on remoteHostname on port
     * remoteCommandPort and print out any output to the screen and then exit.
     *   - If there is an exception thrown then an error will be printed and the method
     *     will exit.
     *
     * @param unparsedOptions   an array of the input parameters that could include:
     *                          remote command port, remote hostname
     *                          and the command object to run
     */
    public static void main(String[] unparsedOptions) {
        // Declare local variables. Set to default values.
        MDCSCommand commandToBeRun = null;
        String remoteHostname = null;
        ErrorPrinter errorPrinter = new ErrorPrinterImpl();
        int remotePort = 0;
        boolean beVerbose = false;

        try {
            // Any configuration error exits with status 1 before anything is sent.
            ConfigFileWrapper configFileWrapper = new ConfigFileWrapper(unparsedOptions);
            commandToBeRun = CommandConfigParser.createMDCSCommand(configFileWrapper);
            remoteHostname = CommandConfigParser.getRemoteHostname(configFileWrapper);
            remotePort     = CommandConfigParser.getRemotePort(configFileWrapper);
            beVerbose       = CommandConfigParser.isVerbose(configFileWrapper);
        }
        catch (ConfigurationException e) {
            errorPrinter.printThrowable(e, false);
            // Exit on failure.
            System.exit(1);
        }

        // Load sharedsecret certificate if it is not null or not empty.
        String sharedSecretPath = System.getenv("MDCS_SHAREDSECRET_CERTIFICATE_FILE");
        // An unset or empty variable skips certificate loading entirely.
        if (null != sharedSecretPath && sharedSecretPath.length() != 0) {
            try {
                // Registered before the command is sent; an invalid or missing file exits with
                // status 1.
                ClientCertificateStore.getInstance()
                      .setCertificateEntry("SharedSecretCertificate",
                                           new File(sharedSecretPath));
            } catch (CertificateException e) {
                String msg = "Certificate '" + sharedSecretPath + "' is not valid.";
                errorPrinter.printError(msg, e);
                // Exit on failure.
                System.exit(1);
            } catch (FileNotFoundException e) {
                String msg = "Certificate '" + sharedSecretPath + "' can not be found.";
                errorPrinter.printError(msg, e);
                // Exit on failure.
                System.exit(1);
            }
        }

        // commandToBeRun is non-null here, because a configuration failure has already exited.
        if (beVerbose) {
            // only print out the following if the user has chosen to be verbose
            System.out.println(commandToBeRun.getPreRunDescription() + "\n");
        }

        MDCSCommandResults commandResult = null;
        // Any failure to send or run, of any exception type, exits with status 1.
        try {
            // Send the command to the mdce service and run it.
            commandResult = CommandSender.sendAndRunCommand(commandToBeRun, remoteHostname, remotePort);
        }
        catch (Exception e) {
            // Pass to ErrorPrinter, then exit.
            errorPrinter.printError(e);
            // Exit on failure.
            System.exit(1);
        }

        // Print results if we are verbose or there is some result.
        if (commandResult instanceof DisplayableResults) {
            // Get the DisplayableResults.
            DisplayableResults results = (DisplayableResults) commandResult;
            // Empty output prints nothing, avoiding a blank line.
            String output = results.getOutputForDisplay();
            if (output.length() > 0) {
                System.out.println(output);
            }
            WarningAndNoteInfo warnings = results.getWarnings();
            // Results may carry no warnings, so null is allowed.
            if (null != warnings) {
                warnings.printAllWarningsAndNotesToSystemOut();
            }
            if (beVerbose) {
                // only print out the following if the user has chosen to be verbose
                System.out.println(((DisplayableResults) commandResult).getPostRunDescription() + "\n");
            }
        }

        // Reached only on success; results that are not DisplayableResults print nothing but still
        // exit 0.
        System.exit(0);
    }

    // ---------------------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------------------

    /**
     * @param hostname  hostname of the machine where the mdce service is running
     * @param port  port number that the mdce service on <code>hostname</code> is listening on.
     * @return the status results, or null on failure
     */
    public static StatusResults getStatusResults(String hostname, int port) {
        // create a status command object to send to the pjs using the given hostname and port number
        StatusCommand statusCommand = new StatusCommand(0);

        // create a results object into which we will populate the result of running this StatusCommand on the given pjs
        MDCSCommandResults commandResults;
        // The caller passes the base port; PortConfig derives the remote command port from it. Any
        // exception yields null rather than propagating.
        try {
            // derive the remote command port from the given port
            int statusCommandPort = PortConfig.getRemoteCommandPort( Integer.toString( port));
            // Send the command to the mdce service and run it
            commandResults = CommandSender.sendAndRunCommand(statusCommand, hostname, statusCommandPort);
        }
        catch (Exception e) {
            // return, letting the caller know that we failed.
            return null;
        }

        // ensure that the commandResults returned is actually a StatusResults object, so that we can cast it to this
        if (commandResults instanceof StatusResults) {
            // A reply of any other type is also reported to the caller as null.
            StatusResults statusResults = (StatusResults)commandResults;
            return statusResults;
        }

        // if we have failed for some reason, we will return to indicate that we failed.
        return null;
    }

}
