/*
 * Command-line entry point that turns the command-line configuration into an MDCS command, sends
 * it to a host and port to be run, and prints what comes back. main works in fixed stages: it sets
 * up the message system from the matlabroot entry, reads the output format, which picks both the
 * error printer and whether verbose text is shown, then builds the command and its target. After
 * that it installs an optional client certificate, sends the command, and prints the output,
 * warnings and post-run text. A failing stage ends the process with exit status 1, and success
 * ends it with 0. getStatusResults is a separate helper that returns null instead of failing.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.ErrorPrinter;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterJSON;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.cert.CertificateException;

import net.jini.config.ConfigurationException;

/**
 * Command line interface that creates a command from the command line
 * configuration, sends it to be run and displays its results.
 */
public final class RunCommandSender {
        
    private RunCommandSender() {
        // Should never be called.
    }
    /**
     * The main application for running the command line programs.
     */
    public static void main(final String[] args) {
        // These start as defaults so the catch block below still has a text error printer when
        // parsing fails before the output format is known.
        MDCSCommand command = null;
        String hostname = null;
        ErrorPrinter errorPrinter = new ErrorPrinterImpl();
        int port = 0;
        boolean isVerbose = false;
        try {
            final ConfigFileWrapper commandConfig = new ConfigFileWrapper(args);
            // convert the command line config options to a MDCS command
            final String matlabroot = commandConfig.getStringEntry("matlabroot");
            // Done before the command is built or any message is printed, since the commands and
            // messages here fill localized message IDs.
            XMLMessageSystem.initializeXMLMessageSystem(matlabroot);
            final OutputFormat outputFormat = CommandConfigParser.getOutputFormat(commandConfig);
            switch (outputFormat) {
            // JSON output forces verbose off, so no pre-run or post-run description text is mixed
            // into the JSON results, and errors are printed as JSON too.
            case JSON_OUTPUT:
                isVerbose = false;
                errorPrinter = new ErrorPrinterJSON();
                break;
            case TEXT_OUTPUT:
                // Only text output honours the verbose setting from the configuration.
                isVerbose = CommandConfigParser.isVerbose(commandConfig);
                break;
            default:
                break;
            }
            command = CommandConfigParser.createMDCSCommand(commandConfig);
            hostname = CommandConfigParser.getRemoteHostname(commandConfig);
            port = CommandConfigParser.getRemotePort(commandConfig);
        } catch (final ConfigurationException | ControlMessageException e) {
            // Uses whichever printer was chosen so far: the text printer if parsing failed before
            // the output format was read.
            errorPrinter.printThrowable(e, false);
            System.exit(1);
        }
        try {
            installCertificateIfSystemPropertySet(errorPrinter, isVerbose);
        } catch (CertificateNotFoundException | CertificateNotValidException e) {
            // The error was already printed inside installCertificateIfSystemPropertySet, so only
            // a finer log entry is written here before exiting.
            Logger.LOGGER.finer(e.getMessage());
            System.exit(1);
        }
        if (isVerbose) {
            System.out.println(command.getPreRunDescription() + "\n");
        }
        MDCSCommandResults results = null;
        try {
            // Any failure to send or run the command is printed and ends the process. A null
            // result is not treated as an error: the instanceof check below is false and the
            // process still exits with 0.
            results = CommandSender.sendAndRunCommand(command, hostname, port);
        } catch (final Exception e) {
            errorPrinter.printError(e);
            System.exit(1);
        }
        if (results instanceof DisplayableResults) {
            DisplayableResults displayableResults = (DisplayableResults) results;
            final String resultsOutput = displayableResults.getOutputForDisplay();
            // Empty output is skipped so that no blank line is printed.
            if (!resultsOutput.isEmpty()) {
                System.out.println(resultsOutput);
            }
            final WarningAndNoteInfo warnings = displayableResults.getWarnings();
            // QueueStatusResultsJSON returns null warnings, so this check is needed before
            // printing.
            if (warnings != null) {
                warnings.printAllWarningsAndNotesToSystemOut();
            }
            // QueueStatusResultsJSON also returns null here, so such results never get a post-run
            // line, even in verbose mode.
            if (isVerbose && displayableResults.getPostRunDescription() != null) {
                System.out.println(displayableResults.getPostRunDescription() + "\n");
            }
        }
        System.exit(0);
    }

