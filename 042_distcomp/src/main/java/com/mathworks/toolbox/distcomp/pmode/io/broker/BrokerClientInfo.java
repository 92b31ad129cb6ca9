/*
 * Immutable, serializable holder for the broker's socket connect info plus the connect interval
 * and timeout that BrokerPeerSessionFactory passes, together with that info, to
 * PeerConnector.activelyConnectTo. Equality and hashing cover all three fields, so two instances
 * with the same address but different timing are not equal.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

import java.io.Serializable;

/**
 * Essential information client would need to connect to a broker.
 */
public final class BrokerClientInfo implements Serializable {
    private final ServerSocketConnectInfo fConnectToBrokerInfo;
    private final long fBrokerConnectInterval;
    private final long fBrokerConnectTimeout;

    public BrokerClientInfo(final ServerSocketConnectInfo connectToBrokerInfo,
                            final long brokerConnectInterval,
                            final long brokerConnectTimeout) {
        fConnectToBrokerInfo = connectToBrokerInfo;
        fBrokerConnectInterval = brokerConnectInterval;
        fBrokerConnectTimeout = brokerConnectTimeout;
    }

    /**
     * Package-private getters, so only code in the broker package reads these values.
     */
    ServerSocketConnectInfo getConnectToBrokerInfo() {
        return fConnectToBrokerInfo;
    }

    long getBrokerConnectInterval() {
        return fBrokerConnectInterval;
    }

    long getBrokerConnectTimeout() {
        return fBrokerConnectTimeout;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        } else if (other == null || getClass() != other.getClass()) {
            return false;
        } else {
            final BrokerClientInfo otherBrokerClientInfo = (BrokerClientInfo)other;
            // The two longs are compared first as plain primitive checks; the connect info is then
            // dereferenced without a null check, so equals needs a non-null fConnectToBrokerInfo
            // on this object.
            if (fBrokerConnectInterval != otherBrokerClientInfo.fBrokerConnectInterval) {
                return false;
            } else if (fBrokerConnectTimeout != otherBrokerClientInfo.fBrokerConnectTimeout) {
                return false;
            } else if (!fConnectToBrokerInfo.equals(otherBrokerClientInfo.fConnectToBrokerInfo)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        int result = fConnectToBrokerInfo.hashCode();
        // Each long is folded into an int by XORing its high 32 bits onto its low 32 bits; for
        // example an interval of 4294967297 (high word 1, low word 1) folds to 0 and so adds
        // nothing after the multiply.
        result = 31 * result + (int)(fBrokerConnectInterval ^ (fBrokerConnectInterval >>> 32));
        result = 31 * result + (int)(fBrokerConnectTimeout ^ (fBrokerConnectTimeout >>> 32));
        return result;
    }

    /**
     * Shorter than toString: it names the class and the broker connect info only, leaving out the
     * interval and timeout.
     */
    public String getLogString() {
        return getClass().getSimpleName() + " at " + fConnectToBrokerInfo;
    }

    @Override
    public String toString() {
        return "BrokerClientInfo{" +
            "fConnectToBrokerInfo=" + fConnectToBrokerInfo +
            ", fBrokerConnectInterval=" + fBrokerConnectInterval +
            ", fBrokerConnectTimeout=" + fBrokerConnectTimeout +
            '}';
    }
}
