/*
 * Maps a command name string to one of a fixed set of enum constants, and each constant builds its
 * MDCSCommand from the configuration wrapper passed to it. fromString is the lookup entry point:
 * it matches the name against the string each constant was created with, and throws a
 * configuration exception when nothing matches. The caller then calls createMDCSCommand on the
 * returned constant. The three start/stop constants each construct a parser object over the
 * wrapper, while the others call static creator methods on their parser classes.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

/**
 * This enum differentiates the different types of commands available. Each constant is an
 * MDCSCommandFactory which uses the configuration information from the config file wrapper
 * to generate the appropriate MDCSCommand.
 */
enum CommandType implements MDCSCommandFactory {
  /**
   * Start/stop commands for the job manager, lookup and worker services all follow the same
   * pattern: build a parser over the wrapper and ask it for a start/stop command, which may also
   * throw ControlMessageException.
   */
  JOBMANAGER_REMOTE_COMMAND("jobmanager") {
    @Override
    public MDCSCommand createMDCSCommand(final ConfigFileWrapper configFileWrapper)throws ConfigurationException,
                                                                                          ControlMessageException {
      final ControlJobManagerConfigParser managerParser = new ControlJobManagerConfigParser(configFileWrapper);
      return managerParser.createStartStopCommand();
    }
  },
  LOOKUP_REMOTE_COMMAND("lookup") {
    @Override
    public MDCSCommand createMDCSCommand(final ConfigFileWrapper configFileWrapper) throws ConfigurationException,
                                                                                          ControlMessageException {
      final ControlLookupConfigParser lookupParser = new ControlLookupConfigParser(configFileWrapper);
      return lookupParser.createStartStopCommand();
    }
  },
  WORKER_REMOTE_COMMAND("worker") {
    @Override
    public MDCSCommand createMDCSCommand(final ConfigFileWrapper configFileWrapper) throws ConfigurationException,
                                                                                          ControlMessageException {
      final ControlWorkerConfigParser workerParser = new ControlWorkerConfigParser(configFileWrapper);
      return workerParser.createStartStopCommand();
    }
  },
  /**
   * The status, log, register and resize constants pass the wrapper to a static creator and can
   * only throw ConfigurationException.
   */
  NODE_STATUS("nodestatus") {
    @Override
    public MDCSCommand createMDCSCommand(final ConfigFileWrapper configFileWrapper) throws ConfigurationException {
      return StatusConfigParser.createStatusCommand(configFileWrapper);
    }
  },
  CLUSTER_LOGS("clusterlogs") {
    @Override
    public MDCSCommand createMDCSCommand(final ConfigFileWrapper configFileWrapper) throws ConfigurationException {
      return ClusterLogsConfigParser.createClusterLogsCommand(configFileWrapper);
    }
  },
  REGISTER("register") {
    @Override
    public MDCSCommand createMDCSCommand(final ConfigFileWrapper configFileWrapper) throws ConfigurationException {
      return RegisterConfigParser.createRegisterCommand(configFileWrapper);
    }
  },
  /**
   * The wrapper is ignored here and for SESSION_STATUS; the creator takes no configuration, so
   * neither constant declares a checked exception.
   */
  QUEUE_STATUS("queuestatus") {
    @Override
    public MDCSCommand createMDCSCommand(final ConfigFileWrapper configFileWrapper) {
      return QueueStatusConfigParser.createQueueStatusCommand();
    }
  },
  RESIZE_STATUS("resizestatus") {
    @Override
    public MDCSCommand createMDCSCommand(final ConfigFileWrapper configFileWrapper) throws ConfigurationException {
      return ResizeStatusConfigParser.createResizeStatusCommand(configFileWrapper);
    }
  },
  SESSION_STATUS("sessionstatus") {
    @Override
    public MDCSCommand createMDCSCommand(final ConfigFileWrapper configFileWrapper) {
      return SessionStatusConfigParser.createSessionStatusCommand();
    }
  },
  JOBMANAGER_PAUSERESUME("jobmanagerpauseresume") {
    @Override
    public MDCSCommand createMDCSCommand(final ConfigFileWrapper configFileWrapper) throws ConfigurationException,
                                                                                          ControlMessageException {
      return PauseResumeJobManagerConfigParser.createPauseResumeCommand(configFileWrapper);
    }
  };
  /**
   * Exact key matched by fromString; each constant's value must differ from the others', or the
   * later constant could never be found.
   */
  private final String fCommandString;

  private CommandType(final  String commandString) {
    fCommandString = commandString;
  }

  /**
   * Scans values() in declaration order with a case-sensitive String.equals, so "worker" returns
   * WORKER_REMOTE_COMMAND while "Worker" throws. A null argument never equals any key, so it also
   * ends in the exception.
   */
  public static CommandType fromString(String commandString) throws ControlConfigurationException {
    for (CommandType commandType : CommandType.values()) {
      if (commandType.fCommandString.equals(commandString)) {
        return commandType;
      }
    }
    throw new ControlConfigurationException(commandString);
  }
  
  /**
   * Carries the unmatched command name inside a ControlConfigurationProblem message ID built once
   * in the constructor. Both the plain and the localized message are created from that same ID.
   */
  private static final class ControlConfigurationException extends ControlConfigurationMessageException {
    private static final long serialVersionUID = 1253110284825848474L;
    private final BaseMsgID fBaseMsgID;
    
    ControlConfigurationException(final String commandName) {
      fBaseMsgID = new mjs.ControlConfigurationProblem(commandName);
    }

    @Override
    protected BaseMsgID getFilledMessage() {
      return fBaseMsgID;
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
      return fBaseMsgID;
    }
  }
}
