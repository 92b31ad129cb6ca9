package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import java.io.Serializable;

/**
 * Allows additional properties to be passed to a {@link PeerRmiExporter}
 * instance from {@link PeerRmiExporterFactory}.  Instances should be treated as
 * immutable as they may be passed between machines and Java's standard
 * serialization is used.
 *
 */
public final class PeerRmiExporterProperties implements Serializable {
    /**
     * Fixed version ID. Instances serialized with a different value fail to deserialize.
     */
    private static final long serialVersionUID = -8689478736609588773L;

    /**
     * Default of 30000 ms, that is 30 seconds. No range check is made, so zero or negative values
     * are stored as given.
     */
    private long fMethodCallTimeout = 30000;
    private boolean fMethodCallTimeoutEnabled = true;

    /**
     * Set the timeout for method calls.
     *
     * <p> If the timeout has not been enabled (it is enabled by default), then this has
     * no effect.</p>
     *
     * @param timeout  the timeout in milliseconds.
     * @see #enableMethodCallTimeout()
     * @see #disableMethodCallTimeout()
     */
    public void setMethodCallTimeout(long timeout) {
        // Read when an object is exported, so a change affects only later exports by exporters
        // sharing this instance.
        fMethodCallTimeout = timeout;
    }

    /**
     * Returns the timeout previously set by {@link #setMethodCallTimeout(long)} or the
     * default value if no value has previously been set.
     *
     * @return the timeout in milliseconds.
     */
    public long getMethodCallTimeout() {
        return fMethodCallTimeout;
    }

    /**
     * Enable the timeout for method calls, using the timeout specified by
     * {@link #setMethodCallTimeout(long)}.
     *
     * @see #disableMethodCallTimeout()
     */
    public void enableMethodCallTimeout() {
        fMethodCallTimeoutEnabled = true;
    }

    /**
     * Disable the timeout for method calls.
     *
     * <p> The timeout should be disabled if running remote methods that are expected
     * to take longer than the method call timeout to complete.  Failure to do so
     * means that these long running methods could timeout and fail.</p>
     *
     * @see #enableMethodCallTimeout()
     */
    public void disableMethodCallTimeout() {
        fMethodCallTimeoutEnabled = false;
    }

    /**
     * Returns whether the method call timeout has been enabled or disabled.
     *
     * @return whether the timeout has been enabled.
     */
    public boolean getMethodCallTimeoutEnabled() {
        return fMethodCallTimeoutEnabled;
    }

    @Override
    public String toString() {
        return "PeerRmiExporterProperties{" +
                "fMethodCallTimeout=" + fMethodCallTimeout +
                "fMethodCallTimeoutEnabled=" + fMethodCallTimeoutEnabled +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        final PeerRmiExporterProperties that = (PeerRmiExporterProperties)o;

        // Two instances are equal only if both the timeout and the enabled flag match.
        if (this.fMethodCallTimeout != that.fMethodCallTimeout ||
            this.fMethodCallTimeoutEnabled != that.fMethodCallTimeoutEnabled) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Folds the 64-bit timeout into 32 bits. For the defaults, 17*31 + 30000 = 30527, then
        // 30527*31 + 1 = 946338.
        result = 31 * result + (int)(fMethodCallTimeout ^ (fMethodCallTimeout >>> 32));
        result = 31 * result + (fMethodCallTimeoutEnabled ? 1 : 0);
        return result;
    }
}
