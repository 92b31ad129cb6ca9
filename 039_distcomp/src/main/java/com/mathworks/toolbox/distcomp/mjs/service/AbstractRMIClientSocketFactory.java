package com.mathworks.toolbox.distcomp.mjs.service;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.util.UUID;

import javax.net.SocketFactory;

/**
 * Base implementation of a client socket factory which understands the
 * rmi.clientConnectTimeout property.
 * <p>
 * In addition to obeying the connection timeout specified in the constructor
 * it will also respect a user-specified connection timeout as set by the
 * system property.
 * <p>
 * Exists to allow client socket factory subclasses to share common code.
 * 
 */
abstract class AbstractRMIClientSocketFactory implements RMIClientSocketFactory, Serializable {
    
    private static final String CONNECT_TIMEOUT_OVERRIDE_PROPERTY = "com.mathworks.toolbox.distcomp.rmi.clientConnectTimeout";
    
    // Default value for the maximum number of times we will try to connect.
    private static final int MAX_NUM_CONNECT_RETRIES = 5;
    
    // This is used to tie a client socket factory to the JVM from which it was serialized.
    // The JVM is identified by a UUID which is randomly allocated within any one JVM.
    private static final UUID JVM_ID = UUID.randomUUID();
    private static final long serialVersionUID = 2623046279091899283L;

    /**
     * Each instance records the id of the JVM that created it, and the id is serialized with it.
     * Copies created in different JVMs are unequal even when their timeouts match, while copies
     * from the same JVM compare equal.
     */
    private final UUID fJVM_ID = JVM_ID;
    
    private final int fConnectTimeout;

    /**
     * Create a new AbstractRMIClientSocketFactory with no connect timeout.
     */
    protected AbstractRMIClientSocketFactory() {
        // Zero means no connect timeout.
        this(0);
    }

    /**
     * Create a new AbstractRMIClientSocketFactory with a specific connect timeout.
     * Note that use of "zero" implies an infinite timeout.
     *
     * @param connectTimeout the connect timeout in milliseconds.
     */
    protected AbstractRMIClientSocketFactory(int connectTimeout) {
        fConnectTimeout = connectTimeout;
    }

    /**
     * Create a new Socket for the supplied connection details.
     */
    protected Socket createSocket(SocketFactory sf, String host, int port) throws IOException {
        // A new ConnectTimeoutSocketFactory is built per socket, so the timeout property is
        // re-read each time. The retry limit of 5 is passed to it.
        return new ConnectTimeoutSocketFactory(
            sf,
            getConnectTimeout(),
            MAX_NUM_CONNECT_RETRIES
        ).createSocket(host, port);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Exact class equality, so two different subclasses are never equal even when their fields
        // match.
        if (o == null || getClass() != o.getClass()) return false;

        final AbstractRMIClientSocketFactory that = (AbstractRMIClientSocketFactory) o;

        if (fConnectTimeout != that.fConnectTimeout) return false;
        if (!fJVM_ID.equals(that.fJVM_ID)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = fJVM_ID.hashCode();
        result = 31 * result + fConnectTimeout;
        return result;
    }

    /**
     * Get the timeout to be used for the connection to the server.
     * Precedence is:
     * 1. rmi.clientConnectTimeout property.
     * 2. value set in the constructor.
     * 
     * @return the timeout in ms.
     */
    private int getConnectTimeout() {
        // The override property is read in the connecting JVM on every socket creation and wins
        // over the constructor value. A missing or non-integer property falls back to
        // fConnectTimeout. For example, a property of "30000" with a constructor value of 0 gives
        // 30000 ms.
        int connectTimeout = Integer.getInteger(CONNECT_TIMEOUT_OVERRIDE_PROPERTY, fConnectTimeout);
        // Logs only when the override changes the value. An override equal to the constructor
        // value is silent.
        if (connectTimeout != fConnectTimeout) {
            PackageInfo.LOGGER.info("client connect timeout set to " + connectTimeout + "ms");
        }
        return connectTimeout;
    }
}
