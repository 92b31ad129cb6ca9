package com.mathworks.toolbox.distcomp.mjs.workunit;

import java.io.Serializable;
import java.util.Objects;

/**
 * An attempt number paired with the host and port of a pool connection.
 */
public final class PoolConnectionInfo implements Serializable {

    /**
     * The attempt number.
     */
    private final int fAttempt;
    
    /**
     * The host of the connection.
     */
    private final String fHost;
    
    /**
     * The port of the connection.
     */
    private final int fPort;
    
    /**
     * The host and port are stored unchecked; the host may be null, and the port may be any int,
     * including out-of-range values.
     */
    public PoolConnectionInfo(final int attempt,
                              final String host,
                              final int port) {
        fAttempt = attempt;
        fHost = host;
        fPort = port;
    }

    /**
     * @return The attempt number.
     */
    public int getAttempt() {
        return fAttempt;
    }

    /**
     * @return The host of the connection.
     */
    public String getHost() {
        return fHost;
    }

    /**
     * @return The port of the connection.
     */
    public int getPort() {
        return fPort;
    }

    /**
     * Equality requires the attempt, host and port to all match. Because of the getClass check,
     * only instances of exactly this class compare equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final PoolConnectionInfo other = (PoolConnectionInfo) obj;
        return fAttempt == other.fAttempt &&
               fPort == other.fPort &&
               Objects.equals(fHost, other.fHost);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances share a hash code.
        return Objects.hash(fAttempt, fHost, fPort);
    }

}
