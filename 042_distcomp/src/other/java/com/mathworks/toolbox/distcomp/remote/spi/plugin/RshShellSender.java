/*
 * Runs a shell command on a remote host by starting a local rsh process. sendAndRun first
 * validates the parameters. It then builds the argument list: rsh executable, host, optional "-l
 * user", free-form options, and last the command words. It applies an optional local environment,
 * starts the process and wraps it in a ProcessShellFuture. execute is the generic entry and hands
 * ShellCommands to sendAndRun.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Environment;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.InvalidValueException;
import com.mathworks.toolbox.distcomp.remote.LocalProcessFailedException;
import com.mathworks.toolbox.distcomp.remote.Logger;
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
import java.util.ResourceBundle;

/**
 * Sends shell commands to a remote host by starting a local rsh process.
 * The rsh command defaults to "rsh" unless the RSH_COMMAND parameter is set.
 */
public final class RshShellSender implements ShellCommandSender {
    /* default resource bundle */
    private static final String RESOURCE_BASE_NAME =
        "com.mathworks.toolbox.distcomp.remote.resources.RES_remote";
    /**
     * Loaded when the class initialises and used only by MissingRshCommandException to fetch the
     * display key of the RSH_COMMAND parameter.
     */
    private static final ResourceBundle fResourceBundle =
        ResourceBundle.getBundle(RESOURCE_BASE_NAME);

    private static final String PROTOCOL_TYPE = "rsh";
    private static final String PROTOCOL_NAME = "rsh";

    /**
     * Typed parameter keys for this protocol; the constructor is private, so the constants
     * declared inside are the only instances.
     */
    public static class RshParameter<V> extends ParameterImpl<V> {
        /* unique key for each parameter */
        private enum Key implements Parameter.PersistentKey {
            REMOTE_USER_NAME, RSH_COMMAND
        }

        private RshParameter(Parameter.PersistentKey key, boolean required,
            boolean persistent, Class<V> valueClass, V defaultValue) {
            super(key, required, persistent, valueClass, defaultValue);
        }

        /* these are opt parameters for the RSHCommand */
        public static final Parameter<String> REMOTE_USER_NAME = new RshParameter<String>(
            Key.REMOTE_USER_NAME, false, true, String.class, System
                .getProperty("user.name"));

        /**
         * Not required and not persistent; sendAndRun falls back to this parameter's suggested
         * value when the map holds no command.
         */
        public static final Parameter<String> RSH_COMMAND = new RshParameter<String>(
            Key.RSH_COMMAND, false, false, String.class, "rsh");

        @Override
        protected String getSimpleName() {
            return RshParameter.class.getSimpleName();
        }
    };

    /**
     * Only these four parameters are accepted; checkParameters in sendAndRun checks the map
     * against this set.
     */
    private static ParameterSet RSH_PARAMETER_SET = new ParameterSet (
        RshParameter.REMOTE_USER_NAME,
        RshParameter.RSH_COMMAND,
        ShellParameter.FREE_FORM_PARAMETERS,
        ShellParameter.LOCAL_ENVIRONMENT
    );
    
    @Override
    public ParameterSet getParameterSet() {
        return RSH_PARAMETER_SET;
    }

    @Override
    public String getProtocolName() {
        return PROTOCOL_NAME;
    }

