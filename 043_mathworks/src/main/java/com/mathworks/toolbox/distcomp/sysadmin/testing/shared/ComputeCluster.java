/*
 * Read-only view of a cluster listing its nodes, worker nodes, scheduler node and scheduler.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.shared;

/**
 * Configuration interface exposing information about MDCCluster
 */
public interface ComputeCluster {
    public ComputeNode[] getAllNodes ();
    public ComputeNode[] getWorkerNodes ();
    public ComputeNode getSchedulerNode ();
    public Scheduler getScheduler ();
}
