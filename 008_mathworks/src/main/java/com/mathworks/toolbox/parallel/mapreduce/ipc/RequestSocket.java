package com.mathworks.toolbox.parallel.mapreduce.ipc;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * A "request" socket, which pairs to a "reply" socket.
 */
public final class RequestSocket
    extends AbstractNativeSocket
{
    /**
     * Creates a new instance of this class.
     * @throws IOException If the socket cannot be created.
     */
    public RequestSocket()
        throws IOException
    {
        super("NN_REQ");
    }

    /**
     * Sets the timeout on the socket for how long to wait between resending
     * requests in the event that no reply has been received.
     * @param timeout The timeout value.
     * @param unit The unit for the specified timeout.
     * @throws IOException If timeout cannot be set on the socket.
     */
    public void setResendTimeout(final long timeout, final TimeUnit unit)
        throws IOException
    {
        // unit.toMillis truncates, so for example 999 microseconds becomes a resend timeout of 0
        // ms.
        doSetResendTimeout(unit.toMillis(timeout));
    }
}
