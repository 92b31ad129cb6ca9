package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;

/**
 * SCP command failure, with or without a cause; constructors are package-private.
 */
public final class JSchSCPCommandException extends ProtocolFulfillmentException {
    
    JSchSCPCommandException(String message) {
        super(message);
    }

    JSchSCPCommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
