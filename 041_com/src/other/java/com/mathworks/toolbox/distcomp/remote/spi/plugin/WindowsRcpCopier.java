package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.CopySingleFileCommand;
import com.mathworks.toolbox.distcomp.remote.CopySingleFileFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopySingleFileToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Environment;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.InvalidValueException;
import com.mathworks.toolbox.distcomp.remote.LocalProcessFailedException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.spi.FileCopier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies files from one computer to another using the RCP command.
 */
@Deprecated
public final class WindowsRcpCopier implements FileCopier {

    /**
     * Both the protocol name and the protocol type are "rcp".
     */
    private static final String PROTOCOL_NAME = "rcp";

    /** The name of the protocol type. */
    private static final String PROTOCOL_TYPE = "rcp";



    /**
     * A {@link Parameter} that includes keys specific to
     * the rcp protocol.
     *
     * @param <V> The type of the {@link Parameter}'s value.
     */
    public static class WindowsRcpParameter<V> extends ParameterImpl<V> {
        private static final long serialVersionUID = 8679469323771996126L;
        
        private enum PersistentKey implements Parameter.PersistentKey {
            /**
             * The remote account's username.
             */
            USERNAME,
            /**
             * The command to execute to use rcp
             */
            RCP_COMMAND,
            /**
             * Binary mode means to not translate any special characters when copying.
             * Defaults to true.
             */
            BINARY_MODE,
            /**
             * Indicates whether to show hidden files (i.e., copy them).
             */
            HIDDEN_FILES
        }

        /**
         * The default comes from the user.name system property, read once when the class loads.
         * createRemoteSpecifier reads this value with getOrSuggest.
         */
        public static final Parameter<String> USERNAME = new WindowsRcpParameter<String>(
                PersistentKey.USERNAME, // persistent key
                false, // not a secret
                true, // required
                String.class, // type
                System.getProperty("user.name")); // default is current user

        /**
         * The default is a bare command name, so the operating system looks it up on PATH.
         * copyFile checks that the file exists only when a path has been configured.
         */
        public static final Parameter<String> RCP_COMMAND = new WindowsRcpParameter<String>(
                PersistentKey.RCP_COMMAND, 
                false, 
                false, // not required 
                String.class, 
                "rcp"); // search in PATH

        /**
         * BINARY_MODE and HIDDEN_FILES both default to true, so -b and -h are passed unless the
         * map sets them to false.
         */
        public static final Parameter<Boolean> BINARY_MODE = new WindowsRcpParameter<Boolean>(
                PersistentKey.BINARY_MODE, // persistent key
                false, // not a secret
                false, // not required
                Boolean.class, true); // default is true

        public static final Parameter<Boolean> HIDDEN_FILES = new WindowsRcpParameter<Boolean>(
                PersistentKey.HIDDEN_FILES, // persistent key
                false, // not a secret
                false, // not required
                Boolean.class, true); // by default say yes show hiddens files
        
        private WindowsRcpParameter(Parameter.PersistentKey key,
                                    boolean secret, boolean required,
                                    Class<V> type, V defaultValue) {
            super(key, secret, required, type, defaultValue);
        }

        protected String getSimpleName() {
            return WindowsRcpParameter.class.getSimpleName();
        }
    }

    /**
     * This is the set returned by getParameterSet. It includes the shell parameters
     * FREE_FORM_PARAMETERS and LOCAL_ENVIRONMENT, which copyFile also reads.
     */
    private static final ParameterSet WINDOWS_RCP_PARAMETERS;
    static {
        // add an entry for each parameter
        WINDOWS_RCP_PARAMETERS = new ParameterSet(
                WindowsRcpParameter.USERNAME, 
                ShellParameter.FREE_FORM_PARAMETERS,
                ShellParameter.LOCAL_ENVIRONMENT,
                WindowsRcpParameter.RCP_COMMAND,
                WindowsRcpParameter.BINARY_MODE,
                WindowsRcpParameter.HIDDEN_FILES);
    }

    public ParameterSet getParameterSet() {
        return WINDOWS_RCP_PARAMETERS;
    }

