package com.mathworks.toolbox.distcomp.service;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.util.UUID;

import javax.net.SocketFactory;

/**
 *  RMI client socket factory that supports socket connection timeout.
 * <p>
 *  To change the client connect timeout, set the system property
 *  "com.mathworks.toolbox.distcomp.rmi.clientConnectTimeout" to be the period in milliseconds before
 *  timing out trying to connect to a client machine. This overrides the value
 * passed to the constructor.
 */
abstract class AbstractRMIClientSocketFactory implements RMIClientSocketFactory, Serializable {

    /**
     * Define a property that you can set to change the connect timeout on the client.
     * If not set, we use the connect timeout passed to the constructor.
     */
    private final static String CONNECT_TIMEOUT_OVERRIDE_PROPERTY = "com.mathworks.toolbox.distcomp.rmi.clientConnectTimeout";

    /**
     * One random ID per loaded class, which is normally one per JVM.
     */
    private static final UUID JVM_ID = UUID.randomUUID();

    /**
     * Kept in each instance, so a deserialized factory keeps the ID of the JVM that created it.
     * Factories from different JVMs therefore never compare equal.
     */
    private final UUID fJVM_ID = JVM_ID;

    /**
     * Connector timeout when connecting to open the socket. This defaults to forever (0).
     * This is the value assumed if CONNECT_TIMEOUT_OVERRIDE_PROPERTY is not set.
     */
    private final int fConnectTimeout;

    protected AbstractRMIClientSocketFactory() {
        fConnectTimeout = 0;
    }

    protected AbstractRMIClientSocketFactory(int clientConnectTimeout) {
        fConnectTimeout = clientConnectTimeout;
    }

    protected Socket createSocket(SocketFactory socketFactory, String hostname, int port) throws IOException {

        // The timeout is evaluated for every socket, so a property change applies to the next
        // connection.
        return new ConnectTimeoutSocketFactory(socketFactory, getConnectTimeout()).createSocket(hostname, port);
    }

    @Override
    public boolean equals(Object obj) {
        if ( this == obj ) {
            return true;
        }
        else if ( obj == null || getClass() != obj.getClass() ) {
            return false;
        }
        
        AbstractRMIClientSocketFactory fact = (AbstractRMIClientSocketFactory) obj;
        
        if ( fConnectTimeout != fact.fConnectTimeout ) {
            return false;
        }
        else if ( ! fJVM_ID.equals( fact.fJVM_ID ) ) {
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
     * Returns the connect timeout, possibly overridden by CONNECT_TIMEOUT_OVERRIDE_PROPERTY.
     *
     * @return  a connect timeout in milliseconds. Returns the value passed to the constructor if not set.
     */
    private int getConnectTimeout() {
        
        // The value passed to the constructor can be overridden by setting the system
        // property CONNECT_TIMEOUT_OVERRIDE_PROPERTY. A message is logged only if the
        // resulting value differs from the one passed to the constructor.
        
        int connectTimeout = Integer.getInteger(CONNECT_TIMEOUT_OVERRIDE_PROPERTY, fConnectTimeout);
        // A value that is missing or not an integer falls back to the constructor value. When the
        // override differs, this message is logged on every socket creation.
        if ( connectTimeout != fConnectTimeout ) {
            PackageInfo.LOGGER.info("client connect timeout set to "+connectTimeout+"ms");
        }
        return connectTimeout;
    }
    
}
