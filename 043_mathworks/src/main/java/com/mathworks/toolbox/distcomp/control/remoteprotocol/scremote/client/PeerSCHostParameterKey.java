package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.spi.HostParameterKey;

/**
 * The key under which the peer message sessions are leased: one session a host and port.
 */
final class PeerSCHostParameterKey implements HostParameterKey {

    private final String fHostname;
    private final ParameterMap fParameterMap;

    PeerSCHostParameterKey(final String hostname, final ParameterMap parameterMap) {
        fHostname = hostname;
        fParameterMap = parameterMap;
    }

    public String getHostname() {
        return fHostname;
    }

    public ParameterMap getParameterMap() {
        return fParameterMap;
    }

    private int getPort() {
        return fParameterMap.getOrSuggest(PeerSCShellSender.PeerSCParameter.PORT).intValue();
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof PeerSCHostParameterKey)) {
            return false;
        }
        final PeerSCHostParameterKey otherKey = (PeerSCHostParameterKey) other;
        return fHostname.equals(otherKey.fHostname) && getPort() == otherKey.getPort();
    }

    @Override
    public int hashCode() {
        return fHostname.hashCode() ^ getPort();
    }
}
