/*
 * Immutable value holding what a handshake decided about a connection: the two endpoint instances,
 * the remote version, and whether and how the link can be reconnected. The private constructor is
 * reached only through two factories. One builds a non-reconnectable result, and the other carries
 * a connection id and the negotiated timing values. Connection's constructor reads every value
 * except the remote version through the getters, which are mostly package-private.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

public final class HandShakeResult {
        private final Instance fRemoteInstance;
        private final Instance fLocalInstance;
        private final int fRemoteVersion;
        private final boolean fShouldBeReconnectable;
        private final long fConnectionId;
        /**
         * Heartbeat interval agreed during the handshake; it is 0 in non-reconnectable results.
         */
        private final long fNegotiatedReconnectabilityHeartbeatIntervalMillis;
        private final long fNegotiatedReconnectabilityCheckIntervalMillis; //when a node thinks you might be there ( e.g. for reconnection purposes ) they will check this often
        private final long fReconnectabilityTimeLimitMillis;  // how long you have to have a conn dead for before we give up on it
        private final long fResendCheckIntervalMillis; // how often you check to resend

        private HandShakeResult(Instance remoteInstance, Instance localInstance, int remoteVersion, boolean shouldBeReconnectable, long connectionId,
                                long negotiatedReconnectabilityHeartbeatIntervalMillis, long negotiatedReconnectabilityCheckIntervalMillis, long reconnectabilityTimeLimitMillis, long resendCheckIntervalMillis) {
            fRemoteInstance = remoteInstance;
            fLocalInstance = localInstance;
            fRemoteVersion = remoteVersion;
            fShouldBeReconnectable = shouldBeReconnectable;
            fConnectionId = connectionId;
            fNegotiatedReconnectabilityHeartbeatIntervalMillis = negotiatedReconnectabilityHeartbeatIntervalMillis;
            fNegotiatedReconnectabilityCheckIntervalMillis = negotiatedReconnectabilityCheckIntervalMillis;
            fReconnectabilityTimeLimitMillis = reconnectabilityTimeLimitMillis;
            fResendCheckIntervalMillis = resendCheckIntervalMillis;
        }

        /**
         * Sets shouldBeReconnectable to false, the connection id to -1, and heartbeat, check
         * interval, time limit and resend interval all to 0.
         */
        public static HandShakeResult createHandShakeResultForNoReconnectability(final Instance remoteInstance, final Instance localInstance,
                                                                                 int remoteVersion) {
            return new HandShakeResult(remoteInstance, localInstance, remoteVersion, false, -1, 0,0,0,0);
        }

        /**
         * Stores the given values unchanged, with shouldBeReconnectable set to true. No range
         * checks are made, so a zero or negative interval is kept as passed in.
         */
        public static HandShakeResult createHandShakeResultForReconnectability(final Instance remoteInstance, final Instance localInstance,
                                                                               int remoteVersion, long connectionId,
                                                                               long negotiatedReconnectabilityHeartbeatIntervalMillis,
                                                                               long negotiatedReconnectabilityCheckIntervalMillis,
                                                                               long reconnectabilityTimeLimitMillis, long resendCheckIntervalMillis) {
            return new HandShakeResult(remoteInstance, localInstance, remoteVersion, true, connectionId,
                    negotiatedReconnectabilityHeartbeatIntervalMillis, negotiatedReconnectabilityCheckIntervalMillis,
                    reconnectabilityTimeLimitMillis,resendCheckIntervalMillis);
        }

        public Instance getRemoteInstance() {
            return fRemoteInstance;
        }

        public Instance getLocalInstance() {
            return fLocalInstance;
        }

        /**
         * Only code in this package can read the remote version, and Connection does not copy it.
         */
        int getRemoteVersion() {
            return fRemoteVersion;
        }

        boolean getShouldBeReconnectable() {
            return fShouldBeReconnectable;
        }

        long getConnectionId() {
            return fConnectionId;
        }

        long getReconnectabilityTimeLimitMillis() {
            return fReconnectabilityTimeLimitMillis;
        }

        long getNegotiatedReconnectabilityCheckIntervalMillis() {
            return fNegotiatedReconnectabilityCheckIntervalMillis;
        }

        long getNegotiatedReconnectabilityHeartbeatIntervalMillis() {
            return fNegotiatedReconnectabilityHeartbeatIntervalMillis;
        }

        long getResendCheckIntervalMillis() {
            return fResendCheckIntervalMillis;
        }
    }
