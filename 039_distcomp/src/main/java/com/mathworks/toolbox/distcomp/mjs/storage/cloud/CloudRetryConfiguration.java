package com.mathworks.toolbox.distcomp.mjs.storage.cloud;

import java.util.concurrent.TimeUnit;

/**
 * Configuration for retry behaviour for Cloud web service requests. The default behaviour is to retry 2 times with a 1 second delay.
 */
public final class CloudRetryConfiguration {
    private static final int DEFAULT_NUM_RETRIES = 2;
    private static final long DEFAULT_RETRY_DELAY = 1L;
    private static final TimeUnit DEFAULT_RETRY_DELAY_UNITS = TimeUnit.SECONDS;

    private final int fNumRetries;
    private final long fRetryDelay;
    private final TimeUnit fRetryDelayUnits;

    /**
     * The defaults allow 2 retries, each after a 1 second wait.
     */
    public CloudRetryConfiguration() {
        fNumRetries = DEFAULT_NUM_RETRIES;
        fRetryDelay = DEFAULT_RETRY_DELAY;
        fRetryDelayUnits = DEFAULT_RETRY_DELAY_UNITS;
    }

    /**
     * Values are stored as given, with no checks. Negative counts or delays and null units are
     * accepted here.
     */
    public CloudRetryConfiguration(final int numRetries, final long retryDelay, final TimeUnit retryDelayUnits) {
        fNumRetries = numRetries;
        fRetryDelay = retryDelay;
        fRetryDelayUnits = retryDelayUnits;
    }

    /**
     * Get the maximum number of times to retry a request.
     * @return the maximum number of times to retry a request.
     */
    public int getNumRetries() {
        return fNumRetries;
    }

    /**
     * Get the delay, in units of {@link #getRetryDelayUnits()}, to wait before retrying a request.
     * @return the delay to wait before retrying a request.
     */
    public long getRetryDelay() {
        return fRetryDelay;
    }

    /**
     * This is the unit for getRetryDelay(). A delay of 1 with SECONDS means one second.
     */
    public TimeUnit getRetryDelayUnits() {
        return fRetryDelayUnits;
    }
}
