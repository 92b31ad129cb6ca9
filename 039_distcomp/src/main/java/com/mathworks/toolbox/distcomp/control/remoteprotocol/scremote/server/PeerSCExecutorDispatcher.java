package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.server;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionCancelMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionCommandMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.RemoteExecutionMessage;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.shared.StreamSegmentMessage;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;

/**
 * Responsible for dispatching messages for the remote execution protocol.
 * Delegates the actual work of executing commands to the
 * {@code LocalExecutionMonitor}.
 */
final class PeerSCExecutorDispatcher implements
        PeerDispatcher<RemoteExecutionMessage> {

    /**
     * The remote instance that is dispatched to.
     */
    private final Instance fClient;

    /**
     * The {@code LocalExecutionMonitor} used to execute commands.
     */
    private LocalExecutionMonitor fLocalExecutionMonitor = null;
    
    /**
     * Construct a new dispatcher for remote execution.
     * 
     * @param client
     *            the instance that is dispatched to
     */
    PeerSCExecutorDispatcher(Instance client) {
        fClient = client;
    }

    /**
     * Create a {@code LocalExecutionMonitor} associated with the specified
     * return group. This {@code LocalExecutionMonitor} is used for further
     * callbacks to this class.
     * 
     * @param returnGroup
     *            the return group to use
     */
    public synchronized void initReturnGroup(ReturnGroup returnGroup) {
        // If called a second time, the old monitor is replaced and any commands it still tracks
        // are no longer reachable from this dispatcher. With assertions enabled, the assert throws
        // before the replacement happens.
        if (fLocalExecutionMonitor != null) {
            assert false : "initReturnGroup() called more than one time.";
            Log.LOGGER.warning("initReturnGroup called a second time.");
        }
        fLocalExecutionMonitor
                = new LocalExecutionMonitor(fClient, returnGroup);
    }
    
    /**
     * Get the {@code LocalExecutionMonitor} currently associated with this
     * dispatcher.
     * 
     * @return the {@code LocalExecutionMonitor} currently associated with this
     *         dispatcher
     */
    private synchronized LocalExecutionMonitor getLocalExecutionMonitor() {
        // With assertions disabled, this only logs and returns null, so the caller's dereference
        // is where a missing initReturnGroup() call shows up.
        if (fLocalExecutionMonitor == null) {
            assert false : "getLocalExecutionMonitor() called before initReturnGroup()";
            Log.LOGGER.warning("getLocalExecutionMonitor() called before initReturnGroup().");
        }
        return fLocalExecutionMonitor;
    }

    /**
     * Return the super class for all {@code RemoteExecutionMessage} messages.
     * 
     * @return the super class for all {@code RemoteExecutionMessage} messages
     */
    public Class<RemoteExecutionMessage> getRootMessageClass() {
        return RemoteExecutionMessage.class;
    }
    
    
    /**
     * Dispatch a {@code RemoteExecutionMessage} that has been received.
     * 
     * @param message
     *            the {@code RemoteExecutionMessage} that has been received
     * @param receivedFrom
     *            the {@code Instance} from which the message has been received
     */
    public void dispatch(RemoteExecutionMessage message, Instance receivedFrom) {
        // dispatch is not synchronized. Only the lookup of the monitor is guarded, so concurrent
        // messages reach the monitor in parallel.
        Log.LOGGER.finest("Got " + message + " from " + receivedFrom);

        if (message instanceof RemoteExecutionCommandMessage) {
            RemoteExecutionCommandMessage m = (RemoteExecutionCommandMessage)message;
            Command command = m.getCommand();
            Log.LOGGER.finest("command is " + command);
            // Only ShellCommand is executed. Any other Command is logged and dropped without any
            // reply to the client.
            if (command instanceof ShellCommand) {
                ShellCommand shellCommand = (ShellCommand)command;
                getLocalExecutionMonitor().executeShellCommand(shellCommand,
                                                               m.getParameterMap(),
                                                               m.getSequenceNumber());
            } else {
                assert false : "command " + command + " " + command.getClass() +
                                                         " not understood";
                Log.LOGGER.warning("command " + command + " " + command.getClass() +
                                                            " not understood");
            }
        } else if (message instanceof StreamSegmentMessage) {
            StreamSegmentMessage fmessage = (StreamSegmentMessage)message;
            // A segment is routed by the sequence number of the command it belongs to, not by a
            // number of its own.
            getLocalExecutionMonitor().putStreamSegment(fmessage.getOriginalSequenceNumber(),
                                                        fmessage.getStreamSegment());
        } else if (message instanceof RemoteExecutionCancelMessage) {
            long sequenceNumber = ((RemoteExecutionCancelMessage)message).getSequenceNumber();
            // Cancellation names the command by the same sequence number that was passed to
            // executeShellCommand.
            getLocalExecutionMonitor().cancelCommand(sequenceNumber);
        } else {
            // Unknown message types are ignored after logging. With assertions enabled, an
            // AssertionError is thrown instead.
            assert false : "message " + message + " " + message.getClass() +
                                                     " not understood";
            Log.LOGGER.warning("message " + message + " " + message.getClass() +
                                                        " not understood");
        }
    }
}
