package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The accept info a pool client makes to be reached through a broker on localhost. */
class ConnectionManagerTest {

    @Test
    void aBrokeredAcceptInfoWaitsForThePeerForTheOpenTimeout() {
        final ServerSocketConnectInfo broker = ServerSocketConnectInfo.createServerSocketConnectInfo(
            DirectCommunicationGroup.class, "localhost", 27350, UUID.randomUUID(),
            new ConnectorPlainSecurityDescription(), 60000L, Long.MAX_VALUE, 1);
        final ServerSocketAcceptInfo template = ServerSocketAcceptInfo.createTemplate(
            DirectCommunicationGroup.class, 27370, 27380, 60000L, 10);
        final BrokeredAcceptInfo info = (BrokeredAcceptInfo) ConnectionManager.createAcceptInfo(
            new MatlabPoolPeerInstance(UUID.randomUUID(), UUID.randomUUID(), 0, 2),
            DirectCommunicationGroup.class.getName(), 27370, 27380, 10, broker, template, false,
            5000L, 90000L, 1, false);
        assertEquals(90000L, info.getJoinTimeLimit());
        assertEquals(5000L, info.getBrokeredConnectAcceptorTimeout());
    }
}
