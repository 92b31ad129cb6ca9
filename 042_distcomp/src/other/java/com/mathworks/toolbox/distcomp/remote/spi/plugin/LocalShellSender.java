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
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.RequiredParameterMissingException;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.spi.ShellCommandSender;
import com.mathworks.toolbox.distcomp.remote.util.NetworkInfo;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides an implementation of the ShellCommandSender interface which can send local commands
 * by starting local processes. This sender can only run commands on the local host. See
 * {@link com.mathworks.toolbox.distcomp.remote.spi.ShellCommandSender}.
 * 
 * This class supports the following protocol-specific parameters:
 * 
 * <p>
 * <table border="1">
 * <tr>
 * <td><strong>Name</strong></td>
 * <td><strong>Required</strong></td>
 * <td><strong>Suggested Value</strong></td>
 * <td><strong>Description</strong></td>
 * </tr>
 * <tr>
 * <td>Command</td>
 * <td>false</td>
 * <td>Install dependent</td>
 * <td>Executable used to start the command. (Default: Windows- "cmd", Unix- "sh")</td>
 * </tr>
 * <tr>
 * <td>Flag</td>
 * <td>false</td>
 * <td>Install dependent</td>
 * <td>Flag to pass to executable. (Default: Windows- "/c", Unix- "-c")</td>
 * </tr>
 * <tr>
 * <td>Directory</td>
 * <td>false</td>
 * <td></td>
 * <td>Directory from which to execute command. (Default: pathname of current working directory)</td>
 * </tr>
 * <tr>
 * <td>localEnvironment</td>
 * <td>false</td>
 * <td></td>
 * <td>Environment variables that will be set when running the local process.</td>
 * </table>
 * <P>
 * All "required" parameters must be supplied before a command can be dispatched.
 * 
 * Suggested values are used, where provided, if parameters are otherwise unspecified.
 */
public final class LocalShellSender implements ShellCommandSender {
    /**
     * The protocol type is the same string as the protocol name, "local-shell".
     */
    private static final String PROTOCOL_NAME = "local-shell";
    private static final String PROTOCOL_TYPE = PROTOCOL_NAME;

    /**
     * Valid parameters for LocalShellSender.
     */
    public static class LocalParameter<V> extends ParameterImpl<V> {
        /**
         * These constants name the three sender-specific parameters; LOCAL_ENVIRONMENT comes from
         * ShellParameter instead.
         */
        private enum Key implements PersistentKey {
           COMMAND,
           FLAG,
           DIRECTORY
        }
        
        /**
         * The default shell is chosen once, when the class loads, from the local platform: "cmd"
         * on Windows and "sh" elsewhere.
         */
        public static final Parameter<String> COMMAND =
            PathUtils.Platform.getLocal().getPlatformType().isWindows()
                ? new LocalParameter<String>(Key.COMMAND, false, false, String.class, "cmd") :
                new LocalParameter<String>(Key.COMMAND, false, false, String.class, "sh");

        public static final Parameter<String> FLAG =
            PathUtils.Platform.getLocal().getPlatformType().isWindows()
                ? new LocalParameter<String>(Key.FLAG, false, false, String.class, "/c") :
                new LocalParameter<String>(Key.FLAG, false, false, String.class, "-c");
        
        /**
         * DIRECTORY has no suggested value, so the child process gets a working directory only
         * when a caller supplies one.
         */
        public static final Parameter<File> DIRECTORY =
            new LocalParameter<File>(Key.DIRECTORY, false, false, File.class);
        
        private LocalParameter(
            PersistentKey key,
            boolean required, 
            boolean secret,
            Class<V> type, 
            V suggestedValue) {
            
            super(key, required, secret, type, suggestedValue);
        }
        
        private LocalParameter(
            PersistentKey key,
            boolean required, 
            boolean secret,
            Class<V> type) {
            
            super(key, required, secret, type);
        }
        
        @Override
        protected String getSimpleName() {
            return LocalParameter.class.getSimpleName();
        }
    }

