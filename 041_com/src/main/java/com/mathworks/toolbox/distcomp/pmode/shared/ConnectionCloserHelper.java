package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static registry of connections whose sockets are closed when the JVM shuts down.
 */
class ConnectionCloserHelper {

    /**
     * Concurrent set, so the shutdown hook can iterate it while other threads add or remove
     * connections.
     */
    private static final Set<Connection> CONNECTIONS_TO_CLOSE = Collections.newSetFromMap(new ConcurrentHashMap<Connection, Boolean>());

    private static AtomicBoolean sShutdownHookHasBeenAdded = new AtomicBoolean(false);

    private ConnectionCloserHelper() {

    }

    /**
     * Adds the connection to a set so that on shutdown of the JVM {@code connection.closeSockets()} will be called.
     * Only the sockets from the connection are closed not the channel itself because the connection and channel
     * object may not be exactly in the thread safe state required to call close().
     * @param connection the connection to close on shutdown
     */
    static void addConnectionToCloseOnShutdown(Connection connection) {
        CONNECTIONS_TO_CLOSE.add(connection);
        // compareAndSet registers the hook exactly once, even when several threads add connections
        // at the same time.
        if (sShutdownHookHasBeenAdded.compareAndSet(false, true)) {
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                public void run() {
                    for (Connection conn : CONNECTIONS_TO_CLOSE) {
                        try {
                            // Only the sockets are closed, and each failure is logged so the
                            // remaining connections are still handled.
                            conn.closeSockets();
                        } catch (IOException e) {
                            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Unable to close connection during shutdown: " + conn, e);
                        }
                    }
                }
            }));
        }
    }

    static void removeFromConnectionsToClose(Connection connection) {
        CONNECTIONS_TO_CLOSE.remove(connection);
    }
}
