package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.PoolResizerInfo;

/**
 * Combines {@link PoolResizerInfo} with the optional error message that may be returned by Cloud Center.
 *
 * @see PoolResizerInfo
 */
public class CloudCenterPoolResizerInfo {
    /**
     * Current pool resizer info
     */
    private final PoolResizerInfo fPoolResizerInfo;

    /**
     * Error message describing conditions for indefinite job queuing.
     */
    private final String fErrorMessage;

    /**
     * Constructor
     *
     * @param poolResizerInfo current pool resizer info.
     * @param errorMessage    error message describing conditions for indefinite job queuing.
     */
    public CloudCenterPoolResizerInfo(final PoolResizerInfo poolResizerInfo, final String errorMessage) {
        // Both values are stored as given, without null checks.
        fPoolResizerInfo = poolResizerInfo;
        fErrorMessage = errorMessage;
    }

    public PoolResizerInfo getPoolResizerInfo() {
        return fPoolResizerInfo;
    }

    /**
     * Null or empty when Cloud Center reported no problem; CloudCenterPoolResizer then returns no
     * cancel message.
     */
    public String getErrorMessage() {
        return fErrorMessage;
    }
}
