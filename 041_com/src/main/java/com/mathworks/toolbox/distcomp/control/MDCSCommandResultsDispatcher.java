/*
 * Hands each incoming results message to a thread waiting in waitForResultsMessage. Because a
 * SynchronousQueue holds nothing, dispatch and the waiting caller meet directly: no results are
 * buffered, and each one goes to exactly one taker.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.logging.Level;

/**
 * Dispatcher for handling results of command messages from remote MJS's to this MJS.
 */
public final class MDCSCommandResultsDispatcher implements PeerDispatcher<MDCSCommandResultsMessage> {
    private final BlockingQueue<MDCSCommandResultsMessage> fQueue = new SynchronousQueue<>();

    MDCSCommandResultsMessage waitForResultsMessage() throws Exception {
        return fQueue.take();
    }

    @Override
    public void dispatch(final MDCSCommandResultsMessage message, final Instance instance) {
        try {
            // put() blocks the peer messaging thread until some caller takes the message. If that
            // thread is interrupted, the message is dropped and only logged.
            fQueue.put(message);
        }catch (InterruptedException e) {
            Log.LOGGER.log(Level.SEVERE, "Dispatcher interrupted", e);
            Thread.currentThread().interrupt(); //Restore the interrupt status for thread
        }
    }

    @Override
    public Class<MDCSCommandResultsMessage> getRootMessageClass() {
        return MDCSCommandResultsMessage.class;
    }

    /**
     * Results messages need no reply, so the return group is ignored.
     */
    @Override
    public void initReturnGroup(final ReturnGroup returnGroup) {
    }
}
