/*
 * Builds MDCSCommand objects from a parsed configuration and reads the connection and output
 * settings a command sender needs. createMDCSCommand picks the CommandType from remoteCommandType,
 * then either lets that type build one command or, when numCommands exceeds one, builds an
 * MDCSCommandArray. In the multi-command case the configuration arguments are rewritten once per
 * command, with a numbered service name and numCommands forced to one, and fed back through
 * createMDCSCommand. The class holds no state and cannot be instantiated.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.RemoteConfigurationFileOverride;
import com.mathworks.toolbox.distcomp.util.SystemPropertyNames;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.jini.config.ConfigurationException;

public class CommandConfigParser {
   /**
    * Configuration entry names read by this class; createMDCSCommand spells out the same
    * remoteCommandType string inline.
    */
   public static final String REMOTE_COMMAND_TYPE = "remoteCommandType";
   public static final String REMOTE_HOSTNAME = "remoteHostname";
   public static final String REMOTE_COMMAND_PORT = "remoteCommandPort";
   public static final String OUTPUT_FORMAT = "outputFormat";
   public static final String VERBOSITY = "verbosity";
   public static final String NUM_COMMANDS = "numCommands";
   public static final String SERVICE_NAME = "serviceName";

   private CommandConfigParser() {
   }

   public static MDCSCommand createMDCSCommand(ConfigFileWrapper config) throws ConfigurationException, ControlMessageException {
      MDCSCommand result;
      CommandType type = CommandType.fromString(config.getNonEmptyStringEntry("remoteCommandType"));

      int numCommands = config.getIntEntry(NUM_COMMANDS);

      // Values of one, zero or below all take the single-command branch.
      if (numCommands > 1) {
         // The assertion is checked only when assertions are enabled; without them any command
         // type reaches the multi-command path.
         assert type.isStartStop(): "Multiple commands only supported for Starting and Stopping processes";
         result = createMultipleMDCSCommands(numCommands, config);
      } else {
         result = type.createMDCSCommand(config);
      }
      
      return result;
   }

   private static MDCSCommand createMultipleMDCSCommands(int numCommands, ConfigFileWrapper config) throws ConfigurationException, ControlMessageException {
      MDCSCommand commands[] = new MDCSCommand[numCommands];

      // The base name is read from the incoming configuration before the service name entries are
      // removed below.
      String baseName = config.getStringEntry(SERVICE_NAME);
      String[] args = config.getConfigurationStringArray();

      List<String> argList = new LinkedList<String>(Arrays.asList(args));
      
      RemoteConfigurationFileOverride nameOverride = 
         new RemoteConfigurationFileOverride(SystemPropertyNames.SERVICE_NAME, baseName);
      RemoteConfigurationFileOverride numOverride =
         new RemoteConfigurationFileOverride(SystemPropertyNames.NUM_COMMANDS, "1", RemoteConfigurationFileOverride.ConfigType.Integer);

      //Remove all the numCommands and serviceName config entries
      for (Iterator<String> i = argList.listIterator(); i.hasNext();) {
         String configEntry = i.next();

         // Every existing serviceName and numCommands entry is dropped so that the numCommands of
         // 1 added next and the per-command name added in the loop are the only ones left.
         if (configEntry.startsWith(SystemPropertyNames.SERVICE_NAME.getConfigName() + "=") || 
             configEntry.startsWith(SystemPropertyNames.NUM_COMMANDS.getConfigName() + "=")) {
            //We don't want this in the list
            i.remove();
         }
      }

      //Put in the desired numOverride = 1
      argList.add(numOverride.getConfigEntryOverride());

      //Create a new set of arguments with different service names for each command
      for (int i = 0; i < numCommands; i++) {
         // With base name svc and numCommands 3, the commands are named svc_0, svc_1 and svc_2,
         // stored in that array order.
         String commandServiceName = baseName + "_" + i;
         //Set the nameOverride to have the correct service name
         nameOverride.setValue(commandServiceName);

         //Create a duplicate list so that we don't get the same overriden object on each loop for each individual service name
         List<String> newList = new LinkedList<String>(argList);
         // argList itself keeps only the shared entries; each pass works on a copy, so every
         // rebuilt configuration holds exactly one service name entry.
         newList.add(nameOverride.getConfigEntryOverride());

         //Recreate a configurationWrapper object 
         String[] newStringArgs = newList.toArray(new String[argList.size()]);
         ConfigFileWrapper configWrapper = new ConfigFileWrapper(newStringArgs);

         // The recursion stops here because the rebuilt configuration has numCommands 1 and so
         // takes the single-command branch.
         MDCSCommand genericCommand = createMDCSCommand(configWrapper);
         commands[i] = genericCommand;
      }

      MDCSCommandArray commandArray = new MDCSCommandArray(commands);  
      return commandArray;
   }

   public static String getRemoteHostname(ConfigFileWrapper config) throws ConfigurationException {
      return config.getNonEmptyStringEntry(REMOTE_HOSTNAME);
   }

   public static int getRemotePort(ConfigFileWrapper config) throws ConfigurationException {
      return config.getIntEntry(REMOTE_COMMAND_PORT);
   }

   public static boolean isVerbose(ConfigFileWrapper config) throws ConfigurationException {
      // false is passed as the fallback for the verbosity entry.
      return config.getBooleanEntry(VERBOSITY, false);
   }

   public static OutputFormat getOutputFormat(ConfigFileWrapper config) throws ConfigurationException {
      return OutputFormat.fromString(config.getNonEmptyStringEntry(OUTPUT_FORMAT));
   }
}
