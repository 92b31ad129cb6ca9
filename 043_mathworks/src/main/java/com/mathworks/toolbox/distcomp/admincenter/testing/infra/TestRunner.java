package com.mathworks.toolbox.distcomp.admincenter.testing.infra;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.internal.FileParser;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.RunIdentifier;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.AlreadyInUseException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ComputeCluster;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ComputeNode;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.JobManager;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.RunConditions;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.Scheduler;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestInvoker;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestingCallback;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestingToken;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

/**
 * Implements TestInvoker to decouple Admin Center test invocation from
 * implementation of tests.
 * <p>
 */
public class TestRunner implements TestInvoker, CompletionObserver {

    private FileParser fFileParser;
    /**
     * Cleared when an executor is created, and set again by allComplete.
     */
    private boolean fIsAvailable = true;
    private InetAddress fLocalHost = null;
    private int fBasePort = -1;

    /**
     * Constructs a TestRunner without a fileName.
     */
    public TestRunner() {
        this(null);
    }

    /**
     * Constructs a TestRunner with a specific File Name.
     *
     * @param fileName Name of the file handed to the FileParser
     */
    public TestRunner(String fileName) {
        try {
            fLocalHost = InetAddress.getLocalHost();
        } catch (UnknownHostException exception) {
            throw new RuntimeException("Cannot resolve local machine.",
                    exception);
        }
        fFileParser = new FileParser(fileName);
    }

    /**
     * Invokes Tests and returns a TestingToken.
     *
     * @param cluster ComputeCluster
     * @param callback to be sent to the test at initialization
     *
     * @return TestingToken
     */
    public TestingToken runTests(ComputeCluster cluster,
            TestingCallback callback, RunConditions conditions) {

        // Determine the port this test suite should run against. (Default:
        // 27350.)

        if (cluster == null) {
            throw new IllegalArgumentException("cluster was null");
        }

        Scheduler sched = cluster.getScheduler();
        // Default base port. It matches the default port in TestRun.
        fBasePort = 27350;

        // Only a JobManager provides its own base port.
        if (sched instanceof JobManager) {
            fBasePort = ((JobManager)sched).getBasePort();
        }

        if (callback == null) {
            throw new IllegalArgumentException("callback was null");
        }

        // The client node comes first. For example, compute nodes on hosts a, a and b give
        // [client, a, b]. The order of a and b follows the HashSet, not the input.
        Vector<Node> nodeVector = createNodeList(cluster.getAllNodes());
        // Only one for now
        Collection<Test> testList = new StandardTestInstantiator().createTestList(nodeVector);
        // and one instance identifier
        RunIdentifier runID = new RunIdentifier();

        // All tests of one run share the same RunIdentifier and callback.
        for (Test test : testList) {
            test.setRunID(runID);
            test.setTestingCallback(callback);
        }

        // only have one test executor, for now
        TestExecutor executor = null;

        try {
            // Throws AlreadyInUseException while another TestExecutor is active, in which case
            // null is returned.
            executor = new TestExecutor(this);
            // Set before submit, because tests may finish and call allComplete while submit is
            // still running. Setting it afterwards would overwrite that true.
            fIsAvailable = false;
            executor.submit(testList);
        } catch (AlreadyInUseException aiue) {
            // should never get here, because caller should be checking
            // isAvailable()
            fIsAvailable = false;
        }

        return executor;
    }

    /**
     * Called to indicate that tests are complete.
     */
    public void allComplete() {
        fIsAvailable = true;
    }

    /** @inheritDoc */
    public boolean isAvailable() {
        return fIsAvailable;
    }

    /**
     * Construct the Node list.
     *
     * @param nodes as ComputeNode[]
     * @return Vector<Node> with a Node created for each unique hostname in
     *         nodes, preceded by the client node.
     */
    private Vector<Node> createNodeList(ComputeNode[] nodes) {
        // make a set of the unique hostnames from the computenodes
        HashSet<String> nodeHostnames = new HashSet<String>();
        for (ComputeNode node : nodes) {
            // Duplicate hostnames collapse to a single Node.
            nodeHostnames.add(node.getHostname());
        }

        // create the node list with the data
        Vector<Node> nodeList = new Vector<Node>();
        for (String hostname : nodeHostnames) {
            // Cluster nodes are never marked local, so getLocalFromList finds only the client
            // node, at index 0. The client's command set is looked up under "client" rather than
            // its hostname.
            nodeList.add(new Node(hostname, fBasePort, false,
                    fFileParser.createCommandSet(hostname)));
        }

        // name the client node after the local machine hostname
        String clientName = fLocalHost.getHostName();


        // add the client node at the beginning of the list
        nodeList.add(0, new Node(clientName, fBasePort, true, 
                fFileParser.createCommandSet("client")));

        return nodeList;
    }
}
