package com.mathworks.toolbox.parallel.mapreduce;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * Class to manage the connection to another PairSocket instance, and facilitate
 * sending and receiving KeyValueMessages.
 * 
 */
public final class KeyValueSocket implements Closeable {
    public static class AddressInUseException extends IOException {
        public AddressInUseException(final String message) {
            super(message);
        }
    }

    public static class OtherIOException extends IOException {
        public OtherIOException(final String message) {
            super(message);
        }
    }

    
    private final PairSocket fSocket;

    /**
     * Constructor.
     * 
     * @throws IOException 
     */
    public KeyValueSocket() throws IOException {
        fSocket = new PairSocket();
    }

    /**
     * Instruct the underlying socket to bind to the endpoint.
     * 
     * @param endpoint
     * @throws IOException - Thrown if the socket fails to bind.
     */
    public void bind(final Endpoint endpoint) throws IOException {
        try {
          fSocket.bind(endpoint);
        } catch(IOException e) {
          throw translateException(e);
        }
    }

    /**
     * Instruct the underlying socket to connect to endpoint.
     * 
     * @param endpoint Non-null: Endpoint to connect to.
     * @throws IOException 
     */
    public void connect(final Endpoint endpoint) throws IOException {
        try {
          fSocket.connect(endpoint);
        } catch(IOException e) {
          throw translateException(e);
        }
    }

    /**
     * Close the underlying socket so that no further messages can be sent or
     * received.
     * 
     * @throws IOException - Should not under normal operation.
     */
    @Override
    public void close() throws IOException {
        try {
          fSocket.close();
        } catch(IOException e) {
          throw translateException(e);
        }
    }

    /**
     * @return True if and only if the underlying socket has been closed.
     */
    public boolean isClosed() {
        return fSocket.isClosed();
    }

    /**
     * Attempt to receive the next KeyValueMessage from the other side stored in
     * a KeyValueMessage instance. If no message is received in timeout the
     * return value is null.
     * 
     * @param timeout
     *            A non-negative timeout.
     * @param timeUnit
     *            The units of time represented in timeout.
     * @return A non-null KeyValueMessage instance if a message is received,
     *         null if not.
     * @throws IOException
     */
    public KeyValueMessage recv(final long timeout, final TimeUnit timeUnit)
            throws IOException {
        try {
          final ByteBuffer bytes = fSocket.recv(timeout, timeUnit);

          // A timeout shows up here as a null buffer and is passed on as null, not as an
          // exception.
          return ((bytes == null) ? null : new KeyValueMessage(bytes));
        } catch(IOException e) {
          throw translateException(e);
        }
    }

    /**
     * Attempt to send a message to the other socket. If no message is sent in
     * timeout the return value is false.
     * 
     * @param message
     *            The message to send.
     * @param timeout
     *            A non-negative timeout.
     * @param timeUnit
     *            The units of time represented in timeout.
     * @return True if the message was sent successfully, false if not.
     * @throws IOException
     */
    public boolean send(final KeyValueMessage message, final long timeout,
            final TimeUnit timeUnit) throws IOException {
        try {
          return fSocket.send(message.toByteBuffer(), timeout, timeUnit);
        } catch(IOException e) {
          throw translateException(e);
        }
    }

    /**
     * Send a KeyValueMessage.Type.CLOSE message.
     * 
     * @param timeout
     *            A non-negative timeout.
     * @param timeUnit
     *            The units of time represented in timeout.
     * @return True if the message was sent successfully, false if not.
     * @throws IOException
     */
    public boolean sendClose(final long timeout, final TimeUnit timeUnit)
            throws IOException {
        // This is only a send, so a timeout gives false and does not close the socket.
        return send(KeyValueMessage.createCloseMessage(), timeout, timeUnit);
    }
    
    /**
     * Returns the translated exception instead of throwing it, so callers write "throw
     * translateException(e)" and the compiler sees that the branch ends. Only the message carries
     * over; the original cause and stack trace are dropped.
     */
    private IOException translateException(final IOException e) 
    throws IOException {
      //NOTE: we throw here, to get the correct exception type 
      //(captured when calling the method), before translating 
      //the message
      try {
        // Rethrowing lets the catch clauses pick a branch by the runtime type of e, not by its
        // declared type, IOException.
        throw e;
      } catch(PairSocket.AddressInUseException ee) {
        return new AddressInUseException(ee.getMessage());
      } catch(IOException ee) {
        // Every other IOException, including PairSocket.OtherIOException, becomes this class's
        // OtherIOException.
        return new OtherIOException(ee.getMessage());
      }
    }
}
