package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import com.mathworks.toolbox.distcomp.mjs.service.UnicastAccessor;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorPlainSecurityDescription;

/**
 * A client's lookup of job managers through the peer lookup service on loopback: the request
 * goes over the peer session to the service's dispatcher, which asks its lookup accessor and
 * sends the answer back. Behind it is a lookup locator where no lookup service runs, so the
 * answer is that there are no job managers.
 */
class PeerLookupServiceTest {

    @Test
    void aLookupThroughTheServiceReturnsWhatItsAccessorFinds() throws Exception {
        final int port = freePort();
        final PeerLookupService service = new PeerLookupService("127.0.0.1", port, 10,
                new AcceptorPlainSecurityDescription(), new UnicastAccessor("127.0.0.1:" + freePort()));
        try {
            final PeerLookupAccessor client = new PeerLookupAccessor(new InetSocketAddress("127.0.0.1", port), false);
            assertEquals(0, client.getJobManagers("default_jobmanager").length);
        } finally {
            service.shutDown();
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
