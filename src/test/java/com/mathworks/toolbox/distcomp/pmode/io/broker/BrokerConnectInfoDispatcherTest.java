package com.mathworks.toolbox.distcomp.pmode.io.broker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The connection broker's dispatcher, with the replies kept by the test. */
class BrokerConnectInfoDispatcherTest {

    @Test
    void departedPeerGetsNoForwardForAnyOfItsGroups() {
        final List<ReturnMessage> replies = new ArrayList<ReturnMessage>();
        final BrokerConnectInfoDispatcher dispatcher = new BrokerConnectInfoDispatcher();
        dispatcher.initReturnGroup(new ReturnGroup() {
            @Override
            public void returnTo(final Instance destination, final ReturnMessage message) {
                replies.add(message);
            }

            @Override
            public void returnTo(final List<Instance> destinations, final ReturnMessage message) {
                replies.add(message);
            }
        });
        final Instance peer = new PeerStub();
        final UUID firstGroup = UUID.randomUUID();
        final UUID secondGroup = UUID.randomUUID();
        dispatcher.dispatch(new BrokeredConnectInfoRequest(firstGroup, 1), peer);
        dispatcher.dispatch(new BrokeredConnectInfoRequest(secondGroup, 2), peer);
        assertEquals(2, replies.size());

        dispatcher.removeInstance(peer);
        dispatcher.dispatch(new BrokeredConnectReadyToAcceptMessage(connectInfo(firstGroup), 1), new PeerStub());
        dispatcher.dispatch(new BrokeredConnectReadyToAcceptMessage(connectInfo(secondGroup), 1), new PeerStub());

        assertEquals(2, replies.size(), "a ready-to-accept message was forwarded to the departed peer: " + replies);
    }

    private static ServerSocketConnectInfo connectInfo(final UUID group) {
        return ServerSocketConnectInfo.createServerSocketConnectInfo(CommunicationGroup.class,
                                                                     new InetSocketAddress("127.0.0.1", 1),
                                                                     group, null, 0, 0, 1);
    }

    private static final class PeerStub implements Instance {
        private final UUID fUuid = UUID.randomUUID();

        @Override
        public ProtocolId getProtocolId() {
            return null;
        }

        @Override
        public int getByteLengthOfInstanceBootstrap() {
            return 0;
        }

        @Override
        public void encodeInstanceBootstrap(final ByteBuffer buf) {
        }

        @Override
        public Instance decodeRemoteInstanceBootstrap(final ByteBuffer bootstrapBuf) {
            return null;
        }

        @Override
        public UUID getGroupUuid() {
            return null;
        }

        @Override
        public UUID getUuid() {
            return fUuid;
        }
    }
}
