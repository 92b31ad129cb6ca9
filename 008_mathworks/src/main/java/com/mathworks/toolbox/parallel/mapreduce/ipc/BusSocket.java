package com.mathworks.toolbox.parallel.mapreduce.ipc;

import java.io.IOException;

/**
 * A "bus" socket, which is used when shared by many instances of the same
 * program. The bus allows any of the processes to send a message to any other
 * process.
 */
public final class BusSocket
    extends AbstractNativeSocket
{
    /**
     * Creates a new instance of this class.
     * @throws IOException If the socket cannot be created.
     */
    public BusSocket()
        throws IOException
    {
        // The type string is passed unchanged to the native create call, which selects the socket
        // kind.
        super("NN_BUS");
    }
}
