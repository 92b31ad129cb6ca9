/*
 * Builds and starts a local rcp process that copies one file or directory between this machine and
 * a named host, and returns a future wrapping the running process. execute casts the incoming
 * command to a single-file copy command and passes it to copyFile. copyFile resolves the rcp
 * executable, adds the recursive flag and any free-form arguments, and orders the local and remote
 * specifiers by copy direction. It then applies the configured local environment before starting
 * the process. The nested parameter type supplies the username and command parameters, which join
 * shared shell parameters to form the set the plugin accepts.
 */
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
 * Plugin that uses rcp to transfer files to and from hosts.
 */
@Deprecated
public final class RcpCopier implements FileCopier {
    /** Parameters used when starting an rcp copier process. */
    public static class RcpParameter<V> extends ParameterImpl<V> {

    /** For serialization */
    private static final long serialVersionUID = 3057963729785913814L;

    /** Our key */
        private static enum Key implements Parameter.PersistentKey {
            USERNAME,
            RCP_COMMAND,
        };

        /** The user to rcp files as */
        public static final Parameter<String> USERNAME =
            new RcpParameter<String>(Key.USERNAME, false, true, String.class, System.getProperty("user.name"));

    /** The rcp command to be issued */
    public static final Parameter<String> RCP_COMMAND = new RcpParameter<String>(Key.RCP_COMMAND, false, false, String.class, "rcp");

        /**
         * Private constructor as this parameter should only ever be used locally.
         */
    private RcpParameter(final Parameter.PersistentKey inKey,
                   final boolean inRetainValue,
                   final boolean inIsPersistent,
                   final Class<V> inClass,
                   final V inSuggestedValue) {
            // Flags follow ParameterImpl's order, retain value then persistent: USERNAME is
            // persistent and suggests the JVM's user.name property, while RCP_COMMAND is not
            // persistent and suggests the bare name rcp.
            super(inKey, inRetainValue, inIsPersistent, inClass, inSuggestedValue);
        }

        /**
         * {@inheritDoc}
         */
        @Override
    protected String getSimpleName() {
            // Every instance, whichever key it holds, reports the nested class's simple name.
            return RcpParameter.class.getSimpleName();
        }
    }

    /** Our protocol name. */
    private static final String PROTOCOL_NAME = "rcp";

    /** Our protocol type. */
    private static final String PROTOCOL_TYPE = "rcp";

    /** The parameters we accept. */
    @SuppressWarnings("unchecked")
    private static final ParameterSet RCP_PARAMETERS =
        new ParameterSet(RcpParameter.USERNAME,
                         ShellParameter.FREE_FORM_PARAMETERS,
                         ShellParameter.LOCAL_ENVIRONMENT,
                         RcpParameter.RCP_COMMAND);

