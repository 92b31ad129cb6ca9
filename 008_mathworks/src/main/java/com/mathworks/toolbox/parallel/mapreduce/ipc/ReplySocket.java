package com.mathworks.toolbox.parallel.mapreduce.ipc;

import java.io.IOException;

/**
 * A "reply" socket, which pairs to a "request" socket.
 */
public final class ReplySocket
    extends AbstractNativeSocket
{
    /**
     * Creates a new instance of this class.
     * @throws IOException If the socket cannot be created.
     */
    public ReplySocket()
        throws IOException
    {
        super("NN_REP");
    }
}
