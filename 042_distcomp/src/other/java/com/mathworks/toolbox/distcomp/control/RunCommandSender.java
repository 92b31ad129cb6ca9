/*
 * Command-line entry point that turns the program arguments into a command, sends it to a remote
 * host and port, and prints what comes back. main first parses the command, host name, port and
 * verbose flag from a configuration built from the arguments. It then registers a client
 * certificate named by a system property, so the certificate is in place before the command is
 * sent. Only results that implement DisplayableResults are printed, and every failure along the
 * way exits with status 1. getStatusResults is a separate path for other callers: it sends a
 * status command and returns null on any failure instead of exiting.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.ErrorPrinter;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.cert.CertificateException;

import net.jini.config.ConfigurationException;

public final class RunCommandSender
{
   private RunCommandSender() { }
   
   public static void main(String[] args)
   {
      // These defaults are never read after a parse failure, because that path exits first, so
      // later code sees only parsed values.
      MDCSCommand       command = null;  String hostname = null;  ErrorPrinter printer = new ErrorPrinterImpl();
      boolean        isVerbose = false;
      int                  port = 0; 
      
      //Parse the input arguments to determine the command, remote host and port
      try
      {
         ConfigFileWrapper config = new ConfigFileWrapper(args);
         //Get the command
         command   = CommandConfigParser.createMDCSCommand(config);
         //Get the hostname
         hostname  = CommandConfigParser.getRemoteHostname(config);
         //Get the port
         port      = CommandConfigParser.getRemotePort(config);
         //Get verbose
         isVerbose = CommandConfigParser.isVerbose(config);
      }
      catch(ConfigurationException ce)
      {
         // A configuration error ends the process with status 1 before any certificate or network
         // work happens.
         printer.printThrowable(ce, false);
         System.exit(1);
      }

      // Install the client certificate if one was specified
      installCertificateIfSystemPropertySet(printer, isVerbose);
      
      //Print the description of the command for verbose
      if(isVerbose)
      {
         System.out.println(command.getPreRunDescription() + '\n');
      }
      
      //Send the command and get the results back from the remote code
      MDCSCommandResults results = null;
      try
      {
         // Any exception from sending or running the command is printed and ends the process with
         // status 1.
         results = CommandSender.sendAndRunCommand( command, hostname, port );
      }
      catch(Exception e)
      {
         printer.printError(e);
         System.exit(1);
      }
      
      // instanceof is false for null, so a null or non-displayable result prints nothing and falls
      // through to exit status 0.
      if(results instanceof DisplayableResults)
      {
         DisplayableResults displayable = (DisplayableResults)results;
         //print the output of the command
         String buffer = displayable.getOutputForDisplay();
         // Empty output is skipped so that no blank line is printed.
         if(buffer.length() > 0) 
         {
            System.out.println(buffer); 
         }
   
         // Print any warnings regarding the state of the workers and lookup processes 
         WarningAndNoteInfo warningsAndNotes = displayable.getWarnings();
         if (warningsAndNotes != null)
         {
            warningsAndNotes.printAllWarningsAndNotesToSystemOut();
         }
         //display the verbose message if necessary
         if(isVerbose) 
         {
            System.out.println(displayable.getPostRunDescription() + '\n'); 
         }
      }
      System.exit(0);
   }

   private static void installCertificateIfSystemPropertySet(ErrorPrinter errorPrinter, boolean isVerbose)
   {
      // This property is the only input; if it is unset or empty, no certificate is installed and
      // the method returns without output.
      String certificateFilePath = System.getProperty("com.mathworks.toolbox.distcomp.control.certificate_file");

      if (certificateFilePath != null && !certificateFilePath.isEmpty())
      {
         try
         {
            if (isVerbose)
            {
               System.out.println(ControlMessage.UsingCertificate.createLocalizedMessage(certificateFilePath));
               System.out.println();
            }
            
            File certificateFile = new File(certificateFilePath);
            // The store entry is keyed by this class's simple name, "RunCommandSender".
            String certificateName = RunCommandSender.class.getSimpleName();

            ClientCertificateStore.getInstance().setCertificateEntry(certificateName, certificateFile);
         }
         catch (CertificateException certificateException)
         {
            // An invalid certificate or a missing file each prints a localized message with the
            // exception detail and exits with status 1, so the command is never sent without the
            // requested certificate.
            errorPrinter.printError(ControlMessage.CertificateNotValid.createLocalizedMessage(certificateFilePath),
                                    certificateException.getLocalizedMessage());
            System.exit(1);
         }
         catch (FileNotFoundException fileNotFoundException)
         {
            errorPrinter.printError(ControlMessage.CertificateNotFound.createLocalizedMessage(certificateFilePath),
                                    fileNotFoundException.getLocalizedMessage());
            System.exit(1);
         }
      }
   }
   
   /**
    * This method is used by other classes to get the 
    * status of a remote MDCS.
    */
   public static StatusResults getStatusResults(String remoteHostname, int portNumber)
   {
      // Info level 0 limits the formatted text, but the node info arrays that callers read from
      // StatusResults are filled regardless of level.
      StatusCommand command = new StatusCommand(0);
      MDCSCommandResults results = null;
      try
      {
         // The caller's port number is converted to the remote command port by PortConfig before
         // the command is sent.
         int remotePort = PortConfig.getRemoteCommandPort(Integer.toString(portNumber));
         results = CommandSender.sendAndRunCommand( command, remoteHostname, remotePort );
      }
      catch(Exception e)
      {
         // Unlike main, a failure here returns null instead of exiting, so callers must check the
         // result for null.
         return null;
      }
      
      // A null result or one of another type also gives null.
      if(!(results instanceof StatusResults)) { return null; }
      return (StatusResults)results;
   }

}
