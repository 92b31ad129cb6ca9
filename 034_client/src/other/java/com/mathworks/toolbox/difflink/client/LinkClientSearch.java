/*
 * Probes the ports from the strategy, in the order ItemSearch walks them. For each port it builds
 * a LinkClient at the base address, asks for its status and offers that client only when a status
 * comes back and the version predicate accepts it.
 */
package com.mathworks.toolbox.difflink.client;

import com.mathworks.comparisons.log.Logger;
import com.mathworks.toolbox.difflink.util.ItemSearch;
import com.mathworks.toolbox.difflink.util.messages.LinkVersion;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

public class LinkClientSearch extends ItemSearch<LinkClient> {

    public LinkClientSearch(final InetAddress baseAddress, final Iterable<Integer> portSearchStrategy,
                            final Predicate<LinkVersion> acceptVersion, final Logger logger) {
        super(portSearchStrategy, new Transformer<Integer, LinkClient>() {
            @Override
            public LinkClient transform(final Integer portNumber) {
                final InetSocketAddress address = new InetSocketAddress(baseAddress, portNumber);
                final LinkClient client = new LinkClient(address, logger);
                final LinkVersion lv = client.getStatus();
                // A port with no reply, or with a version the predicate rejects, gives null
                // instead of a client.
                return (lv != null && acceptVersion.evaluate(lv)) ? client : null;
            }
        });
    }

}
