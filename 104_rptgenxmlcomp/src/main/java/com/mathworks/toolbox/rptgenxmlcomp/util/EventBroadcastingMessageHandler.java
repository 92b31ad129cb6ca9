/*
 * Base message handler that writes each message, prefixed with the current date and time, to a
 * stream its subclass supplies. It also keeps a thread-safe collection of client event listeners.
 */
package com.mathworks.toolbox.rptgenxmlcomp.util;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ClientEventListener;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class EventBroadcastingMessageHandler implements MessageHandler {
    /**
     * A copy-on-write list lets listeners be added or removed while another thread iterates over
     * it.
     */
    private transient Collection<ClientEventListener> fListeners = new CopyOnWriteArrayList<ClientEventListener>();

    protected abstract PrintStream getPrintStream();

    public void addListener(final ClientEventListener listener) {
        fListeners.add(listener);
    }

    public void removeListener(final ClientEventListener listener) {
        fListeners.remove(listener);
    }

    public void handle(final String message) {
        // A stream is requested for every message and closed afterwards, so getPrintStream must
        // return a new stream on each call.
        final PrintStream out = getPrintStream();
        try {
            out.println(new Date() + ":     " + message);
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
