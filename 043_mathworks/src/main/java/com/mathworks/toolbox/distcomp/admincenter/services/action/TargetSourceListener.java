package com.mathworks.toolbox.distcomp.admincenter.services.action;

/**
 * Any client that needs to have their state dependent on
 * some collection of targets should implement this class.
 * 
 *
 */
public interface TargetSourceListener {
    /**
     * success is the result of areTargetsProper, not the outcome of an operation.
     */
    void targetUpdated(boolean success);
}
