/*
 * Classifies command output text into a service state by testing one pattern per state in a fixed
 * order, and groups pending states with their settled states for callers.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.client;

import java.util.regex.Pattern;

/**
 * Very Windows-centric enumeration of service states.
 * Parses the output of sc query into an enumeration.
 */
public enum WindowsServiceState
{
    UNKNOWN,
    NOT_INSTALLED,
    STOPPED,
    START_PENDING,
    STOP_PENDING,
    RUNNING;

    /**
     * Each pattern must match the whole output, so the leading and trailing .* with DOTALL let the
     * STATE line sit anywhere in multi-line text.
     */
    private static final Pattern STOPPED_REGEX = Pattern.compile(".*\\s+STATE\\s+:\\s+1\\s+STOPPED.*", Pattern.DOTALL);
    private static final Pattern START_PENDING_REGEX = Pattern.compile(".*\\s+STATE\\s+:\\s+2\\s+START_PENDING.*", Pattern.DOTALL);
    private static final Pattern STOP_PENDING_REGEX = Pattern.compile(".*\\s+STATE\\s+:\\s+3\\s+STOP_PENDING.*", Pattern.DOTALL);
    private static final Pattern RUNNING_REGEX = Pattern.compile(".*\\s+STATE\\s+:\\s+4\\s+RUNNING.*", Pattern.DOTALL);
    private static final Pattern FAILED_DOES_NOT_EXIST_REGEX = Pattern.compile(".*FAILED 1060.*", Pattern.DOTALL);

    /**
     * UNKNOWN and NOT_INSTALLED satisfy neither this nor isStartingOrRunning.
     */
    boolean isStoppingOrStopped() {
        return this == STOP_PENDING || this == STOPPED;
    }

    boolean isStartingOrRunning() {
        return this == START_PENDING || this == RUNNING;
    }

    /**
     * The first matching pattern wins; for example, text containing "STATE : 4 RUNNING" yields
     * RUNNING, while empty or unmatched text yields UNKNOWN.
     */
    static WindowsServiceState fromScQueryOutput(final String scQueryOutput) {
        if (STOPPED_REGEX.matcher(scQueryOutput).matches()) {
            return STOPPED;
        } else if (START_PENDING_REGEX.matcher(scQueryOutput).matches()) {
            return START_PENDING;
        } else if (STOP_PENDING_REGEX.matcher(scQueryOutput).matches()) {
            return STOP_PENDING;
        } else if (RUNNING_REGEX.matcher(scQueryOutput).matches()) {
            return RUNNING;
        } else if (FAILED_DOES_NOT_EXIST_REGEX.matcher(scQueryOutput).matches()) {
            return NOT_INSTALLED;
        }
        return UNKNOWN;
    }
}
