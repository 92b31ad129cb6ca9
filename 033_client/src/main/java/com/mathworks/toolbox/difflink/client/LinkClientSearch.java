/*
 * Looks for a matching link server by probing candidate ports. Each port from the iterable becomes
 * a LinkClient at the base address, which is asked for its version and kept only if the version is
 * non-null and the predicate accepts it. poll calls the inherited getItem repeatedly, pausing one
 * second between calls, until a client is found or the attempts run out.
 */
package com.mathworks.toolbox.difflink.client;

import com.mathworks.comparisons.log.Logger;
import com.mathworks.toolbox.difflink.util.ItemSearch;
import com.mathworks.toolbox.difflink.util.messages.LinkVersion;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

public class LinkClientSearch extends ItemSearch<LinkClient>
{
    static final int LINK_CLIENT_POLL_INTERVAL_MILLIS = 1000;

    public LinkClientSearch(final InetAddress baseAddress,
                            final Iterable<Integer> linkPortIterable,
                            final Predicate<LinkVersion> acceptVersion,
                            final Logger logger)
    {
        super(linkPortIterable, new Transformer<Integer, LinkClient>() {
            @Override
            public LinkClient transform(Integer portNumber) {
                InetSocketAddress address = new InetSocketAddress(baseAddress, portNumber);
                LinkClient client = new LinkClient(address, logger);
                final LinkVersion version = client.getStatus();

                // Unreachable ports and rejected versions both yield null.
                return version != null && acceptVersion.evaluate(version) ? client : null;
            }
        });
    }

    /**
     * retries is an attempt count: 300 gives at most 300 searches and 299 one-second sleeps, and
     * zero or less returns null without searching.
     */
    public static LinkClient poll(int retries, LinkClientSearch linkClientSearch) throws InterruptedException
    {
        int numRetries = 0;
        LinkClient linkClient = null;
        while ((linkClient == null) && (numRetries < retries)) {
            if (numRetries > 0) {
                Thread.sleep(LINK_CLIENT_POLL_INTERVAL_MILLIS);
            }
            linkClient = linkClientSearch.getItem();
            numRetries++;
        }

        return linkClient;
    }

}
