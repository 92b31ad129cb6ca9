package com.mathworks.toolbox.distcomp.sysadmin.testing.shared;

/**
 * Configuration interface exposing immutable MDCNode properties
 */
public interface ComputeNode {
    /**
     * The only property exposed; TestInfo uses it to label non-local nodes.
     */
    public String getHostname ();
}
