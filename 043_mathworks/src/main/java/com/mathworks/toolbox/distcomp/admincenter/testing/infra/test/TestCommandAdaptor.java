package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.TestFailureException;
import com.mathworks.toolbox.distcomp.control.CommandSender;
import com.mathworks.toolbox.distcomp.control.MDCSCommand;

//
//	We have RunnableTest, which is the interface to normal tests that the test-designer has to write.
//	
//	Test objects are directed connections between (local) Node objects.
//	As such, they only have test results but they themselves can't run over the network.
//
//	TestCommandAdaptor is something to fill the conceptual gap between those two kinds of Objects:
//	It takes a Test-like Node construct, runs the runnableTest that that the Test-like construct 
//	possesses on the remote machine of the Test-like construct and writes the result back.
//	
//	The copy that the remote machine has of the TestCommandAdaptor contains a (serialized) version of
//	its runnableTest which in turn has its available results. After the TestCommandAdaptor returns, 
//	it writes the results back to the local Test.
//
//	Between calling the TestCommandAdaptor and it returning, it is considered running.
public final class TestCommandAdaptor<T extends Result> extends MDCSCommand 
{
	/**
	 * Transient fields are only needed on the sending side. After deserialization they hold null
	 * or false, and run() does not use them. Only fRunnableTest travels.
	 */
	private transient String fRemoteHostname = null;
	private transient Integer fRemotePort = null;
	private transient boolean fRunLocal = false;
	private RunnableTest<T> fRunnableTest = null;
	
	/**
	 * Creates an adaptor that runs the given RunnableTest on the executing node.
	 * @param executingNode
	 * @param runnableTest
	 */
	public TestCommandAdaptor(
			Node executingNode, 
			RunnableTest<T> runnableTest )
	{
		assert executingNode != null : "attempt to set a null executingNode";
		assert runnableTest != null : "attempt to set a null runnableTest";
		
		fRemoteHostname = executingNode.getHostname();
		fRemotePort = executingNode.getRemotePort();
		fRunLocal   = executingNode.isLocal();
		fRunnableTest = runnableTest;
	}	
	
	/**
     * A command's pre-run description to be displayed to the user for a generic command. This 
     * description is used prior to a command being run on another node.
	 */
	@Override
	public String getPreRunDescription() 
	{
		return "MDCSCommand: AdminCenter infrastructure testing (" 
        			+ fRunnableTest.getDescription() 
        			+ ")";
	}

	/**
	 * Runs the actual test by delegating the run method to its corresponding RunnableTest 
     * object and, upon completion, returns the result to caller.
	 * 
	 * @return MDCSCommandResults predefined class that MDCS uses to display result
	 */	
	@Override
	public T run() 
	{
		// startTest reports timeouts and failures through failedToRun, which keeps any result
		// run() already set.
		fRunnableTest.startTest();
		
		// returns either: if (runnableTest.getResult() == null) the result of failedToRun 
		// if (runnableTest.getResult() != null) the result
		return fRunnableTest.getResult();
	}

	@Override
	public int maxTimeForRemoteTries()
	{
		return 10000;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.mathworks.toolbox.distcomp.control.MDCSCommand#timeBetweenTriesInMilliSeconds()
	 */
	@Override
	public int timeBetweenTriesInMilliSeconds() 
	{
		return 2000;
	}

	/**
	 * Runs the test locally or sends this TestCommandAdaptor to its remote host and waits for a
	 * result. The result is passed to the given observer and returned.
	 */
	public Result call(final TestCompletionObserver<T> test) 
	{
		T result;
		try 
        {                        
            if(fRunLocal)
            {
                // this executes on same machine as originating base test but in different  
                // process than admincenter application.
                result = run();
            }
            else
            {
            	// run test on remote machine.
            	result = sendTest(fRemoteHostname,fRemotePort);
            }
		} 
		catch (Exception e) 
		{
            // Any exception, including a send failure, becomes a failure result with the original
            // as cause, and the observer is still notified.
            String description = "Test execution on " + fRemoteHostname + ":" + fRemotePort + " failed.";
			result = failedToRun(new TestFailureException(description,e));
		} 
	    
		// Every path calls the observer with the same result that is returned.
		test.onTestComplete(result);
		return result;
	}
	
	/**
	 * Sends the implicit TestCommandAdaptor
	 * @return The result of the test that TestCommandAdaptor contains.
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private T sendTest(String remotehostname, Integer remoteport) throws Exception
	{
		// T erases to Result, so a reply that is not a Result throws ClassCastException here. call
		// then catches it as a failure.
		return (T)CommandSender.sendAndRunCommand(this,remotehostname,remoteport.intValue());
	}
	
	/**
	 * If the RunnableTest already holds a result, that result is returned instead of this failure.
	 */
	private T failedToRun(final Exception exception)
	{
		// The test did not run, so record the failure on the RunnableTest directly.
        fRunnableTest.failedToRun(exception);
		
		return fRunnableTest.getResult();
	}	
}
