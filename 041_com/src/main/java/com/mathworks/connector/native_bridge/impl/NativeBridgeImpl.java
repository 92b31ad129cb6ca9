package com.mathworks.connector.native_bridge.impl;

import com.mathworks.connector.Address;
import com.mathworks.connector.Connector;
import com.mathworks.connector.Future;
import com.mathworks.connector.Message;
import com.mathworks.connector.native_bridge.NativeBridge;

/**
 * Hands the messages that come from the native process to the Java connector, which routes them
 * by their address.
 */
public class NativeBridgeImpl extends NativeBridge {
    private final Connector connector;

    public NativeBridgeImpl(Connector connector) {
        this.connector = connector;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Future<Object> handle(Object data, Address addr) {
        if (!(data instanceof Message)) {
            return Future.makeFailedFuture(new IllegalArgumentException("Not a message: " + data));
        }
        return (Future) connector.handle((Message) data, addr, connector.newContext());
    }
}
