package com.mathworks.toolbox.distcomp.pmode.mapreduce;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;

import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

/**
 * The dispatcher for the communications group for MapReduce. This will forward all messages to
 * the current KeyValueStoreLocal (obtained at message make handled time, as there is a time-period
 * between message creation and handling where the previously used KeyValueStoreLocal may have been
 * replaced & torn-down).
 */
public class MapReduceDispatcherImpl implements MapReduceDispatcher {

    private final AtomicReference<Sink> fKeyValueSinkRef;
    private final CommunicationGroup fCommGroup;

    public MapReduceDispatcherImpl(final CommunicationGroup commGroup) {
        this.fKeyValueSinkRef = new AtomicReference<Sink>();
        this.fCommGroup = commGroup;
    }

    @Override
    public Class<MapReduceMessage> getRootMessageClass() {
        return MapReduceMessage.class;
    }

    @Override
    public void dispatch(final MapReduceMessage message, final Instance sender) {
        try {
            // The sink is read when the message is handled, not when it was built. It stays null
            // until setSink is first called.
            message.dispatch(fKeyValueSinkRef.get(), sender, fCommGroup);
        } catch (final InterruptedException e) {
            // Restore the interrupted status
            Thread.currentThread().interrupt();
        } catch (final Throwable e) {
            // Any other failure is logged and swallowed, so nothing thrown by one message escapes
            // this method.
            Log.LOGGER.log(Level.SEVERE,
                "MapReduceDispatcherImpl: Exception caught while dispatching MapReduceMessage.",
                e);
        } finally {
            // Runs on every path (success, interrupt or failure), so each message is disposed here
            // once.
            message.dispose();
        }
    }

    @Override
    public void setSink(final Sink keyValueSink) {
        // Takes effect for the next dispatch. A dispatch already running keeps the sink it read.
        this.fKeyValueSinkRef.set(keyValueSink);
    }

}
