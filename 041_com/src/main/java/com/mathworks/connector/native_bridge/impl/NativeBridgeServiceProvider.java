package com.mathworks.connector.native_bridge.impl;

import com.mathworks.connector.Address;
import com.mathworks.connector.Context;
import com.mathworks.connector.Future;
import com.mathworks.connector.Message;
import com.mathworks.connector.ServiceProvider;
import com.mathworks.connector.native_bridge.NativeBridge;

/**
 * Sends a message, with the rest of its address, to the native process; the native side's
 * answer settles the returned future.
 */
public class NativeBridgeServiceProvider implements ServiceProvider {
    @Override
    public Future<Message> deliver(Message message, Address address, Context context) {
        try {
            Object reply = NativeBridge.toNative(message, address);
            if (reply instanceof Throwable) {
                return Future.makeFailedFuture((Throwable) reply);
            }
            return Future.makeReadyFuture((Message) reply);
        } catch (Throwable e) {
            return Future.makeFailedFuture(e);
        }
    }
}
