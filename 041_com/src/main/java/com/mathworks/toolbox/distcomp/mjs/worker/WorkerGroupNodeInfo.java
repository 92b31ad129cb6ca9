package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.service.NodeInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * WorkerGroupNodeInfo is a NodeInfo for a Worker group.  It is
 * shareable across JVM's.
 */

public class WorkerGroupNodeInfo extends NodeInfo {
    
    /**
     * Creates the info from the node infos of the workers in the group.
     */
    public WorkerGroupNodeInfo(
        Set<WorkerNodeInfo> workerInfos ) {
        
        // This wraps the caller's set without copying. Later changes to workerInfos show through,
        // and a null set throws NullPointerException.
        fWorkerNodeInfos = Collections.unmodifiableSet( workerInfos );
    }
    
    
    /**
     * Get the node infos of the workers in this worker group.
     */
    public Set<WorkerNodeInfo> getWorkerNodeInfos() {
        // Returns a fresh mutable copy, so changes to it never reach this object.
        return new HashSet<WorkerNodeInfo>( fWorkerNodeInfos );
    }

    
    /**
     * Is the given Object equal to this one?
     */
    public boolean equals( Object o ) {
        if ( o instanceof WorkerGroupNodeInfo ) {
            WorkerGroupNodeInfo nodeInfo = (WorkerGroupNodeInfo) o;
            // Both the NodeInfo fields and the worker sets must match. Set equality holds across
            // the view and a HashSet copy.
            return ( super.equals( nodeInfo ) &&
                     fWorkerNodeInfos.equals( nodeInfo.getWorkerNodeInfos() ) );
        }
        return false;
    }
    
    
    /**
     * Hash code for this object.
     */
    public int hashCode() {
        // Hashes only the worker set. This stays consistent with equals, because equal objects
        // always have equal sets.
        return ( fWorkerNodeInfos.hashCode() );
    }

    
    // Serialization
    static final private long serialVersionUID = 1847002273470286736L;

    // worker node infos in this group
    private final Set<WorkerNodeInfo> fWorkerNodeInfos;
    
    
}
