/*
 * Test-harness cluster that turns a list of hostnames into Node objects sharing one base port,
 * with a JM scheduler on that same port. init must run before getAllNodes or getScheduler, since
 * both fields stay null until then.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.internal.SystemCommandSet;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ComputeCluster;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ComputeNode;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.Scheduler;

import java.util.Collection;
import java.util.Vector;

/**
 * Testing cluster reference implementation of ComputeCluster.
 */
class Cluster implements ComputeCluster {

    private Vector<Node> fNodeVector = null;
    private Scheduler fScheduler = null;

    public Cluster() {
    }

    public void init(Collection<String> hostnameCollection, int basePort) {
        // Converts the collection to an array and delegates to the array form.
        init(hostnameCollection.toArray(new String[]{}), basePort);
    }

    public void init(String[] hostnameArray, int basePort) {

        fNodeVector = new Vector<Node>();
        for (String hostname : hostnameArray) {
            boolean localHost = hostname.equals("localhost");
            fNodeVector.add(new Node(hostname, basePort, localHost,
                                     new SystemCommandSet()));
        }

        fScheduler = new JM(basePort);
    }

    public ComputeNode[] getAllNodes() {
        // The empty array only sets the element type; toArray allocates a new array of the
        // vector's size.
        Node[] array = new Node[]{};
        return fNodeVector.toArray(array);
    }
    
    public ComputeNode getSchedulerNode() { return null;}
    public ComputeNode[] getWorkerNodes() {return null;}
    
    public Scheduler getScheduler() { return fScheduler; }
}
