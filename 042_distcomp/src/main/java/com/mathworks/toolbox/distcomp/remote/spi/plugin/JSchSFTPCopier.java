/*
 * Serves SFTP file operations: copies in either direction, recursive listing, recursive removal
 * and directory creation. copyFile, list, remove and makeDirectory all pass straight to execute.
 * execute first turns a copy command that gives only a direction into a concrete upload or
 * download command. It then builds a log label, which also rejects an upload whose local file is
 * missing, and checks the caller's parameters against the supported set. Only after those steps
 * does it create a JSchSFTPCopyFuture, so the future is never built for a command that failed one
 * of those checks.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.CopyFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopyToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ListFileAttributesCommand;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.MakeDirectoryCommand;
import com.mathworks.toolbox.distcomp.remote.MakeDirectoryFuture;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.RemoveFileCommand;
import com.mathworks.toolbox.distcomp.remote.RemoveFileFuture;
import com.mathworks.toolbox.distcomp.remote.spi.FileSystemManipulator;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class JSchSFTPCopier implements FileSystemManipulator {

    private static final String PROTOCOL_NAME = "jschsftpcopy";
    private static final String PROTOCOL_TYPE = "sftp";

    /**
     * Insertion order is kept by the LinkedHashSet, and the set is wrapped unmodifiable because
     * getParameters hands this one shared instance to every caller.
     */
    private static final Set<Parameter<?>> PARAMETERS;
    static {
        final Set<Parameter<?>> parameters = new LinkedHashSet<>();
        parameters.add(JSchParameter.JSCH_CREDENTIAL);
        parameters.add(JSchParameter.STRICT_HOST_KEY_CHECKING);
        parameters.add(JSchParameter.KNOWN_HOSTS);
        parameters.add(JSchParameter.PORT);
        parameters.add(JSchParameter.IDLE_SECONDS_BEFORE_DISCONNECT);
        PARAMETERS = Collections.unmodifiableSet(parameters);
    }

    @Override
    public Set<Parameter<?>> getParameters() {
        return PARAMETERS;
    }

    @Override
    public boolean hasCredential() {
        // Credential handling is the same as for the other JSch parameters, so all three
        // credential queries defer to JSchParameter.
        return JSchParameter.hasCredential();
    }

    @Override
    public CredentialParameter getCredentialParameter() {
        return JSchParameter.getCredentialParameter();
    }

    @Override
    public CredentialDescription getDefaultCredentialDescription() {
        return JSchParameter.getDefaultCredentialDescription();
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
        // Only CopyCommand is reported, although execute also accepts listing, removal and mkdir
        // commands through the other entry points.
        return CopyCommand.class;
    }

    /**
     * Builds the label that prefixes log messages and is stored in the future; for uploads it also
     * acts as the precondition check.
     */
    private String createLogIdString(final Command command,
                                     final String remoteHost)
        throws ProtocolDispatchException {

        if (command instanceof CopyToRemoteCommand) {
            final CopyToRemoteCommand copyToRemoteCommand = (CopyToRemoteCommand) command;
            final String string = "Copy " + copyToRemoteCommand.getLocalFile() + " to " +
                remoteHost + ':' + copyToRemoteCommand.getRemoteFile();
            // Raising ProtocolDispatchException here fails the upload before any future is
            // created, and the message carries the label for context.
            if (!copyToRemoteCommand.getLocalFile().exists()) {
                throw new ProtocolDispatchException(string + ": local file " + copyToRemoteCommand.getLocalFile() + " does not exist.");
            }
            return string;
        } else if (command instanceof CopyFromRemoteCommand) {
            final CopyFromRemoteCommand copyFromRemoteCommand =
                (CopyFromRemoteCommand) command;
            return "Copy " + remoteHost + ':' + copyFromRemoteCommand.getRemoteFile()
                + " to " + copyFromRemoteCommand.getLocalFile();
        } else if (command instanceof ListFileAttributesCommand) {
            final Set<String> remotePaths =
                ((ListFileAttributesCommand) command).getRemotePaths();
            final String remoteFileString;
            // Summarises the paths as the first one the set's iterator yields plus a count, e.g.
            // {"/a","/b","/c"} gives "/a and 2 more.", {"/a"} gives "/a", and an empty set gives
            // "no files".
            if (!remotePaths.isEmpty()) {
                remoteFileString = remotePaths.iterator().next()
                    + (remotePaths.size() > 1 ?
                    " and " + (remotePaths.size() - 1) + " more." :
                    "");
            } else {
                remoteFileString = "no files";
            }
            // The text only looks like an sftp command line; it is returned as a label and nothing
            // here runs it.
            return remoteHost + ": sftp ls -lr " + remoteFileString;
        } else if (command instanceof RemoveFileCommand) {
            final Set<String> remotePaths = ((RemoveFileCommand) command)
                .getRemotePaths();
            final String remoteFileString;
            // Same summary rule as for listing, so three paths read "first and 2 more."
            if (!remotePaths.isEmpty()) {
                remoteFileString = remotePaths.iterator().next()
                    + (remotePaths.size() > 1 ?
                    " and " + (remotePaths.size() - 1) + " more." :
                    "");
            } else {
                remoteFileString = "no files";
            }
            return remoteHost + ": sftp rm -r " + remoteFileString;
        } else if (command instanceof MakeDirectoryCommand) {
            final String remotePath = ((MakeDirectoryCommand) command).getRemotePath();
            return remoteHost + ": sftp mkdir " + remotePath;
        } else {
            // Command type not supported by this command manipulator
            throw new UnsupportedOperationException(command.getClass().getName()
                + " is not supported by " + this.getClass().getName());
        }
    }

    @Override
    public JSchSFTPCopyFuture copyFile(final CopyCommand command,
                                       final String remoteHost,
                                       final ParameterMap parameters)
        throws DispatchException {
        // copyFile and the three methods below differ only in their declared types; the one future
        // type returned by execute must fit each of them.
        return execute(command, remoteHost, parameters);
    }

    @Override
    public JSchSFTPCopyFuture list(final ListFileAttributesCommand command,
                                  final String remoteHost,
                                  final ParameterMap parameters)
        throws DispatchException {
        return execute(command, remoteHost, parameters);
    }

    @Override
    public RemoveFileFuture remove(final RemoveFileCommand command,
                                         final String remoteHost,
                                         final ParameterMap parameters)
            throws DispatchException {
        // Returning JSchSFTPCopyFuture where a RemoveFileFuture is declared relies on that future
        // type implementing the removal interface too.
        return execute(command, remoteHost, parameters);
    }

    @Override
    public MakeDirectoryFuture makeDirectory(final MakeDirectoryCommand command,
                                             final String remoteHost,
                                             final ParameterMap parameters)
        throws DispatchException {
        return execute(command, remoteHost, parameters);
    }

    @Override
    public JSchSFTPCopyFuture execute(final Command command,
                                    final String remoteHost,
                                    final ParameterMap parameters)
        throws DispatchException {
        // Normalising must come first, because createLogIdString recognises only the two
        // directional copy types and would send a plain direction-only copy to its unsupported
        // branch.
        final Command servedCommand = asCopyToOrFromRemote(command);
        final String logIdString = createLogIdString(servedCommand, remoteHost);

        // Runs after the label is built, so a missing local file is reported before any parameter
        // mismatch.
        parameters.checkParameters(getParameters()); // Check parameter sets are consistent

        // Create the future for the operation and return it
        final JSchSFTPCopyFuture copyFuture =
            JSchSFTPCopyFuture.createJschSFTPCopyFuture(servedCommand,
                remoteHost,
                parameters,
                logIdString);

        // The "started" message is logged only once the future exists, so a failure in any earlier
        // step never logs a start.
        Logger.LOGGER.fine(logIdString + ": started");
        return copyFuture;
    }

    /**
     * A copy command given only by its direction (the command line's) is served as the copy to or
     * from the remote host that it names, with nothing excluded.
     */
    private static Command asCopyToOrFromRemote(final Command command) {
        // Commands that are not copies, and copies that are already directional, pass through
        // unchanged.
        if (!(command instanceof CopyCommand) || command instanceof CopyToRemoteCommand
            || command instanceof CopyFromRemoteCommand) {
            return command;
        }
        final CopyCommand copyCommand = (CopyCommand) command;
        // Any direction other than COPY_TO_REMOTE is served as a download.
        if (copyCommand.getDirection() == CopyCommand.Direction.COPY_TO_REMOTE) {
            // A new command is built from the same local and remote files, and the caller's
            // command is left unmodified.
            return new CopyToRemoteCommand(copyCommand.getLocalFile(), copyCommand.getRemoteFile());
        }
        return new CopyFromRemoteCommand(copyCommand.getLocalFile(), copyCommand.getRemoteFile());
    }
}