    /**
     * This is the complete set of parameters that sendAndRun accepts; any parameter map is checked
     * against it before a process is built.
     */
    public static final ParameterSet LOCAL_PARAMETER_SET =
        new ParameterSet(LocalParameter.COMMAND,
                         LocalParameter.FLAG,
                         LocalParameter.DIRECTORY,
                         ShellParameter.LOCAL_ENVIRONMENT);

    public ParameterSet getParameterSet() {
        return LOCAL_PARAMETER_SET;
    }

    public String getProtocolName() {
        return PROTOCOL_NAME;
    }

    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }

    /**
     * {@inheritDoc}
     */
    public Class<? extends Command> getCommandClass() {
        return ShellCommand.class;
    }

    /**
     *  Using a ProcessBuilder, run a shell command. The parameters are
     *  checked against LOCAL_PARAMETER_SET first.
     * 
     * @param command The shell command to run locally.
     * @param parameters Parameters defining the way the command shall interact with the local host.
     *  Please note that most parameters are optional.
     *
     * @return ShellFuture, with which the caller can wait for the completion of the command.
     */
    public ProcessShellFuture sendAndRun(
        ShellCommand command, 
        ParameterMap parameters)
        throws ProtocolDispatchException, 
               RequiredParameterMissingException,
               ParameterNotAllowedException, 
               LocalProcessFailedException,
               InvalidValueException {
        
        // The check comes first, so a rejected or missing parameter fails before any process is
        // started.
        parameters.checkParameters(LOCAL_PARAMETER_SET);
        List<String> args = new ArrayList<String>();

        String upperCommand = parameters.get(LocalParameter.COMMAND);
        // If COMMAND yields null, nothing is added and the argument list begins with the flag or
        // with the command itself.
        if (upperCommand != null) {
            args.add(upperCommand);
        }

        String flag = parameters.get(LocalParameter.FLAG);
        if (flag != null) {
            args.add(flag);
        }

        List<String> commandToExecute = command.getCommand();
        // An empty command is rejected here. The exception carries only the shell prefix collected
        // so far, such as [sh, -c].
        if(commandToExecute.isEmpty() ){
            throw new EmptyLocalShellSenderCommandException(args);
        }
        // Example with the Unix defaults: the command ["echo hi"] gives the arguments ["sh", "-c",
        // "echo hi"].
        args.addAll(commandToExecute);
        
        ProcessBuilder pb = new ProcessBuilder(args);
        // Without DIRECTORY, ProcessBuilder keeps its default, so the child runs in this JVM's
        // current working directory.
        if (parameters.containsKey(LocalParameter.DIRECTORY)) {
            File dir = parameters.getOrSuggest(LocalParameter.DIRECTORY);
            pb.directory(dir);
            Logger.LOGGER.finest("LocalShellSender executing in " + dir);
        }
        
        Environment localEnvironment = parameters.get(ShellParameter.LOCAL_ENVIRONMENT);
        if(localEnvironment != null){
            // When clearing is requested, the child sees only the listed variables. Otherwise the
            // listed variables are added to the inherited environment and replace any with the
            // same name.
            if( localEnvironment.clearBeforeSetting() ){
                pb.environment().clear();
            }
            for( String key : localEnvironment.keySet() ){
                pb.environment().put(key, localEnvironment.get(key));
            }
        }
        
        try {
            Process process = pb.start();
            // The arguments are joined with single spaces and no quoting, with a trailing space,
            // for logs and the future's label only. For example, "sh -c echo hi " no longer shows
            // that "echo hi" was one argument.
            StringBuilder commandToPrint = new StringBuilder();
            for (String s : args) {
                commandToPrint.append(s).append(" ");
            }
            ProcessShellFuture psf =
                new ProcessShellFuture(process, true, commandToPrint.toString(), "LocalShellSender");
            Logger.LOGGER.fine("LocalShellSender " + commandToPrint.toString() + " started");
            return psf;
        } catch (IOException e) {
            // A start failure, such as a missing executable, is reported with the full argument
            // list.
            throw new CouldNotStartLocalCommandException(args, e);
        }
    }
    
    private static final class EmptyLocalShellSenderCommandException
    extends ProtocolDispatchException { 
        private final String fLocalCommand;
        
        EmptyLocalShellSenderCommandException(List<String> localCommand) {
            super(SpiRemoteErrorCode.EmptyLocalShellSenderCommand);
            fLocalCommand = localCommand.toString();
        }
        
        protected Object[] getMessageArguments() {
            return new Object[] { fLocalCommand };
        } 
    }
    
    private static final class CouldNotStartLocalCommandException
    extends LocalProcessFailedException { 
        private final List<String> fLocalCommand;
        
        CouldNotStartLocalCommandException(List<String> localCommand, IOException cause) {
            super(SpiRemoteErrorCode.CouldNotStartLocalCommand, cause);
            fLocalCommand = localCommand;
        }
        
        protected Object[] getMessageArguments() {
            return new Object[] { formatCommand(fLocalCommand) };
        } 
    }

    /**
     * The host is checked before anything else, so a non-local host never reaches process
     * creation.
     */
    public ProcessShellFuture sendAndRun(
        final ShellCommand command, 
        final String hostToExecuteOn, 
        final ParameterMap parameters)
        throws ProtocolDispatchException, 
               RequiredParameterMissingException,
               ParameterNotAllowedException, 
               LocalProcessFailedException,
               InvalidValueException {

        checkHostname(hostToExecuteOn);
        return sendAndRun(command, parameters);
    }

    public Future execute(
        final Command command, 
        final String hostToExecuteOn, 
        final ParameterMap parameters)
        throws DispatchException {
        
        // A command that is not a ShellCommand makes this cast throw ClassCastException.
        return sendAndRun((ShellCommand) command, hostToExecuteOn, parameters);
    }

    /**
     * This maps the outcomes of the local-host check to dispatch exceptions: a host that is not
     * local, a host that cannot be resolved, and a socket failure each get their own exception
     * carrying the hostname.
     */
    private void checkHostname(final String hostname)
        throws ProtocolDispatchException {
        
        try {
            if (!privateIsLocalhost(hostname)) {
                throw new LocalShellNonLocalHostException(hostname);
            }
        } catch (UnknownHostException e) {
            throw new LocalShellUnknownHostException(hostname, e);
        } catch (SocketException e) {
            throw new LocalShellSocketException(hostname, e);
        }
    }
    
    private static final class LocalShellNonLocalHostException
    extends ProtocolDispatchException { 
        private final String fHostname;
        
        LocalShellNonLocalHostException(String hostname) {
            super(SpiRemoteErrorCode.LocalShellNonLocalHost);
            fHostname = hostname;
        }
        
        protected Object[] getMessageArguments() {
            return new Object[] { fHostname };
        } 
    }
    
    private static final class LocalShellUnknownHostException
    extends ProtocolDispatchException { 
        private final String fHostname;
        
        LocalShellUnknownHostException(String hostname, UnknownHostException cause) {
            super(SpiRemoteErrorCode.LocalShellUnknownHost, cause);
            fHostname = hostname;
        }
        
        protected Object[] getMessageArguments() {
            return new Object[] { fHostname };
        }
    }

    private static final class LocalShellSocketException
    extends ProtocolDispatchException { 
        private final String fHostname;
        
        LocalShellSocketException(String hostname, SocketException cause) {
            super(SpiRemoteErrorCode.LocalShellSocket, cause);
            fHostname = hostname;
        }
        
        protected Object[] getMessageArguments() {
            return new Object[] { fHostname };
        } 
    }

    /**
     * returns true, if the host parameter refers to the local host.
     *
     * @param hostToTest the hostname to query
     *
     * @return true iff the hostname refers to the local host; false if the host is unknown.
     *
     * @throws SocketException when communication with the OS is impossible
     */
    public static boolean isLocalhost(final String hostToTest)
        throws SocketException {
        // An unresolvable hostname counts as not local here. A SocketException still propagates to
        // the caller.
        try {
            return privateIsLocalhost(hostToTest);
        } catch (UnknownHostException e) {
            return false;
        }
    }
    
    private static boolean privateIsLocalhost(String hostToTest) 
        throws UnknownHostException,
               SocketException {
        return NetworkInfo.isHostnameLocal(hostToTest);
    }
}
