package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.control.CommandSender;
import com.mathworks.toolbox.distcomp.control.MDCSCommand;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.TestFailureException;

/**
 * A RemoteCommand wrapper that will encapsulate a RunnableTest and its
 * parameters in an object that can be sent to a Node's remote tests manager for
 * execution on the node's OS. Note that since this class will be serialised
 * prior to sending across the wire, everything that is a class attribute needs
 * to be serialisable.
 */
public final class TestCommandAdaptor<T extends Result> extends MDCSCommand {

    /**
     * These three fields are transient because they are needed only on the sending side, so they
     * are dropped when this command is serialised.
     */
    private transient String fRemoteHostname = null;
    private transient Integer fRemotePort = null;
    private transient boolean fRunLocal = false;
    /**
     * The only field that is sent across; run() uses it on the executing side.
     */
    private RunnableTest fRunnableTest = null;

    public TestCommandAdaptor(final Node executingNode, final RunnableTest runnableTest) {
    	assert executingNode != null : "attempt to set a null executingNode";
    	assert runnableTest != null : "attempt to set a null runnableTest";
    	
        fRemoteHostname = executingNode.getHostname();
        fRemotePort = executingNode.getRemotePort();
        fRunLocal = executingNode.isLocal();
        fRunnableTest = runnableTest;
    }

    /** @see RemoteCommand#getPreRunDescription() */
    public String getPreRunDescription() {
        return "RemoteCommand: AdminCenter infrastructure testing (" + 
            fRunnableTest.getDescription() + ")";
    }

    /** @see RemoteCommand#run() */
    @SuppressWarnings( {"unchecked"} )
    public T run() {
        fRunnableTest.startTest();
        // The result is read after startTest returns, so it is whatever the worker or a failure
        // path stored by then.
        return (T)fRunnableTest.getResult();
    }

    /** A test only probes the node: it starts and stops no service. */
    public boolean protectedOperation() {
        return false;
    }

    /** @see RemoteCommand#maxTimeForRemoteTries() */
    public int maxTimeForRemoteTries() {
        return 10000;
    }

    /** @see RemoteCommand#timeBetweenTriesInMilliSeconds() */
    public int timeBetweenTriesInMilliSeconds() {
        return 2000;
    }
    
    /**
     * Executes the test, either locally or by sending this command to the
     * executing node, notifies the observer and returns the result.
     * 
     * @param observer The observer notified when the test has completed.
     * @return The result from the test run.
     */
    public Result call(TestCompletionObserver<T> observer) {
        
    	T result = null;
    	try {
    		// Local nodes run in this JVM without serialisation; other nodes go through
    		// CommandSender.
    		if (fRunLocal) {
    			result = run();
        	} else {
        		result = sendTest( fRemoteHostname, fRemotePort );
        	}
    	} catch (Exception exception) {
    		final String message = "Test execution on " + fRemoteHostname + ":" + fRemotePort +
    			" failed.";
    		// Any send or run exception becomes a failure result, with the exception as its cause.
    		// An existing result is kept instead.
    		result = failedToRun(new TestFailureException(message, exception));
    	}

    	/**
    	 * Upcall to notify interested observers.
    	 */
    	observer.onTestComplete(result);
    	
        // The observer is notified on every path, failure included, before the result is returned.
        return result;
    }
    
    private T sendTest(final String remoteHostname, final Integer remotePort) 
    throws Exception {
    	// This unchecked cast assumes the other side returns this runnable test's result type.
    	@SuppressWarnings( {"unchecked"} ) final T retVal =
    		(T) CommandSender.sendAndRunCommand( this, remoteHostname, remotePort );
    	return retVal;
    }

    @SuppressWarnings( {"unchecked"} )
    private T failedToRun(final Exception exception) {
    	fRunnableTest.failedToRun(exception);
    	return (T)fRunnableTest.getResult();
    }
}
