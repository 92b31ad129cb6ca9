package com.mathworks.toolbox.distcomp.sysadmin.data;

import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ComputeNode;

/**
 * A host of the cluster, named by its host name. Two nodes with the same host name are equal.
 */
public final class NodeData implements ComputeNode, java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final String fHostname;

    public NodeData(final String hostname) {
        fHostname = hostname;
    }

    public NodeData(final ComputeNode node) {
        this(node.getHostname());
    }

    public String getHostname() {
        return fHostname;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof NodeData && fHostname.equals(((NodeData) other).fHostname);
    }

    @Override
    public int hashCode() {
        return fHostname.hashCode();
    }

    @Override
    public String toString() {
        return fHostname;
    }
}
