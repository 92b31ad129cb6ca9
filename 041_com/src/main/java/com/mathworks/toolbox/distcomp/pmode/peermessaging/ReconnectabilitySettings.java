package com.mathworks.toolbox.distcomp.pmode.peermessaging;

/**
 * All our reconnectability can be configured using the following
 * undocumented system porperties. Changing these may stop re-conections working at all
 * or disable them in cases where they should be enabled.
 * 
 * All intervals and time limits are measured in milliseconds.
 * 
 * com.mathworks.toolbox.distcomp.reconnectabilityHeartbeatIntervalMillis
 * - how frequently we should queue heartbeat messages to be sent
 * 
 * com.mathworks.toolbox.distcomp.reconnectabilityCheckIntervalMillis
 * - how frequently we should do the work to check whether any peers
 * should disconnect themselves because they have not heard from their
 * peers recently. If this value is set too high then disconects
 * will take even longer than they need to.
 * 
 * com.mathworks.toolbox.distcomp.reconnectabilityTimeLimitIntervalMillis
 * - how long we should wait before assuming that a peer is no longer
 * attempting to reconnect.
 * 
 * com.mathworks.toolbox.distcomp.reconnectabilityResendCheckIntervalMillis
 * - how frequently (measured in milliseconds) we should check whether to 
 *   resend any outstanding messages.
 */
public final class ReconnectabilitySettings {
    
    /**
     * We want the time to detect a lost conection without informing the being disconnected from
     * to be as short as possible so this should be long enough to ensure that a worker
     * in the middle of a long cpu heavy job is still likely to let the pmode 
     * know that it has not shut down, but no longer.
     */
    private static final long DEFAULT_RECONNECTABILITY_HEARTBEAT_INTERVAL_MILLIS = 10 * 1000;

    /**
     * Set to a multiple of the above so that the time taken to identify a failure
     * is only affected by a small extra constant and not by a factor.
     */
    private static final long DEFAULT_RECONNECTABILITY_CHECK_INTERVAL_MILLIS = 4 * DEFAULT_RECONNECTABILITY_HEARTBEAT_INTERVAL_MILLIS;

    /**
     * Should be several times the heartbeat interval. If set too low we might
     * make the mistake of assuming the other end has disappeared when we've merely missed
     * a single heartbeat message. If set too high it time before we start retrying
     * connections and so the time to detect a failure becomes inflated.
     */
    private static final long DEFAULT_RECONNECTABILITY_TIME_LIMIT_MILLIS = 9 * DEFAULT_RECONNECTABILITY_HEARTBEAT_INTERVAL_MILLIS;

    /*
     * If we are attempting to preserve connections then how frequently should we 
     * check whether any messages haven't reached their destinations. This is because
     * it's possible that a message can be sent and yet will never reach the receiver
     * as we fail to make the appropriate connections and so it will be up to the sender
     * to make sure the message is resent until it is safely received. 
     */
    private static final long DEFAULT_RECONNECTABILITY_RESEND_CHECK_INTERVAL_MILLIS = 2 * DEFAULT_RECONNECTABILITY_HEARTBEAT_INTERVAL_MILLIS;
    
    /**
     * Reconnectability stays off unless the property is set.
     */
    private static final boolean DEFAULT_USE_RECONNECTABILITY = false;
    
    private ReconnectabilitySettings() {
    }
    
    /**
     * Boolean.parseBoolean gives true only for "true", ignoring case. Any other value, including
     * an empty one, gives false.
     */
    public static boolean getRequestsReconnectabilityFromSystemOrDefault() {
        String s = System.getProperty("com.mathworks.toolbox.distcomp.useReliableConnections");
        if (s == null) {
            return DEFAULT_USE_RECONNECTABILITY;
        }
        return Boolean.parseBoolean(s);
    }
    
    /**
     * Long.parseLong throws NumberFormatException for a non-numeric value. No range is checked, so
     * zero or negative values pass through. The default is 10 * 1000 = 10000 ms.
     */
    public static long getHeatbeatIntervalMillisFromSystemOrDefault() {
        String s = System.getProperty("com.mathworks.toolbox.distcomp.reconnectabilityHeartbeatIntervalMillis");
        if (s == null) {
            return DEFAULT_RECONNECTABILITY_HEARTBEAT_INTERVAL_MILLIS; 
        }
        return Long.parseLong(s);
    }
    
    /**
     * The default is 4 * 10000 = 40000 ms. It does not follow a heartbeat interval set by
     * property.
     */
    public static long getReconnectabilityCheckIntervalMillisFromSystemOrDefault() {
        String s = System.getProperty("com.mathworks.toolbox.distcomp.reconnectabilityCheckIntervalMillis");
        if (s == null) {
            return DEFAULT_RECONNECTABILITY_CHECK_INTERVAL_MILLIS; 
        }
        return Long.parseLong(s);
    }
    
    /**
     * The property name ends in TimeLimitIntervalMillis. The default is 9 * 10000 = 90000 ms,
     * which is fixed from the default heartbeat.
     */
    public static long getReconnectabilityTimeLimitMillisFromSystemOrDefault() {
        String s = System.getProperty("com.mathworks.toolbox.distcomp.reconnectabilityTimeLimitIntervalMillis");
        if (s == null) {
            return DEFAULT_RECONNECTABILITY_TIME_LIMIT_MILLIS; 
        }
        return Long.parseLong(s);
    }
    
    /**
     * The default is 2 * 10000 = 20000 ms. Like the others, it uses the default heartbeat, not a
     * configured one.
     */
    public static long getReconnectabilityResendCheckIntervalMillisFromSystemOrDefault() {
        String s = System.getProperty("com.mathworks.toolbox.distcomp.reconnectabilityResendCheckIntervalMillis");
        if (s == null) {
            return DEFAULT_RECONNECTABILITY_RESEND_CHECK_INTERVAL_MILLIS; 
        }
        return Long.parseLong(s);
    }
}