    /**
     * {@inheritDoc}
     */
    @Override
    public ParameterSet getParameterSet() {
        // The same shared set is returned on every call; copyFile reads exactly these four
        // parameters from the map it is given.
        return RCP_PARAMETERS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<? extends Command> getCommandClass() {
        // execute casts every incoming command to CopySingleFileCommand, so callers dispatching
        // here must pass that subtype.
        return CopyCommand.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProtocolName() {
        return PROTOCOL_NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }

    /**
     * Create a remote specifier with a particular username and host.
     *
     * @param hostName the host
     * @param remotePath the path on the host
     * @param usernameParameter the parameter with which to lookup the username
     * @param parameterMap the parameters provided by the user
     * @return a textual representation of the remote file specifier
     */
    private String createRemoteSpecifier(final String hostName,
                                         final String remotePath,
                                         final Parameter<String> usernameParameter,
                                         final ParameterMap parameterMap) {
        final StringBuilder stringBuilder = new StringBuilder();
        // When the map yields null, the user@ prefix is omitted. Example: user "user" and host
        // "node1" with path /tmp/a gives user@node1:"/tmp/a", while a null user gives
        // node1:"/tmp/a".
        final String username = parameterMap.get(usernameParameter);
        if (username != null) {
            stringBuilder.append(username);
            stringBuilder.append("@");
        }
        stringBuilder.append(hostName);
        stringBuilder.append(":");
        // Always quote the remote path.
        stringBuilder.append("\"");
        stringBuilder.append(remotePath);
        stringBuilder.append("\"");
        return stringBuilder.toString();
    }

    /**
     * Create a local specifier for a local file.
     *
     * @param localFile the local path
     * @return a textual local path
     */
    private String createLocalSpecifier(final File localFile) {
        // The path is used as given, neither made absolute nor quoted, because the process is
        // started from an argument list rather than a shell line.
        return localFile.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProcessCopyFuture copyFile(final CopySingleFileCommand command,
                                      final String hostName,
                                      final ParameterMap parameterMap)
        throws InvalidValueException, LocalProcessFailedException, ProtocolDispatchException {

        // The command line built below has no way to express exclusions, so any excluded file
        // rejects the command before a process is built.
        if (command.anyFilesExcluded()) {
            throw new RcpExcludedFilesException(command);
        }
        
        // Get the command to execute the process
        final List<String> commandList = new ArrayList<String>();

        String rcpCommand = parameterMap.get(RcpParameter.RCP_COMMAND);
        // Only an explicitly supplied command must exist as a file. For example, an explicit value
        // "rcp" fails unless a file of that name exists relative to the working directory, while
        // an unset value falls back to the suggested bare "rcp" with no check.
        if (rcpCommand == null) {
            rcpCommand = RcpParameter.RCP_COMMAND.getSuggestedValue();
        } else if(!new File(rcpCommand).exists()) {
            throw new MissingRcpCommandException(rcpCommand); 
        }
        commandList.add(rcpCommand);

        // See if we're copying a directory
        final File localFile = command.getLocalFile();
        // For uploads, -r is added only when the local source is an existing directory, so a plain
        // file is copied without it.
        if (localFile.exists() && localFile.isDirectory()) {
            commandList.add("-r");
        }
        // Copies from the remote host are always recursive.
        else if (command instanceof CopySingleFileFromRemoteCommand) {
            // The local target of a download may not exist yet, so its type cannot be tested; -r
            // is added unconditionally instead.
            commandList.add("-r");
        }

        final String freeFormParameters = parameterMap.get(ShellParameter.FREE_FORM_PARAMETERS);
        if (freeFormParameters != null) {
            // Trimming and splitting on whitespace runs turns "  -p   -x " into "-p" and "-x". An
            // empty or all-blank value splits into a single empty string, which the isEmpty check
            // drops.
            for (final String freeFormParameter : freeFormParameters.trim().split("\\s+")) {
                if (!freeFormParameter.isEmpty()) {
                    commandList.add(freeFormParameter);
                }
            }
        }

        // Only the remote-side path is quoted.
        if (command instanceof CopySingleFileToRemoteCommand) {
            // Only uploads require the local file to exist, since it is the source; downloads may
            // create it.
            if (! localFile.exists()) {
                throw new LocalFileDoesNotExistException(hostName, command.getLocalFile());
            }
            final String remoteFile = command.getRemoteFile();
            // rcp takes the source first and the destination second, so the order of these two
            // specifiers encodes the copy direction.
            commandList.add(createLocalSpecifier(localFile));
            commandList.add(createRemoteSpecifier(hostName, remoteFile, RcpParameter.USERNAME, parameterMap));
        }
        // Otherwise we are copying from the remote host.
        else {
            final String remoteFile = command.getRemoteFile();
            final File localFile2 = command.getLocalFile();
            commandList.add(createRemoteSpecifier(hostName, remoteFile, RcpParameter.USERNAME, parameterMap));
            commandList.add(createLocalSpecifier(localFile2));
        }

        // The joined string keeps a trailing space. It is used only for logging and for the
        // future's description, never to run the process.
        final StringBuilder commandDescription = new StringBuilder();
        for (String commandListElement : commandList) {
            commandDescription.append(commandListElement);
            commandDescription.append(" ");
        }

        // Now create the process
        Process process = null;
        final ProcessBuilder processBuilder = new ProcessBuilder(commandList);
        final Environment environment = parameterMap.get(ShellParameter.LOCAL_ENVIRONMENT);
        if (environment != null) {
            // Clearing first removes everything inherited from this JVM, so the child sees only
            // the listed keys.
            if (environment.clearBeforeSetting()) {
                processBuilder.environment().clear();
            }
            for (final String key : environment.keySet()) {
                processBuilder.environment().put(key, environment.get(key));
            }
        }

        try {
            // start returns immediately without waiting; the returned future takes over the
            // process and is responsible for waiting on the copy.
            process = processBuilder.start();
            final ProcessCopyFuture future = new ProcessCopyFuture(process, commandDescription.toString(), hostName);
            Logger.LOGGER.fine(hostName + " " + commandDescription.toString() + " started");
            return future;
        } catch (IOException e) {
            // The full argument list is kept so the error message can show exactly what failed to
            // launch.
            throw new CouldNotStartRcpProcessException(commandList, e);
        }
    }

    private static final class CouldNotStartRcpProcessException extends LocalProcessFailedException {
        private final BaseMsgID fBaseMsgID;

        CouldNotStartRcpProcessException(final List<String> command, final IOException nested) {
            super(command, nested);
            // The message id is built once from the formatted command and serves as both the plain
            // and the localized message.
            fBaseMsgID = new remote.CouldNotStartRcpProcess(getFormattedCommand());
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

    @Override
    public Future execute(final Command command,
                          final String hostName,
                          final ParameterMap parameterMap)
        throws DispatchException {
        return copyFile((CopySingleFileCommand)command, hostName, parameterMap);
    }
}
