package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.server;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionCancelMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionCommandMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.StreamSegmentMessage;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;

/**
 * Dispatcher responsible for dispatching messages over a
 * {@link PeerSCExecutorService}. Relays messages received over peer socket to
 * the {@link LocalExecutionMonitor}.
 */
final class PeerSCExecutorDispatcher implements PeerDispatcher<RemoteExecutionMessage> {

    @Override
    public synchronized void initReturnGroup(final ReturnGroup returnGroup) {
        if (fLocalExecutionMonitor != null) {
            assert false : "initReturnGroup() called more than one time.";
            Log.LOGGER.warning("initReturnGroup called a second time.");
        }
        fLocalExecutionMonitor = new LocalExecutionMonitor(fClient, returnGroup);
    }

    @Override
    public void dispatch(final RemoteExecutionMessage message, final ProcessInstance client) {
        Log.LOGGER.finest("Got " + message + " from " + client);

        if (message instanceof RemoteExecutionCommandMessage) {
            final RemoteExecutionCommandMessage commandMessage = (RemoteExecutionCommandMessage) message;
            final Command command = commandMessage.getCommand();
            Log.LOGGER.finest("command is " + command);

            if (command instanceof ShellCommand) {
                final ShellCommand shellCommand = (ShellCommand) command;
                getLocalExecutionMonitor().executeShellCommand(shellCommand,
                        commandMessage.getParameterMap(), commandMessage.getSequenceNumber());
            } else {
                assert false : "command " + command + " " + command.getClass() + " not understood";
                Log.LOGGER.warning("command " + command + " " + command.getClass() + " not understood");
            }
        } else if (message instanceof StreamSegmentMessage) {
            final StreamSegmentMessage streamSegmentMessage = (StreamSegmentMessage) message;
            getLocalExecutionMonitor().putStreamSegment(streamSegmentMessage.getOriginalSequenceNumber(),
                    streamSegmentMessage.getStreamSegment());
        } else if (message instanceof RemoteExecutionCancelMessage) {
            final RemoteExecutionCancelMessage cancelMessage = (RemoteExecutionCancelMessage) message;
            final long sequenceNumber = cancelMessage.getSequenceNumber();
            getLocalExecutionMonitor().cancelCommand(sequenceNumber);
        } else {
            assert false : "message " + message + " " + message.getClass() + " not understood";
            Log.LOGGER.warning("message " + message + " " + message.getClass() + " not understood");
        }
    }

    private final ProcessInstance fClient;

    PeerSCExecutorDispatcher(final ProcessInstance client) {
        fClient = client;
    }

    /**
     * The {@link LocalExecutionMonitor} to which messages are dispatched.
     * Created by {@link #initReturnGroup(ReturnGroup) initReturnGroup()}, which
     * is expected to be called once before any message is dispatched.
     */
    private LocalExecutionMonitor fLocalExecutionMonitor = null;

    /**
     * Should only be called after {@link #initReturnGroup(ReturnGroup)
     * initReturnGroup()}.
     * <p>
     * If called before, this will assert and then return <code>null</code>.
     * 
     * @return The {@link LocalExecutionMonitor} created with the
     *         {@link ReturnGroup}.
     * @see #initReturnGroup(ReturnGroup)
     * @see #fLocalExecutionMonitor
     */
    private synchronized LocalExecutionMonitor getLocalExecutionMonitor() {
        if (fLocalExecutionMonitor == null) {
            assert false : "getLocalExecutionMonitor() called before initReturnGroup()";
            Log.LOGGER.warning("getLocalExecutionMonitor() called before initReturnGroup().");
        }
        return fLocalExecutionMonitor;
    }
}
