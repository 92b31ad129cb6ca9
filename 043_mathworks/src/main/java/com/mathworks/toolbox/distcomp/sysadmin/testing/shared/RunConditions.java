package com.mathworks.toolbox.distcomp.sysadmin.testing.shared;

import java.io.Serializable;

/**
 * This doesn't do anything right now
 */
public class RunConditions implements Serializable {
    /**
     * Serializable but holds no state, so serializing it writes no fields.
     */
    public RunConditions() {}
}
