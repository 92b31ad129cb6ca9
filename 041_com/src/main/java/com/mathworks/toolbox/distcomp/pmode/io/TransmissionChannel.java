package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.ChannelDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.util.concurrent.SequentialExecutor;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.Selector;

/**
 * A channel over which messages are sent to and received from a remote process.
 */
public interface TransmissionChannel {

    /**
     * Sets the dispatcher to be called whenever this channel has a message received and ready to be processed.
     *
     * @param dispatcher the dispatcher for received messages
     * @param executorService the executor on which dispatching happens
     */
    void setDispatcher(ChannelDispatcher<Message> dispatcher, SequentialExecutor executorService);


    /**
     * Tell the TransmissionChannel that there is a new {@link Message} to be sent.
     *
     * @param message the {@link Message} to be sent.
     * @throws IOException
     */
    void enqueueMessageForSending(Message message) throws IOException;

    /**
     * Returns the number of raw bytes that this channel has read.
     */
    long getTotalReadBytes();

    /**
     * Returns the number of raw bytes that this channel has written.
     */
    long getTotalWriteBytes();

    /**
     * ops and attachment take the same form as for java.nio SelectableChannel.register. A closed
     * channel is reported with ClosedChannelException.
     */
    void registerWithSelector(Selector selector, int ops, Object attachment) throws ClosedChannelException;

    void addInterestOps(int ops);

    Instance getRemoteProcess();

    /**
     * Handles readiness reported by a select. Besides I/O failures it can fail with
     * InvalidHeaderDataException.
     */
    boolean handleSelect() throws IOException, InvalidHeaderDataException;

    void close() throws IOException;

    boolean shouldReregister();

    /**
     * Together with shouldReregister, this lets the select loop decide how to refresh this
     * channel's registration.
     */
    boolean shouldAddWriteInterestOp();

}
