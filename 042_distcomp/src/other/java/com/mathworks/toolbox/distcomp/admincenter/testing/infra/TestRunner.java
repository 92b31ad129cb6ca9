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
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

/**
 * This class represents the top layer of our test architecture. It is passed
 * a ComputeCluster object by a display class and is responsible for running
 * tests on it. 
 * 
 * The class guarantees it will only run one set of tests at a time. Other
 * objects can query the runner as to whether or not it is available. If
 * not, tests will not be run on the compute nodes specified by the cluster,
 * although tests may be running on the compute nodes specified by another
 * cluster object.
 */
public class TestRunner implements TestInvoker, CompletionObserver {
    /* Parser for test properties
     */ 
    private FileParser fFileParser;
    
    /* Boolean indicating if the runner is running tests currently
       (true means not currently in use) */
    private boolean fIsAvailable = true; 
    
    /* The InetAddress of the local host 
     */
    private InetAddress fLocalHost = null;
    
    /* The base port to use for all ports verification. 
     */
    private int fBasePort = -1;
    
    /**
     * Constructs a new TestRunner
     */
    public TestRunner() {
        // Passes null as the file name to FileParser.
        this(null);
    }
    
    /**
     * Constructs a new TestRunner and reads tests properties via the given
     * filename.  
     * @param filename the name of the file used for configuring
     * test properties
     */
    public TestRunner(String filename) {
        try {
            // The local host is resolved once, here. If it cannot be resolved, construction fails
            // with an unchecked exception.
            fLocalHost = InetAddress.getLocalHost();
        } catch(UnknownHostException uhe) {
            throw new RuntimeException("Cannot resolve local machine.",uhe);
        }
        fFileParser = new FileParser(filename);
    }
    
    /**
     * @see TestInvoker#runTests
     */
    public TestingToken runTests(ComputeCluster cluster,
            TestingCallback callback, RunConditions conditions) {
        TestingToken retVal = null;


        com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.PackageInfo.LOGGER.log(
                DistcompLevel.FIVE,"TestRunner: In the method runTests.");


        // Check parameter validity
        if (cluster == null) {
            throw new IllegalArgumentException("cluster was null");
        }

        // Derive the port to use by default for connecting with MDCS.
        Scheduler scheduler = cluster.getScheduler();
        // 27350 is the base port unless the scheduler is a JobManager, which supplies its own.
        // This field is set before the callback is validated.
        fBasePort = 27350;
        if (scheduler instanceof JobManager) {
            fBasePort = ((JobManager) scheduler).getBasePort();
        }

        if (callback == null) {
            throw new IllegalArgumentException("callback was null");
        }

        // Create a list of the appropriate Node objects that represent the
        // nodes within the cluster passed in.
        Vector<Node> nodeList = createNodeList(cluster.getAllNodes());
        
        // Get the collection of tests to run
        Collection<Test> tests = new StandardTestInstantiator()
        .createTestList(nodeList); 
        
        // Give the collection of tests to a TestExecutor
        RunIdentifier identifier = new RunIdentifier();
        // All tests in one call share a fresh RunIdentifier and report to the same callback.
        for(Test test : tests) {
            test.setRunID(identifier);
            test.setTestingCallback(callback);
        }
        
        TestExecutor executor = null;
        try {
            // This fails when any TestExecutor is still active in the virtual machine, not only
            // one started by this runner.
            executor = new TestExecutor(this);
            // Cleared before submit and set back to true only through allComplete.
            fIsAvailable = false;
            
            retVal = executor;
            // A newly built executor has no tests yet, so submit does not throw here.
            executor.submit(tests);
        } catch(AlreadyInUseException aiue) {
            // In this case retVal stays null, so callers must check the returned token for null.
            fIsAvailable = false;
        }
       
        // Allow the tests to run
        return retVal;
    }
    
    /**
     * @see CompletionObserver#allComplete
     */
    public void allComplete() {
        // Called from a worker thread of the executor once every test has finished.
        fIsAvailable = true;
    }
    
    /**
     * Returns whether the runner is currently free to run tests.
     */
    public boolean isAvailable() {
        return fIsAvailable;
    }
    
    /**
     * Helper function that builds a list of Node objects representing each
     * of the compute nodes specified by the ComputeNode
     * array given here, with the local MATLAB client added as the first
     * Node.
     * 
     * @param nodes an array of ComputeNodes that represent the compute node 
     *        used to create the given cluster
     * @return a vector of new Node objects containing the information 
     *         (necessary for testing) of each TestNode described by the
     *         ComputeNodes in the given array
     */
    private Vector<Node> createNodeList(ComputeNode[] nodes) {
        // The set removes duplicate hostnames, so each host gets one Node. HashSet iteration order
        // is unspecified, so the order of the nodes after the client is arbitrary.
        HashSet<String> hostnameSet = new HashSet<String>();
        for(ComputeNode node : nodes) {
            hostnameSet.add(node.getHostname());
        }
        
        Vector<Node> rawNodeList = new Vector<Node>();
        
        for(String hostname : hostnameSet) {
            rawNodeList.add(new Node(hostname,
                    fBasePort,
                    false,
                    fFileParser.createCommandSet(hostname)));
        }
        
        // Add in the Matlab client as a Node. This will be the first Node in
        // the list 
        String localHostname = fLocalHost.getHostName();
        // The local host goes in at index 0 and uses the "client" command set rather than one
        // keyed by its hostname. If it is also a cluster node, it appears twice.
        rawNodeList.add(0,new Node(localHostname,
                fBasePort,
                true,
                fFileParser.createCommandSet("client")));
        return rawNodeList;
    }
}