    public String getProtocolName() {
        return PROTOCOL_NAME;
    }

    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }

    public Class<? extends Command> getCommandClass() {
        return CopyCommand.class;
    }

    // --------------------------------
    // Actual dispatching logic for RCP
    // --------------------------------
    /**
     * Create the host specifier string for use in the command
     * string.
     * 
     * @param hostname The host or ip.
     * @param remoteFilename The name of the remote file.
     * @param userName The key that will get the user name from the parameter map.
     * @param map The parameter map.
     * @return The host specifier string.
     */
    private String createRemoteSpecifier(final String hostname,
                                         final String remoteFilename,
                                         final Parameter<String> userName,
                                         final ParameterMap map) {
        // Builds "host.user:path", with a dot between host and user. For example, host "node1",
        // user "jobuser" and file "C:\tmp\a.txt" give "node1.jobuser:C:\tmp\a.txt".
        final StringBuilder spec = new StringBuilder();
        final String userNameValue = map.getOrSuggest(userName);
        spec.append(hostname);
        spec.append(".");
        spec.append(userNameValue);
        spec.append(":");
        spec.append(remoteFilename);
        return spec.toString();
    }

    private String createLocalSpecifier(final File localFile) {
        return localFile.toString();
    }

    /**
     * Copy a single file or directory.
     */
    public ProcessCopyFuture copyFile(final CopySingleFileCommand csfCommand,
                                      final String hostName,
                                      final ParameterMap map)
            throws InvalidValueException,
                   LocalProcessFailedException,
                   ProtocolDispatchException {
        // Exclude lists are not supported with rcp.
        if (csfCommand.anyFilesExcluded()) {
            // Thrown before any argument is built or any process is started.
            throw new RcpExcludedFilesException(csfCommand);
        }
        // Create argument array.
        final List<String> arguments = new ArrayList<String>();
        // Use the configured rcp command, or the default if none is set.
        String absolutePath = map.get(WindowsRcpParameter.RCP_COMMAND);
        // A null value means no command is configured, and the suggested "rcp" is used without
        // checking it exists. An explicit path must name an existing file on this machine.
        if (absolutePath == null) {
            absolutePath = WindowsRcpParameter.RCP_COMMAND.getSuggestedValue();
        } else {
            final File rcpCmd = new File(absolutePath);
            if (!rcpCmd.exists()) {
                throw new MissingRcpCommandException(absolutePath);
            }
        }
        // The argument order is: the command, then the options, then the source, then the
        // destination.
        arguments.add(absolutePath);

        if (map.getOrSuggest(WindowsRcpParameter.BINARY_MODE)) {
            arguments.add("-b");
        }
        
        //optionally add -h option to show hidden files
        if (map.getOrSuggest(WindowsRcpParameter.HIDDEN_FILES)) {
            arguments.add("-h");
        }

        // Copy recursively when the local file is a directory, and always
        // when copying from the remote host.
        final File localFile = csfCommand.getLocalFile();
        // The directory test only succeeds for an existing local directory. Copies from the remote
        // host always get -r, whatever the local file is.
        if (localFile.exists() && localFile.isDirectory()) {
            arguments.add("-r");
        } else if (csfCommand instanceof CopySingleFileFromRemoteCommand) {
            arguments.add("-r");
        }

        // Add any free form parameters that the user has specified
        final String freeFormParameters =
                map.get(ShellParameter.FREE_FORM_PARAMETERS);
        if (freeFormParameters != null) {
            // Each option separated by spaces is added as its own argument.
            for (final String freeFormParameter : freeFormParameters.trim().split("\\s+")) {
                if (!freeFormParameter.isEmpty()) {
                    arguments.add(freeFormParameter);
                }
            }
        }

        // If we are copying to the remote machine then
        // we have to ensure that the local file exists.
        if (csfCommand instanceof CopySingleFileToRemoteCommand) {
            // check that file exists
            if (!localFile.exists()) {
                // Only copies to the remote host require the local file to exist. A copy from the
                // remote host may create the local file.
                throw new LocalFileDoesNotExistException(hostName,
                                                         csfCommand.getLocalFile());
            }
            final String remoteFile = csfCommand.getRemoteFile();
            arguments.add(createLocalSpecifier(localFile));
            // The local file is the source and the remote specifier is the destination. The other
            // branch reverses this order.
            arguments.add(createRemoteSpecifier(hostName, remoteFile,
                                                WindowsRcpParameter.USERNAME, map));
        } else {
            // Copying from the remote host to the local one.
            final String remoteFile = csfCommand.getRemoteFile();
            final File localFile1 = csfCommand.getLocalFile();
            arguments.add(createRemoteSpecifier(hostName, remoteFile,
                                                WindowsRcpParameter.USERNAME, map));
            arguments.add(createLocalSpecifier(localFile1));
        }

        // The space-joined text, which has a trailing space, is used only for the log line and the
        // future. The process receives the argument list itself.
        final StringBuilder buffer = new StringBuilder();
        for (final String arg : arguments) {
            buffer.append(arg).append(" ");
        }
        final ProcessBuilder builder = new ProcessBuilder(arguments);

        // Set the local environment variables for the process
        final Environment environment = map.get(ShellParameter.LOCAL_ENVIRONMENT);
        if (environment != null) {
            if (environment.clearBeforeSetting()) {
                // Clearing first means the child process gets only the listed variables instead of
                // inheriting this process's environment.
                builder.environment().clear();
            }
            for (final String key : environment.keySet()) {
                builder.environment().put(key, environment.get(key));
            }
        }

        try {
            // start returns as soon as the process is launched. The copy runs on, and its progress
            // is followed through the returned future.
            final Process process = builder.start();
            final ProcessCopyFuture future = new ProcessCopyFuture(process,
                                                                   buffer.toString(),
                                                                   hostName);
            Logger.LOGGER.fine(hostName + " " + buffer.toString() + " started");
            return future;
        } catch (final IOException e) {
            // The argument list is passed on so the message can show the command that failed to
            // start.
            throw new CouldNotStartWindowsRcpProcessException(arguments, e);
        }
    }

    private static final class CouldNotStartWindowsRcpProcessException extends LocalProcessFailedException {

        CouldNotStartWindowsRcpProcessException(final List<String> arguments,
                final IOException e) {
            super(arguments, e);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.CouldNotStartWindowsRcpProcess(getFormattedCommand());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.CouldNotStartWindowsRcpProcess(getFormattedCommand());
        }

    }
    
    public Future execute(final Command command, final String hostName, final ParameterMap map)
            throws DispatchException {
        // Only CopySingleFileCommand is supported. Any other Command fails here with a
        // ClassCastException.
        return copyFile((CopySingleFileCommand) command, hostName, map);
    }
    
}
