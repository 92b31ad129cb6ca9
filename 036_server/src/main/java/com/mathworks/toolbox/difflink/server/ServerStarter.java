/*
 * Supplies ItemSearch with the candidate ports and a step that tries to start a LinkServer on each
 * port at the base address. All candidate servers share the same version, comparison manager,
 * timeout and logger.
 */
package com.mathworks.toolbox.difflink.server;

import com.mathworks.comparisons.log.Logger;
import com.mathworks.toolbox.difflink.util.ItemSearch;
import com.mathworks.toolbox.difflink.util.messages.LinkVersion;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.commons.collections15.Transformer;

public class ServerStarter extends ItemSearch<LinkServer> {

    public ServerStarter(final InetAddress baseAddress,
            final Iterable<Integer> ports,
            final LinkVersion linkVersion,
            final LinkComparisonManager linkComparisonManager,
            final int shutdownTimeoutSeconds,
            final Logger logger) {


        super(ports, new Transformer<Integer, LinkServer>() {
            @Override
            public LinkServer transform(Integer port) {
                try {
                    InetSocketAddress address = new InetSocketAddress(baseAddress, port);
                    return new LinkServer(address, linkVersion, linkComparisonManager, shutdownTimeoutSeconds, logger);
                } catch (IOException e) {
                    // An IOException, such as a port already in use, becomes null instead of
                    // escaping from transform.
                    return null;
                }
            }
        });
    }
}
