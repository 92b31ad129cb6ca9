/*
 * Runs a shell command on a remote host by starting a local rsh process, with its command line
 * built from a parameter map. sendAndRun first checks the map against RSH_PARAMETER_SET. It then
 * builds the arguments in a fixed order: the rsh program, the host, an optional -l user, any
 * free-form options, and last the command's own words. An optional local environment is applied to
 * the ProcessBuilder before start, and the running process is wrapped in a ProcessShellFuture.
 * execute is the generic entry point and casts to ShellCommand before delegating.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Environment;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.InvalidValueException;
import com.mathworks.toolbox.distcomp.remote.LocalProcessFailedException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterNotAllowedException;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.RequiredParameterMissingException;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.spi.ShellCommandSender;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Uses the standard rsh command to execute a {@link ShellCommand} on a remote
 * host.
 */
public final class RshShellSender implements ShellCommandSender {

    /**
     * Parameters specific to rsh; each is built from a persistent key, a secret flag, a required
     * flag, its value type and a suggested value.
     */
    public static class RshParameter<V> extends ParameterImpl<V> {
        
        private enum Key implements PersistentKey { REMOTE_USER_NAME, RSH_COMMAND }
        
        /**
         * Required and not secret; its suggested value is the local JVM's user.name system
         * property, read once when the class initializes.
         */
        public static final Parameter<String> REMOTE_USER_NAME
            = new RshParameter<String>(Key.REMOTE_USER_NAME,
                                       false, true, String.class,
                                       System.getProperty("user.name"));
        
        /**
         * Optional; when the map holds no value, sendAndRun falls back to this suggested value
         * "rsh".
         */
        public static final Parameter<String> RSH_COMMAND
            = new RshParameter<String>(Key.RSH_COMMAND,
                                       false, false, String.class,
                                       "rsh");
        
        private RshParameter(Parameter.PersistentKey key, boolean isSecret, boolean isRequired, Class<V> type, V suggestedValue) {
            super(key, isSecret, isRequired, type, suggestedValue);
        }

        protected String getSimpleName() {
            return RshParameter.class.getSimpleName();
        }
        
    }
    
    /**
     * The parameters sendAndRun accepts: the two rsh ones plus the shared free-form and
     * local-environment shell parameters.
     */
    private static ParameterSet RSH_PARAMETER_SET = 
        new ParameterSet(RshParameter.REMOTE_USER_NAME, RshParameter.RSH_COMMAND, ShellParameter.FREE_FORM_PARAMETERS, ShellParameter.LOCAL_ENVIRONMENT);

    public ParameterSet getParameterSet() {
        return RSH_PARAMETER_SET;
    }

    public Set<Parameter<?>> getParameters() {
        return RSH_PARAMETER_SET.getParameters();
    }

    /**
     * rsh is started here without any credential, so there is no credential parameter or default
     * credential description.
     */
    public boolean hasCredential() {
        return false;
    }

    public CredentialParameter getCredentialParameter() {
        return null;
    }

    public CredentialDescription getDefaultCredentialDescription() {
        return null;
    }
    
    // CONSTANTS

    private static final String PROTOCOL_NAME = "rsh";

    private static final String PROTOCOL_TYPE = "rsh";

    /** {@inheritDoc} */
    public String getProtocolName() {
        return PROTOCOL_NAME;
    }
    
    /** {@inheritDoc} */
    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }

    /** {@inheritDoc} */
    public Class<? extends Command> getCommandClass() {
        return ShellCommand.class;
    }

    /**
     * @param command
     *            the command and arguments to execute
     * @param hostName
     *            the remote host name to send the command to
     * @param parameters
     * @return a Future representing the ongoing execution of the command
     * @throws InvalidValueException
     *             the specified rsh command does not exist on the local machine
     * @throws LocalProcessFailedException
     *             the local rsh process could not be started
     * @throws ParameterNotAllowedException
     * @throws RequiredParameterMissingException
     */
    public ProcessShellFuture sendAndRun(ShellCommand command, final String hostName, ParameterMap parameters)
        throws InvalidValueException, LocalProcessFailedException, ParameterNotAllowedException, RequiredParameterMissingException {
        // Fails before any process is started if the map breaks the rules of this set, as the
        // declared exceptions show.
        parameters.checkParameters(RSH_PARAMETER_SET.getParameters());
        
        String rshCommand = parameters.get(RshParameter.RSH_COMMAND);
        // A missing value uses the default "rsh" with no existence check, while an explicit value
        // must name an existing local file, such as "/usr/bin/rsh"; a relative name is resolved
        // against the working directory.
        if (rshCommand == null) {
            rshCommand = RshParameter.RSH_COMMAND.getSuggestedValue();
        } else if (!(new File(rshCommand).exists())) {
            throw new InvalidValueException(RshParameter.RSH_COMMAND,
                "Cannot find specified rsh command '" + rshCommand + "' on local machine.");
        }
        
        List<String> commandLineAsList = new ArrayList<String>();
        
        commandLineAsList.add(rshCommand);
        // The host follows the program directly, giving a line shaped like: rsh HOST -l USER
        // OPTIONS COMMAND.
        commandLineAsList.add(hostName);
        
        final String userName = parameters.get(RshParameter.REMOTE_USER_NAME);
        if (userName != null) {
            commandLineAsList.add("-l");
            commandLineAsList.add(userName);
        }
        
        // Free form parameters
        final String freeFormParams 
            = parameters.get(ShellParameter.FREE_FORM_PARAMETERS);
        if (freeFormParams != null) {
            // Trims, then splits on runs of whitespace, so "  -n   -K " yields -n and -K; an
            // all-blank value yields one empty token, which the isEmpty check drops.
            for (final String freeFormParam : freeFormParams.trim().split("\\s+")) {
                if (!freeFormParam.isEmpty()) commandLineAsList.add(freeFormParam);
            }
        }
        
        commandLineAsList.addAll(command.getCommand());

        ProcessBuilder pb = new ProcessBuilder(commandLineAsList);
        final Environment environment
            = parameters.get(ShellParameter.LOCAL_ENVIRONMENT);
        if (environment != null) {
            // With clearBeforeSetting the child sees only the given entries; otherwise they
            // overlay the environment inherited from this JVM, replacing variables of the same
            // name.
            if (environment.clearBeforeSetting()) {
                pb.environment().clear();
            }
            for (String key : environment.keySet()) {
                pb.environment().put(key, environment.get(key));
            }
        }      

        try {
            Process rshProcess = pb.start();
            
            // The space-joined string, which ends with a trailing space, is built only after a
            // successful start and serves as the future's description and the log text.
            StringBuilder commandLineAsString = new StringBuilder();
            for (final String string : commandLineAsList) {
                commandLineAsString.append(string);
                commandLineAsString.append(" ");
            }
            ProcessShellFuture future = new ProcessShellFuture(rshProcess, false, commandLineAsString.toString(), hostName);
            Logger.LOGGER.fine(hostName + " " + commandLineAsString.toString() + " started");
            return future;
        } catch (IOException ioExp) {
            throw new LocalProcessFailedException("Could not start", ioExp,
                                                  commandLineAsList);
        }

    }

    public Future execute(Command command, String hostname, ParameterMap parameters) throws DispatchException {
        // A command that is not a ShellCommand fails here with ClassCastException; getCommandClass
        // advertises ShellCommand as the accepted type.
        ShellCommand shellCommand = (ShellCommand) command;
        return sendAndRun(shellCommand, hostname, parameters);
    }
}
