package com.mathworks.toolbox.distcomp.control;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.ErrorPrinter;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterJSON;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompFileHandler;

import java.io.IOException;

import net.jini.config.ConfigurationException;

/**
 * This class is used to easily run MDCSCommand.
 * Two use-cases are catered for:
 * Firstly, this class can be passed command arguments.
 * The command represented by the arguments will be run. The results of the command will be displayed.
 * The main() method will call System.exit(1) on the event of an error.
 * Secondly, a StatusResults object can be returned from the getStatusResults() method.
 * On the event of an error this method will return null rather than calling System.exit(1). 
 */
public final class RunCommandSender {    
    
    private RunCommandSender() {        
    }
    
    /**
     * Run the command
     * @param args the command line arguments
     */
    public static void main(String[] args) {     
        
        // Create the MDCSCommand
        MDCSCommand command = null;
        // These defaults are never used for sending: if configuration fails, the catch exits
        // before the command is sent.
        String hostname = null;
        // This is the error printer object which will print any errors thrown during execution of the command.
        // We do some special processing if the user has requested the output in JSON.
        ErrorPrinter errorPrinter = new ErrorPrinterImpl();
        // Determine whether the user requested verbose output (if requested format is text)
        boolean isVerbose = false;                
        int port = 0;

        try {
            ConfigFileWrapper configFileWrapper = new ConfigFileWrapper(args);
            // This runs before the output format is known. Its failures are therefore printed by
            // the text error printer even when JSON was requested.
            XMLMessageSystem.initializeXMLMessageSystem(configFileWrapper.getStringEntry("matlabroot"));

            // We had to wait until we had access to configFileWrapper before we could initialize logging for this class
            initializeLogging(configFileWrapper);
            
            // Get the requested output format - we need this so we know how to handle any caught Exceptions.            
            OutputFormat outputFormat = CommandConfigParser.getOutputFormat(configFileWrapper);            
            
            // From here on, errors are printed in the requested format. Any exception thrown
            // before this switch still goes through ErrorPrinterImpl.
            switch (outputFormat) {
            case JSON_OUTPUT:
                // If the output is being returned as JSON we won't need to print anything apart from errors,
                // and we print errors in JSON format.
                isVerbose = false;
                errorPrinter = new ErrorPrinterJSON();                
                break;    
            case TEXT_OUTPUT:
                isVerbose = CommandConfigParser.isVerbose(configFileWrapper);
                break;
            }
        
            // If this throws, the process exits. So command, hostname and port are always set
            // below.
            command = CommandConfigParser.createMDCSCommand(configFileWrapper);
            hostname = CommandConfigParser.getRemoteHostname(configFileWrapper);
            port = CommandConfigParser.getRemotePort(configFileWrapper);
            
        } catch (ConfigurationException | ControlMessageException | IOException e) {
            //do no printing of stack trace
            errorPrinter.printThrowable(e, false);
            System.exit(1);
        }

        // command is non-null here because every failed configuration path has already called
        // System.exit(1).
        if (isVerbose) {        
            System.out.println(command.getPreRunDescription() + "\n");
        }
        MDCSCommandResults results = null;
        try {
            // Every exception, checked or not, is printed without a stack trace and exits with
            // status 1.
            results = CommandSender.sendAndRunCommand(command, hostname, port, new SystemSharedSecretProvider());            
        } catch (Exception e) {
            errorPrinter.printThrowable(e, false);
            System.exit(1);
        }                
        
        // Display the results of the command
        if (results instanceof DisplayableResults) {
            // Results that are null or not DisplayableResults print nothing, yet still exit with
            // status 0.
            DisplayableResults displayableResults = (DisplayableResults) results;
            String outputToDisplay = displayableResults.getOutputForDisplay();
            // The output must not be null. An empty string skips the println, so no blank line
            // appears.
            if (!outputToDisplay.isEmpty()) {
                System.out.println(outputToDisplay);
            }
            WarningAndNoteInfo info = displayableResults.getWarnings();
            if (info != null) {                
                info.printAllWarningsAndNotesToSystemOut();
            }
            if (isVerbose && displayableResults.getPostRunDescription() != null) {
                System.out.println(displayableResults.getPostRunDescription() + "\n");                
            }
        }
        
        // The exit is explicit, so the process ends even if non-daemon threads are still running.
        System.exit(0);
    }

    private static void initializeLogging(ConfigFileWrapper configFileWrapper) throws ConfigurationException, IOException {

        String logFileName = configFileWrapper.getStringEntry("scriptLogFile");
        int loggingLevel = configFileWrapper.getIntEntry("scriptLogLevel");

        // An empty scriptLogFile turns file logging off. The root log level is then also left
        // unchanged.
        if (!logFileName.isEmpty()) {
            DistcompFileHandler handler = new DistcompFileHandler(logFileName, true, loggingLevel);
            RootLog.setLevel(loggingLevel);
            RootLog.LOG.addHandler(handler);
        }
    }
    
    /**
     * Retrieve the StatusResults for a service running on a given port and host.
     * Returns null if we are unable to retrieve the status (e.g. if no service is running on the given port and host)
     * @param hostname the host the service runs on
     * @param port the base port of the service
     * @return the status results, or null
     */
    public static StatusResults getStatusResults(String hostname, int port) {
        StatusCommand statusCommand = new StatusCommand();
        
        MDCSCommandResults results;
        try {
            // port is the service's base port. PortConfig derives the remote command port from its
            // string form.
            results = CommandSender.sendAndRunCommand(statusCommand, hostname, PortConfig.getRemoteCommandPort(Integer.toString(port)));
        } catch (Exception e) {
            // Any failure, including no service listening, maps to null as the contract promises.
            return null;
        }
        
        // This also covers a null result.
        if (!(results instanceof StatusResults)) {
            return null;
        }

        return (StatusResults) results;
        
    }
    
}
