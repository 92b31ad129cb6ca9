package com.mathworks.connector.native_bridge;

import com.mathworks.connector.Address;
import com.mathworks.connector.Future;

/**
 * Bridge for passing messages between Java and the native process.
 *
 * <p>A single implementation is registered through {@link #setImpl(NativeBridge)}.
 * Messages arriving from native code through {@link #fromNative(Object, Address)}
 * are passed to that implementation's {@link #handle(Object, Address)} method.
 * Messages are sent to native code through {@link #toNative(Object, Address)}.</p>
 */
public abstract class NativeBridge {

    /**
     * The implementation instance of the NativeBridge.
     */
    static NativeBridge impl = null;

    /**
     * Handles a message together with its {@link Address} and returns a
     * {@link Future} for the result.
     *
     * @param data  The message to handle.
     * @param addr  The {@link Address} of the message.
     * @return      A {@link Future} holding the result of the handling.
     */
    public abstract Future<Object> handle(Object data, Address addr);

    /**
     * Passes a message to the registered implementation and blocks until the
     * result of {@code handle} is available.
     *
     * @param data  The message to handle.
     * @param addr  The {@link Address} of the message.
     * @return      The result of the {@link Future} returned by {@code handle}.
     * @throws Exception Any exception raised while handling the message or
     *                   waiting for the result; it is printed before being rethrown.
     */
    public static Object fromNative(Object data, Address addr) throws Exception {
        try {
            // If no implementation is registered, getInstance throws IllegalStateException, which
            // is also printed and rethrown by the catch below.
            Future<Object> fut = getInstance().handle(data, addr);
            // Blocks the calling thread until handle's Future completes, so the native caller
            // waits for the result.
            return fut.get();
        } catch (Exception ex) {
            // The trace is printed on the Java side before the same exception propagates to the
            // native caller.
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Sends a message from Java to the native process. Implemented in native code.
     *
     * @param data  The message to send.
     * @param addr  The {@link Address} of the message.
     * @return      The value returned by the native side.
     */
    public static native Object toNative(Object data, Address addr); 

    /**
     * Sets the current implementation of {@code NativeBridge}.
     * 
     * @param impl The implementation of {@code NativeBridge} to be set.
     */
    public static void setImpl(NativeBridge impl) {
        // Passing null is accepted; later fromNative calls then fail in getInstance.
        NativeBridge.impl = impl;
    }

    /**
     * Retrieves the current implementation of {@code NativeBridge}.
     * 
     * @return The current implementation of {@code NativeBridge}, or {@code null} if none is set.
     */
    public static NativeBridge getImpl() {
        return impl;
    }

    /**
     * Retrieves the current instance of the {@code NativeBridge} implementation.
     * If no implementation has been set, an exception is thrown.
     * 
     * @return The current implementation of {@code NativeBridge}.
     * @throws IllegalStateException If no implementation has been set.
     */
    public static NativeBridge getInstance() {
        if (impl == null) throw new IllegalStateException("No NativeBridge implementation set!");
        return NativeBridge.impl;
    }
}
