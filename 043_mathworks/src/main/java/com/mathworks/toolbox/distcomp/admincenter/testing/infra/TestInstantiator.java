package com.mathworks.toolbox.distcomp.admincenter.testing.infra;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;

import java.util.Collection;
import java.util.Vector;

/**
 * Base class that transforms a Vector describing the nodes that can run tests
 * into a Collection of Test objects. The actual transformation is left to the
 * subclass.
 */
public abstract class TestInstantiator {

    /**
     * Default constructor
     */
    public TestInstantiator() {
        // default constructor
    }

    /**
     * Actual transformation is performed by subclass
     *
     * @param testVector Vector of nodes to create tests for
     * @return Collection containing Test objects
     */
    public abstract Collection<Test> createTestList(Vector<Node> testVector);

    /**
     * Method to help subclasses find the local host in a node vector, since
     * commands are generally different for the local host.
     * <p>
     *
     * @param nodeVector Vector of nodes to search
     * @return The index of the last local host, or -1 if there is none
     */
    public int getLocalFromList(Vector<Node> nodeVector) {
        int i;
        int localIndex = -1;
        boolean foundLocal = false;
        // The whole vector is scanned, so if several nodes are local the last index wins.
        for (i = 0; i < nodeVector.size(); i++) {
            Node tmpNode = nodeVector.get(i);
            if (tmpNode.isLocal()) {
                localIndex = i;
                foundLocal = true;
            }
        }

        // With assertions enabled, a vector with no local node fails here. Otherwise -1 is
        // returned.
        assert foundLocal : "no local host in nodeVector";
        return localIndex;
    }
}
