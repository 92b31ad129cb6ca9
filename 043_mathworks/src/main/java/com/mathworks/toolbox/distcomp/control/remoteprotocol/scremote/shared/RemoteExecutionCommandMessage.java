package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared;

import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;

/**
 * Asks the remote execution service to run a command with the given parameters. The sequence
 * number tags the replies, the stdin segments and a cancel that belong to this command.
 */
public final class RemoteExecutionCommandMessage implements RemoteExecutionMessage, ObservableMessage {

    private final Command fCommand;
    private final ParameterMap fParameterMap;
    private final long fSequenceNumber;

    public RemoteExecutionCommandMessage(final Command command,
                                         final ParameterMap parameterMap,
                                         final long sequenceNumber) {
        fCommand = command;
        fParameterMap = parameterMap;
        fSequenceNumber = sequenceNumber;
    }

    public Command getCommand() {
        return fCommand;
    }

    public ParameterMap getParameterMap() {
        return fParameterMap;
    }

    public long getSequenceNumber() {
        return fSequenceNumber;
    }

    @Override
    public String toString() {
        return "RemoteExecutionCommandMessage{fSequenceNumber=" + fSequenceNumber
               + " fCommand=" + fCommand + " fParameterMap=" + fParameterMap + '}';
    }
}
