package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import java.io.Serializable;

/**
 * One thing that could not be read of a damaged job, and the error that it gave.
 */
public final class JobCorruptionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final JobCorruptionLevel fLevel;
    private final String fMessage;

    public JobCorruptionInfo(final JobCorruptionLevel level, final String message) {
        fLevel = level;
        fMessage = message;
    }

    public JobCorruptionLevel getLevel() {
        return fLevel;
    }

    public String getMessage() {
        return fMessage;
    }
}