    @Override
    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }

    @Override
    public Class<? extends Command> getCommandClass() {
        return ShellCommand.class;
    }

    @Override
    public ProcessShellFuture sendAndRun(ShellCommand command,
        String hostname, ParameterMap parameters)
        throws InvalidValueException, LocalProcessFailedException, 
        ParameterNotAllowedException, RequiredParameterMissingException {
        
        // Validation runs before anything is built, so a bad parameter map fails without starting
        // a process.
        parameters.checkParameters(RSH_PARAMETER_SET);

        /* Get the rsh command from the parameters; a user-supplied command must exist
         * as a file, otherwise the suggested default is used. */
        String rshCommandString =
            parameters.get(RshParameter.RSH_COMMAND);
        // A null value means no command was given. A value that is given must exist as a file:
        // "/usr/bin/rsh" passes if present, but an explicit "rsh" is resolved against the working
        // directory, not PATH, and fails unless such a file is there.
        if (rshCommandString == null) {
            rshCommandString = RshParameter.RSH_COMMAND.getSuggestedValue();
        } else if (!new File(rshCommandString).exists()) {
            throw new MissingRshCommandException(rshCommandString);
        }
        
        // Argument order is fixed. For host "node1", user "user1", free-form "-n" and command
        // ["ls","-l"], the list is [cmd, "node1", "-l", "user1", "-n", "ls", "-l"].
        List<String> rshCommand = new ArrayList<String>();
        rshCommand.add(rshCommandString); // command name

        /* the first argument is the host name */
        rshCommand.add(hostname);

        /* If the user name is supplied it is the second argument preceded by -l */
        String userName =
            parameters.get(RshParameter.REMOTE_USER_NAME);
        // A null user name leaves out the whole "-l" pair rather than passing an empty name.
        if (userName != null) {
            rshCommand.add("-l"); // introduces the user name
            rshCommand.add(userName);
        }
        
        /* ask for free form string of continued arguments */
        String freeFormString =
            parameters.get(ShellParameter.FREE_FORM_PARAMETERS);
        // "  -n   -x " is trimmed to "-n   -x" and split to ["-n","-x"]. An all-blank string
        // splits to [""], and the isEmpty check drops it.
        if (freeFormString != null) {
            // Each option separated by spaces becomes its own argument, because ProcessBuilder
            // does not split on spaces.
            for (final String freeFormArg : freeFormString.trim().split("\\s+")) {
                if (!freeFormArg.isEmpty()) {
                    rshCommand.add(freeFormArg);
                }
            }
        }
        
        /* last comes the command argument list */
        rshCommand.addAll(command.getCommand());

        ProcessBuilder rshProcessBuilder = new ProcessBuilder(rshCommand);

        Environment environmentToApply =
            parameters.get(ShellParameter.LOCAL_ENVIRONMENT);
        if (environmentToApply != null) {
            
            // When clearing is requested, the inherited environment is emptied and only the given
            // entries remain. Otherwise the entries are added on top of the inherited ones,
            // replacing keys with the same name.
            if (environmentToApply.clearBeforeSetting()) {
                rshProcessBuilder.environment().clear();
            }
            
            for (String key : environmentToApply.keySet()) {
                rshProcessBuilder.environment().put(key, environmentToApply.get(key));
            }
        }

        try {
            // send the command
            Process p = rshProcessBuilder.start();
            // Builds a space-joined copy of the arguments, with a trailing space, for the future's
            // description and the log only. The process itself gets the list.
            StringBuilder sb = new StringBuilder();
            for (String s : rshCommand) {
                sb.append(s);
                sb.append(" ");
            }
            
            // note that the hostname below is the target host not the one the shell came from
            ProcessShellFuture f = new ProcessShellFuture(p, false, sb
                .toString(), hostname);
            Logger.LOGGER.fine(hostname + " " + sb.toString() + " started");
            return f;
        } catch (IOException e) {
            // start() fails with IOException when, for example, the executable cannot be run. The
            // full argument list goes into the exception for the message.
            throw new CouldNotStartRshCommandException (rshCommand, e);
        }
    }
    
    /**
     * Its message arguments are the localized display key of the RSH_COMMAND parameter and the
     * rejected path.
     */
    private static final class MissingRshCommandException extends InvalidValueException {

        private final String fRshCommandString;

        MissingRshCommandException (final String rshCommandString) {
            super(SpiRemoteErrorCode.MissingRshCommand);
            this.fRshCommandString = rshCommandString;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {
                    fResourceBundle.getObject("RshParameter.RSH_COMMAND.KEY"),
                    fRshCommandString
            };
        }
    }
    
    private static final class CouldNotStartRshCommandException extends LocalProcessFailedException {

        private final List<String> fRshCommand;

        CouldNotStartRshCommandException (final List<String> rshCommand, final IOException e) {
            super(SpiRemoteErrorCode.CouldNotStartRshCommand, e);
            this.fRshCommand = rshCommand;
        }

        @Override
        protected Object[] getMessageArguments() {
            // The argument list is reported in the form given by formatCommand.
            return new Object[] {formatCommand(fRshCommand)};
        }
    }

    // generic execute delegates to sendAndRun
    @Override
    public Future execute(Command command, String hostname, ParameterMap parameters) throws DispatchException {
        // The cast throws ClassCastException for any Command that is not a ShellCommand, which is
        // the class getCommandClass declares.
        return sendAndRun ((ShellCommand) command, hostname, parameters);
    }
}