    private static void installCertificateIfSystemPropertySet(final ErrorPrinter errorPrinter, final boolean isVerbose)
            throws CertificateNotFoundException, CertificateNotValidException {
        // A missing or empty property means no certificate is installed and the method does
        // nothing.
        final String certificateFilePath = System.getProperty("com.mathworks.toolbox.distcomp.control.certificate_file");
        if (certificateFilePath != null && !certificateFilePath.isEmpty()) {
            try {
                if (isVerbose) {
                    System.out.println(new UsingCertificateMessage(certificateFilePath).getLocalizedMessage());
                    System.out.println();
                }
                File certificateFile = new File(certificateFilePath);
                // The certificate is stored under this class's simple name, "RunCommandSender", as
                // its alias.
                String name = RunCommandSender.class.getSimpleName();
                ClientCertificateStore.getInstance().setCertificateEntry(name, certificateFile);
            } catch (CertificateException ex) {
                // The underlying exception's message is printed next to the localized one, then a
                // new exception is thrown so that main can exit without printing the error a
                // second time.
                errorPrinter.printError(new CertificateNotValidException(certificateFilePath).getLocalizedMessage(), ex.getLocalizedMessage());
                throw new CertificateNotValidException(certificateFilePath);
            } catch (FileNotFoundException ex) {
                errorPrinter.printError(new CertificateNotFoundException(certificateFilePath).getLocalizedMessage(), ex.getLocalizedMessage());
                throw new CertificateNotFoundException(certificateFilePath);
            }
        }
    }
    
    /**
     * Get the status of the host remote command port.
     * @param remoteCommandHost on the machine to test.
     * @param hostPhoenixPort the base port from which the host's remote command
     *                        port is derived
     * @return the {@link StatusResults} if successful otherwise {@code null}.
     */
    public static StatusResults getStatusResults(final String remoteCommandHost,
                                          final int hostPhoenixPort) {
        final StatusCommand statusCommand = new StatusCommand();
        final MDCSCommandResults results;
        try {
            // The command port is derived from the phoenix port, so callers pass the host's
            // phoenix port rather than its command port.
            final int hostCommandPort = PortConfig.getRemoteCommandPort(Integer.toString(hostPhoenixPort));
            results = CommandSender.sendAndRunCommand(statusCommand, remoteCommandHost, hostCommandPort);
        } catch (final Exception e) {
            // Any exception from deriving the port or sending the command yields null instead of
            // propagating.
            return null;
        }
        // Results of any other type are also reported as null.
        if (!(results instanceof StatusResults)) {
            return null;
        }
        return (StatusResults) results;
    }

    private static class CertificateNotValidException extends ControlMessageException {
        private final BaseMsgID fBaseMsgID;

        CertificateNotValidException(String fCertificatePath) {
            // The message ID is built once here and returned by both the plain and the localized
            // getter.
            fBaseMsgID = new mjs.CertificateNotValid(fCertificatePath);
        }
        
        @Override protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
        
        @Override protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

    private static class CertificateNotFoundException extends ControlMessageException {
        private final BaseMsgID fBaseMsgID;

        CertificateNotFoundException(String fCertificatePath) {
            fBaseMsgID = new mjs.CertificateNotFound(fCertificatePath);
        }
        
        @Override protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
        
        @Override protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
    
    private static class UsingCertificateMessage extends ControlMessage {
        private final BaseMsgID fBaseMsgID;

        UsingCertificateMessage(String fCertificatePath) {
            fBaseMsgID = new mjs.UsingCertificate(fCertificatePath);
        }
        
        @Override protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
        
        @Override protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
}
