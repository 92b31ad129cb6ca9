package com.mathworks.toolbox.distcomp.sysadmin.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Holds cluster specific data. Provides a {@link #clone()} method to
 * allow a snapshot to be taken.
 *
 * 
 */
public class ClusterData extends MutableDataObject implements Serializable, Cloneable  {
    
    /**
     * Saved session files depend on this value. Changing it makes sessions saved earlier fail to
     * deserialize in PersistenceManager.
     */
    static final long serialVersionUID = 6076351089385413357L;
    
    /**
     * LinkedHashSet keeps insertion order and rejects nodes equal under NodeData.equals.
     * getAllNodes and getWorkerNodes report that order.
     */
    private final LinkedHashSet<NodeData> fNodes = new LinkedHashSet<NodeData>();
    private NodeData fSchedulerNode;
    private TestResultsContainer fTestResultsContainer;
    /**
     * Starts as a JobManagerData with the default base port, and setSchedulerData rejects null, so
     * getSchedulerData never returns null.
     */
    private SchedulerData fSchedulerData = new JobManagerData();

    public ClusterData() {
    }

    /** A cluster of the named hosts whose job manager uses the given base port. */
    public ClusterData(final Collection<String> hostnames, final int baseport) {
        for (final String hostname : hostnames) {
            fNodes.add(new NodeData(hostname));
        }
        fSchedulerData = new JobManagerData(baseport);
    }
    
    public synchronized NodeData[] getAllNodes() {
        return fNodes.toArray(new NodeData[0]);
    }
    
    public synchronized NodeData getSchedulerNode() {
        return fSchedulerNode;
    }
    
    public synchronized int getNodeCount() {
        return fNodes.size();
    }
    
    public synchronized void setSchedulerNode(NodeData schedulerNode) {
        // Avoid triggering a state change event
        if (fSchedulerNode != null && fSchedulerNode.equals(schedulerNode)) {
            return;
        }
        
        // Passing null clears the scheduler role but leaves the node in fNodes.
        fSchedulerNode = schedulerNode;
        // Ensure the scheduler node is in the nodes collection
        if (fSchedulerNode != null && !containsNode(schedulerNode)) {
            // addNode fires its own event, so adopting a node that is not yet a member notifies
            // listeners twice.
            addNode(fSchedulerNode);
        }
        fireStateChange();
    }
    
    public synchronized boolean containsNode(final NodeData nodeData) {
        return fNodes.contains(nodeData);
    }
    
    public synchronized boolean containsAnyNodes(final NodeData[] nodeDatas) {
        for (NodeData node : nodeDatas) {
            if (containsNode(node)) {
                return true;
            }
        }
        return false;
    }
    
    public synchronized void addNode(NodeData nodeData) {
        if (nodeData == null) {
            throw new IllegalArgumentException("Node must be non-null.");
        }

        if (nodeData.getHostname().length() == 0) {
            throw new IllegalArgumentException("Node hostname cannot be blank.");
        }
        
        // Duplicates are judged by NodeData.equals. Callers are expected to check containsNode
        // first.
        if (containsNode(nodeData)) {
            throw new IllegalArgumentException("Cannot add the same node/hostname. Should call containsNode() first.");
        }
        
        fNodes.add(nodeData);
        fireStateChange();
    }
    
    public synchronized void removeNode(final NodeData nodeData) {
        // Single removal shares the bulk path, so it gets the same argument checks and scheduler
        // handling.
        removeNodes(Arrays.asList(new NodeData[] { nodeData }));
    }
    
    public synchronized void removeNodes(Collection<NodeData> nodeDatas) {
        // Check arguments.
        if (nodeDatas == null) {
            throw new IllegalArgumentException("Node must be non-null.");
        }
        // All or nothing: if any node is not a member, nothing is removed.
        if ( !fNodes.containsAll(nodeDatas) ) { 
            throw new IllegalArgumentException("There are nodes not in the cluster.");
        }
        
        // Unset the scheduler node if it is in the list
        if (nodeDatas.contains(getSchedulerNode())) {
            // Clearing the scheduler before removal stops fSchedulerNode from pointing at a
            // removed node. This fires one event and the removal fires another.
            setSchedulerNode(null);
        }

        // Now safe to remove.
        fNodes.removeAll(nodeDatas);
        
        // Broadcast the state change
        fireStateChange();
    }
    
    /**
     * Merges with the current nodes. An overlap with an existing node is rejected as a duplicate.
     */
    public synchronized void addNodes(List<NodeData> nodeDataList) {
        doAddNodes(nodeDataList, true);
    }
    
    /**
     * Replaces all current nodes, and drops the scheduler node if it is not among them.
     */
    public synchronized void setNodes(List<NodeData> nodeDataList) {
        doAddNodes(nodeDataList, false);
    }

    /**
     * Gets all compute nodes in this cluster.
     */
    public synchronized NodeData[] getWorkerNodes() {
        // Both branches return a fresh array, so callers cannot change fNodes through it.
        if (fSchedulerNode == null) {
            // Everything is a worker.
            return new ArrayList<NodeData>( fNodes ).toArray(new NodeData[0]);
        } else {
            // Filter out the scheduler node.
            final List<NodeData> workerNodes = new ArrayList<NodeData>();
            for (NodeData nodeData : fNodes) {
                if ( !nodeData.equals( fSchedulerNode )) {
                    workerNodes.add(nodeData);
                }
            }
            return workerNodes.toArray(new NodeData[0]);
        }
    }
    
    /**
     * Tests whether the given node is the scheduler node.
     */
    public synchronized boolean isSchedulerNode( final NodeData nodeData ) {
        return (fSchedulerNode != null && fSchedulerNode.equals( nodeData ));
    }
    
    /**
     *  @return get the most recent {@link TestResultsContainer}.
     */
    public synchronized TestResultsContainer getTestResultsContainer() {
        return fTestResultsContainer;
    }
    
    public synchronized void setTestResultsContainer(TestResultsContainer testResultsContainer) {
        fTestResultsContainer = testResultsContainer;
        fireStateChange();
    }

    
    public synchronized void replaceNode(NodeData oldNode, NodeData newNode) {
        // Check that the old node belongs to this cluster.
        if (!containsNode( oldNode )) {
            throw new IllegalArgumentException("Replaced node must already belong to this ClusterData.");
        }

        // Nothing to do when the node is replaced by an equal one.
        if (oldNode.equals( newNode )) {
            return;
        }
        else {
            if (newNode == null) {
                throw new IllegalArgumentException("Node must be non-null.");
            }
            if (newNode.getHostname().length() == 0) {
                throw new IllegalArgumentException("Node hostname cannot be blank.");
            }
            if (containsNode(newNode)) {
                throw new IllegalArgumentException("New node must not belong to this ClusterData.");
            }
        }

        // Cool, we are safe...
        final ArrayList<NodeData> tempList = new ArrayList<NodeData>( fNodes );
        // Rebuilding through a list keeps newNode at oldNode's position, which remove-then-add on
        // the set would not. For example, [a, b, c] with b replaced by d gives [a, d, c].
        tempList.set( tempList.indexOf(oldNode), newNode );
        fNodes.clear();
        fNodes.addAll( tempList );
        if (oldNode.equals(getSchedulerNode())) {
            // Assigned directly so that the whole replacement fires a single event.
            fSchedulerNode = newNode;
        }
        
        fireStateChange();
    }
    
    /**
     * @return scheduler specific data to be applied to the scheduler specified in {@link #getSchedulerNode()}.
     */
    public synchronized SchedulerData getSchedulerData() {
        return fSchedulerData;
    }

    /**
     * Sets the scheduler specific data to be applied to the scheduler specified in {@link #getSchedulerNode()}. 
     * @param schedulerData cannot be null.
     */
    public synchronized void setSchedulerData(SchedulerData schedulerData) {
        if (schedulerData == null) {
            throw new IllegalArgumentException("SchedulerData must be non-null.");
        }
        
        // Avoid triggering a state change event
        if (schedulerData.equals(fSchedulerData)) {
            return;
        }
        
        fSchedulerData = schedulerData;
        fireStateChange();
    }

    @Override
    public synchronized ClusterData clone() {
        // A shallow snapshot: the node set is new, but the nodes, scheduler data and test results
        // are shared. Nodes are added before the scheduler node so setSchedulerNode finds it
        // already present. The copy starts with no listeners.
        final ClusterData copy = new ClusterData();
        copy.addNodes(new ArrayList<NodeData>(fNodes));
        copy.setSchedulerData(fSchedulerData);
        copy.setSchedulerNode(fSchedulerNode);
        copy.setTestResultsContainer(fTestResultsContainer);
        return copy; 
    }
    
    private synchronized void doAddNodes(List<NodeData> nodeDataList, boolean unionOperation) {
        // A union starts from the current nodes, a replacement from an empty set.
        final LinkedHashSet<NodeData> nodeDataSet = unionOperation ? new LinkedHashSet<NodeData>(fNodes) : new LinkedHashSet<NodeData>();
        final int existingCount = nodeDataSet.size();
        
        nodeDataSet.addAll(nodeDataList);
        
        if (nodeDataSet.contains(null)) {
            throw new IllegalArgumentException("Nodes must be non-null.");
        }

        if (nodeDataSet.contains(new NodeData(""))) {
            throw new IllegalArgumentException("Nodes hostname cannot be blank.");
        }

        // The set drops equal entries, so a size below list size plus existing count means a
        // duplicate, either within the list or against a current node. For example, 2 existing
        // nodes plus 3 new ones, one of them already present, give 4 < 5, so the call is rejected.
        if (nodeDataSet.size() < nodeDataList.size() + existingCount) {
            throw new IllegalArgumentException("No duplicate nodes are allowed.");
        }

        // fNodes changes only after every check passes, so a rejected call leaves the cluster
        // untouched.
        fNodes.clear();
        fNodes.addAll(nodeDataSet);
        if (!unionOperation && fSchedulerNode != null && !containsNode(fSchedulerNode)) {
            fSchedulerNode = null;
        }
        fireStateChange();
    }

}
