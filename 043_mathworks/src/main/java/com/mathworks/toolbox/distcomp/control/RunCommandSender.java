package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.ErrorPrinter;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import net.jini.config.ConfigurationException;

/**
 * Sends an MDCSCommand to CommandListener.
 * 
 * This class contains a static main() , which is used to send
 * a specified MDCSCommand to a remote CommandlListener and print the
 * results.
 */

public class RunCommandSender
{
  /**
   * Sends a command to CommandListener. 
   * 
   * The command to send, host and port is specified by the
   * configuration file contained in the String[] args.
   */
  public static void main(String[] args)
  {
    MDCSCommand command = null;
    String remoteHost = null;
    ErrorPrinter printer = new ErrorPrinterImpl();
    int remotePort = 0;
    boolean verbose = false;

    try
    {
      ConfigFileWrapper config = new ConfigFileWrapper(args);
      command = CommandConfigParser.createMDCSCommand(config);
      remoteHost = CommandConfigParser.getRemoteHostname(config);
      remotePort = CommandConfigParser.getRemotePort(config);
      verbose = CommandConfigParser.isVerbose(config);      
    }
    catch (ConfigurationException e)
    {
      printer.printThrowable(e, false);
      // Every ConfigurationException exits here, so the code below only runs once all four values
      // have been read.
      System.exit(1);
    }

    if(verbose)
    {
      System.out.println( command.getPreRunDescription() + "\n" );      
    }
    
    MDCSCommandResults results = null;
    
    try
    {
      // Any failure to send or run ends the process with status 1.
      results = CommandSender.sendAndRunCommand(command, remoteHost, remotePort);
    }
    catch (Exception e)
    {
      printer.printError(e);
      System.exit(1);
    }
    
    // Results that are not DisplayableResults, null included, print nothing, and the exit status
    // is still 0.
    if( results instanceof DisplayableResults )
    {
        DisplayableResults dResults = (DisplayableResults)results;
        
        // Print any output of the command
        String output = dResults.getOutputForDisplay();
        // A null output would throw here. Empty output prints no blank line.
        if( output.length() > 0 )
        {
          System.out.println(output);
        }
        
        // Print any warnings of the command
        WarningAndNoteInfo warnings = dResults.getWarnings();
        if( warnings != null )
        {
          warnings.printAllWarningsAndNotesToSystemOut();
        }

        
        if(verbose)
        {
          // Print the post-run description
          String postRun = dResults.getPostRunDescription();
          System.out.println( postRun + "\n" );
        }        
    }

    // Explicit exit ends the JVM even if non-daemon threads started by the send are still alive.
    System.exit(0);
  }

  
  /**
   * Get the status results for the MDCE manager process on the specified host.
   * 
   * @param remoteHost Name of the remote host to get status from.
   * @param basePort Base port number used by the MDCE manager.
   * @return StatusResults instance or null if error fetching status.
   */
  public static StatusResults getStatusResults(String remoteHost, int basePort)
  {
    // Create the command to fetch node status information.
    StatusCommand statusCommand = new StatusCommand(0);
    
    // Get the status results from the manager.
    MDCSCommandResults results = null;
    // Any failure is read as the manager not running and yields null. This includes an
    // out-of-range basePort rejected by PortConfig.
    try {
      int cmdPort = PortConfig.getRemoteCommandPort(Integer.toString(basePort));
      results = CommandSender.sendAndRunCommand(statusCommand, remoteHost, cmdPort);
    } catch (Exception e) {
      // If we fail to get status, we're not running.            
      return null;
    }
    
    // Check for unexpected return type
    if( !(results instanceof StatusResults) ) {
      // Null results also fail instanceof and return null.
      return null;
    }
    
    // Cast results to the correct type
    return (StatusResults)results;
  }
  
}
