/*
 * Turns a CopyCommand and a ParameterMap into an rcp-style argument list, starts it as a local
 * process, and returns a ProcessCopyFuture that the caller uses to wait for or cancel the copy.
 * copyFile rejects exclusions, picks the executable, adds "-r" where needed, appends the free-form
 * options, and then adds the source and destination in an order set by the command's direction. It
 * also applies the LOCAL_ENVIRONMENT variables before the process starts. execute is the generic
 * entry point and casts its Command to CopyCommand.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.CopyFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopyToRemoteCommand;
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

public final class RcpCopier
implements FileCopier {
    private static final String PROTOCOL_NAME = "rcp";
    private static final String PROTOCOL_TYPE = PROTOCOL_NAME;

    /**
     * Parameters specific to Rcp.
     */
    public static class RcpParameter<V> extends ParameterImpl<V> {
        private enum Key implements PersistentKey {
            USERNAME,
            RCP_COMMAND
        }
        
        /** Username on the remote host */
        public static final Parameter<String> USERNAME;
        
        /** Rcp Command including path */
        public static final Parameter<String> RCP_COMMAND;

        static {
            // The suggested username comes from the local "user.name" system property.
            USERNAME =
                new RcpParameter<String>(
                    Key.USERNAME, false, true, String.class, System.getProperty("user.name"));

            RCP_COMMAND =
                new RcpParameter<String>(
                    Key.RCP_COMMAND, false, false, String.class, "rcp");
        }
        
        /**
         * Creates a new RcpParameter.
         * 
         * @param key of the parameter
         * @param required true if parameter is required, else false
         * @param optional true if parameter need not be logged/persisted, else false
         * @param type of the parameter
         * @param suggestedValue suggested value for parameter
         */
        private RcpParameter(
            PersistentKey key,
            boolean required,
            boolean optional,
            Class<V> type,
            V suggestedValue) {
            super(key, required, optional, type, suggestedValue);
        }
        
        @Override
        protected String getSimpleName() {
            return RcpParameter.class.getSimpleName();
        }
    }

    /**
     * getParameterSet returns this set, and copyFile reads each of its four parameters from the
     * map.
     */
    private static final ParameterSet RCP_PARAMETERS =
        new ParameterSet(RcpParameter.USERNAME,
                         ShellParameter.FREE_FORM_PARAMETERS,
                         ShellParameter.LOCAL_ENVIRONMENT,
                         RcpParameter.RCP_COMMAND);

    public ParameterSet getParameterSet() {
        return RCP_PARAMETERS;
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
        return CopyCommand.class;
    }

    // Builds [username@]hostname:"remoteFileName", quoting the remote path.
    private String createRemoteSpecifier(
        final String hostname,
        final String remoteFileName,
        final Parameter<String> usernameParameter,
        final ParameterMap parameters) {

        // Example: username "u", host "node1" and path "/tmp/a b" give u@node1:"/tmp/a b", so a
        // remote path with spaces stays one name. With no username, the "u@" prefix is left out.
        StringBuilder builder = new StringBuilder();
        String username = parameters.get(usernameParameter);
        if (username != null) {
            builder.append(username).append("@");
        }
        builder.append(hostname);
        builder.append(":\"");
        builder.append(remoteFileName);
        builder.append("\"");
        return builder.toString();
    }

    private String createLocalSpecifier(final File localFileName) {
        return localFileName.toString();
    }

    /**
     * Uses rcp (or some similar program) to perform a file copy.
     */
    public ProcessCopyFuture copyFile(
        final CopyCommand command,
        final String hostToCopyTo,
        final ParameterMap parameters)
        throws
            InvalidValueException,
            LocalProcessFailedException,
            ProtocolDispatchException {

        // Exclusions are rejected before any arguments are built or any process starts, because
        // rcp has no way to skip files.
        if(command.anyFilesExcluded() ){
            throw new RcpExcludedFilesException( command );
        }

        List<String> args = new ArrayList<String>();
        
        // Only an executable given explicitly is checked, and it is checked as a file path. A bare
        // name such as "rcp" given explicitly fails unless a file with that name exists relative
        // to the working directory. The suggested default is not checked and is left for
        // ProcessBuilder to find.
        String rcpCommand = parameters.get(RcpParameter.RCP_COMMAND);
        if (rcpCommand == null) {
            rcpCommand = RcpParameter.RCP_COMMAND.getSuggestedValue();
        }else if( !new File(rcpCommand).exists() ){
            throw new MissingRcpCommandException(rcpCommand);
        }
        args.add(rcpCommand);   

        // "-r" is added at most once: either the local file is an existing directory, or the copy
        // comes from the remote host.
        if (command.getLocalFile().exists()
            && command.getLocalFile().isDirectory()) {
            args.add("-r");
        } else if (command instanceof CopyFromRemoteCommand) {
            // When copying from the remote host, the remote side may be a directory,
            // so -r is always used.
            args.add("-r");
        }

        // Each option of the free-form text separated by spaces becomes its own argument.
        String freeFormParameters = parameters.get(ShellParameter.FREE_FORM_PARAMETERS);
        if (freeFormParameters != null) {
            // Example: "  -p   -q " is trimmed and split on runs of whitespace into "-p" and "-q".
            // An all-blank string splits to a single "", which the empty check drops.
            for (final String freeFormParameter : freeFormParameters.trim().split("\\s+")) {
                if (!freeFormParameter.isEmpty()) {
                    args.add(freeFormParameter);
                }
            }
        }

        // For a copy to the remote host, the local file is the source and must already exist. Any
        // other CopyCommand is treated as a copy from the remote host, so the remote specifier
        // comes first.
        if (command instanceof CopyToRemoteCommand) {
            File localFile = command.getLocalFile();
            if (!localFile.exists()) {
                throw new LocalFileDoesNotExistException(hostToCopyTo, command.getLocalFile());
            }
            String remoteFile = command.getRemoteFile();
            args.add(createLocalSpecifier(localFile));
            args.add(createRemoteSpecifier(hostToCopyTo, remoteFile, RcpParameter.USERNAME, parameters));
        } else {
            String remoteFile = command.getRemoteFile();
            File localFile = command.getLocalFile();
            args.add(createRemoteSpecifier(hostToCopyTo, remoteFile, RcpParameter.USERNAME, parameters));
            args.add(createLocalSpecifier(localFile));
        }

        // This joined string, with its trailing space, is only used for logging and for the
        // future's messages. The process gets the args list directly, so no local shell is
        // involved and the quotes in the remote specifier reach rcp literally.
        StringBuilder shellCommand = new StringBuilder();
        for (String oneArgument : args) {
            shellCommand.append(oneArgument).append(" ");
        }

        ProcessBuilder pb = new ProcessBuilder(args);
        Environment localEnvironment = parameters.get(ShellParameter.LOCAL_ENVIRONMENT);
        // When clearBeforeSetting is true, the inherited environment is emptied first. Each entry
        // is then put into the environment, replacing any inherited value with the same key.
        if(localEnvironment != null){
            if( localEnvironment.clearBeforeSetting() ){
                pb.environment().clear();
            }
            for( String key : localEnvironment.keySet() ){
                pb.environment().put(key, localEnvironment.get(key));
            }
        }
        // The future is returned as soon as the process starts, and the copy runs on its own. The
        // caller must call awaitEnd on the future to drain stderr and learn whether the copy
        // failed.
        try {
            Process process = pb.start();

            ProcessCopyFuture cf =
                new ProcessCopyFuture(process, shellCommand.toString(), hostToCopyTo);

            Logger.LOGGER.fine(hostToCopyTo + " " + shellCommand.toString() + " started");
            return cf;
        } catch (IOException e) {
            // The full argument list is kept so the error message can show the exact command that
            // could not be started.
            throw new CouldNotStartRcpProcessException(args, e);
        }
    }
    
    private static final class CouldNotStartRcpProcessException
    extends LocalProcessFailedException { 
        private final List<String> fRcpCommand;
        
        CouldNotStartRcpProcessException(List<String> rcpCommand, IOException cause) {
            super(SpiRemoteErrorCode.CouldNotStartRcpProcess, cause);
            fRcpCommand = rcpCommand;
        }
        
        protected Object[] getMessageArguments() {
            return new Object[] { formatCommand(fRcpCommand) };
        }
    }
    
    public Future execute(final Command command, final String hostToCopyTo,
                          final ParameterMap parmeters)
        throws DispatchException {
        // A Command that is not a CopyCommand fails here with a ClassCastException rather than a
        // DispatchException.
        return copyFile((CopyCommand)command, hostToCopyTo, parmeters);
    }
}
