/*
 * Creates the listening end on the loopback address and turns the first incoming connection into a
 * SparkIntegDriverClient. The constructor generates one session id and two peer instances, one for
 * this side and one for the driver expected to connect. The expected order of calls is: construct,
 * pass getInfoToConnect and getDriverPeerInstance to the driver side, call acceptOnce, and finally
 * close.
 */
package com.mathworks.toolbox.parallel.mapreduce.sparkdriver;

import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerActiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionFatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

import java.io.IOException;
import java.util.HashSet;
import java.util.UUID;

public final class SparkIntegDriverClientAcceptor implements AutoCloseable {
    /**
     * The accept port range comes from system properties read with Integer.getInteger. It falls
     * back to 10000 through 65535 when a property is unset or not an integer.
     */
    private static final String MIN_PORT_PROPERTY_NAME = "com.mathworks.toolbox.parallel.bigdata.spark.driver.MinPort";
    private static final int MIN_PORT_DEFAULT_VALUE = 10000;
    private static final String MAX_PORT_PROPERTY_NAME = "com.mathworks.toolbox.parallel.bigdata.spark.driver.MaxPort";
    private static final int MAX_PORT_DEFAULT_VALUE = 65535;
    private static final String LOCALHOST = "127.0.0.1";
    private static final ProtocolId SPARK_INTEG_DRIVER_PROTOCOL_ID = ProtocolId.SPARKINTEG;

    private final PeerActiveAcceptor fAcceptor;
    private final PeerInstance fClientPeerInstance;
    private final PeerInstance fDriverPeerInstance;

    public SparkIntegDriverClientAcceptor() throws IOException, PeerMessagingException {
        // Set up the session UUID.
        final UUID sessionId = UUID.randomUUID();

        // Set up the instance UUIDs
        final UUID clientInstanceId = UUID.randomUUID();
        // Both instances share sessionId but get separate random instance ids. The client later
        // addresses its requests to the driver instance built in the next lines.
        fClientPeerInstance = new PeerInstance(SPARK_INTEG_DRIVER_PROTOCOL_ID, sessionId, clientInstanceId);
        final UUID driverInstanceId = UUID.randomUUID();
        fDriverPeerInstance = new PeerInstance(SPARK_INTEG_DRIVER_PROTOCOL_ID, sessionId, driverInstanceId);

        // Set up the server socket accept info
        final ServerSocketAcceptInfo info = ServerSocketAcceptInfo.createServerSocketAcceptInfo(
                DirectCommunicationGroup.class,
                sessionId,
                Integer.getInteger(MIN_PORT_PROPERTY_NAME, MIN_PORT_DEFAULT_VALUE),
                Integer.getInteger(MAX_PORT_PROPERTY_NAME, MAX_PORT_DEFAULT_VALUE),
                10,
                new AcceptorPlainSecurityDescription());
        fAcceptor = new PeerActiveAcceptor(LOCALHOST, fClientPeerInstance, info);
    }

    /**
     * Returns null when activelyAcceptOnce yields no connection, so callers must check the result.
     * Each accepted connection gets its own new PeerSession, created with an empty set as the
     * final argument.
     */
    public SparkIntegDriverClient acceptOnce() throws PeerMessagingException {
        Connection connection = fAcceptor.activelyAcceptOnce();
        if (connection == null) {
            return null;
        }
        final PeerSessionFatalErrorHandler errorHandler = new PeerSessionFatalErrorHandler();
        final PeerSession session = new PeerSession(fAcceptor.getInfoToConnect(), fClientPeerInstance, errorHandler, new HashSet<>());
        // The connection is attached before the client is built, so the client's first send
        // already has a route to the driver.
        session.addConnection(connection, fAcceptor);
        return new SparkIntegDriverClient(session, fDriverPeerInstance);
    }

    public ServerSocketConnectInfo getInfoToConnect() {
        return fAcceptor.getInfoToConnect();
    }

    public PeerInstance getDriverPeerInstance() {
        return fDriverPeerInstance;
    }

    @Override
    public void close() {
        fAcceptor.close();
    }
}
