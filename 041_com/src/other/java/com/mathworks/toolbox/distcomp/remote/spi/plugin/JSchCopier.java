/*
 * Starts asynchronous single-file copies over the scp-type protocol named jschcopy, in either
 * direction. copyFile builds a log description, checks that an upload's local file exists,
 * validates the supplied parameters against the SSH parameter set, then hands the command to the
 * upload or download future factory and returns that future. execute routes generic commands into
 * copyFile.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.CopyFuture;
import com.mathworks.toolbox.distcomp.remote.CopySingleFileCommand;
import com.mathworks.toolbox.distcomp.remote.CopySingleFileFromRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.CopySingleFileToRemoteCommand;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.spi.FileCopier;

/**
 * This class references the implementation of the SCP protocol.
 */

public final class JSchCopier implements FileCopier {

    /** Type of protocol, {@value} */
    private static final String PROTOCOL_TYPE = "scp";

    /** Name of protocol, {@value} */
    private static final String PROTOCOL_NAME = "jschcopy";

    /** {@inheritDoc} */
    @Override
    public ParameterSet getParameterSet() {
        // copyFile checks the caller's parameters against this set, so it decides which keys are
        // accepted.
        return SshParameter.SSH_PARAMETER_SET;
    }

    /** {@inheritDoc} */
    @Override
    public String getProtocolName() {
        return PROTOCOL_NAME;
    }

    /** {@inheritDoc} */
    @Override
    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }

    /** {@inheritDoc} */
    @Override
    public Class<? extends Command> getCommandClass() {
        return CopyCommand.class;
    }

    /** {@inheritDoc} */
    @Override
    public CopyFuture copyFile(final CopySingleFileCommand command, final String hostName, final ParameterMap parameters) throws DispatchException {

        // The same text is logged and passed to the future, e.g. uploading /tmp/a.txt to host h as
        // /r/a.txt gives "Copy /tmp/a.txt to h:/r/a.txt".
        final String description;
        if (command instanceof CopySingleFileToRemoteCommand) {
            description = "Copy " + command.getLocalFile() + " to " + hostName + ":" + command.getRemoteFile();

            // Only uploads check for the local file, and they do so before parameter validation,
            // so a missing file is reported first.
            if (!command.getLocalFile().exists()) {
                throw new JSchCopyFileDoesNotExistException(command.getLocalFile());
            }
        } else {
            // Any command that is not an upload is handled as a download, so it must be a
            // CopySingleFileFromRemoteCommand for the cast below to succeed.
            description = "Copy " + hostName + ":" + command.getRemoteFile() + " to " + command.getLocalFile();
        }

        // Ensure that each parameter that has been provided is either well-known and of the correct type
        // or is an SPI-specific parameter
        parameters.checkParameters(getParameterSet());

        final CopyFuture copyFuture;
        if (command instanceof CopySingleFileToRemoteCommand) {
            copyFuture = JSchCopyToFuture.createJschCopyToFuture((CopySingleFileToRemoteCommand) command, hostName, parameters, description);
        } else {
            copyFuture = JSchCopyFromFuture.createJschCopyFromFuture((CopySingleFileFromRemoteCommand) command, hostName, parameters, description);
        }

        // The copy runs asynchronously, so only its start is logged here; completion is tracked
        // through the returned future.
        Logger.LOGGER.fine(description + ": started");
        return copyFuture;
    }

    /** {@inheritDoc} */
    @Override
    public Future execute(final Command command, final String hostName, final ParameterMap parameters) throws DispatchException {
        // The command must be a CopySingleFileCommand, or this cast throws ClassCastException.
        return copyFile((CopySingleFileCommand) command, hostName, parameters);
    }
}
