package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Dependency;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.DependencyList;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.NotResolvedException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnresolvableDependencyException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestingCallback;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.Date;
import java.util.concurrent.Future;
import java.util.logging.Level;

//
//	Test is a virtual superclass for all tests that the AdminCenter accepts.
//
public abstract class Test<TResult extends Result> 
implements TestCompletionObserver<TResult> 
{
	/**
	 * The list of dependencies this Test has with other tests. 
	 */
	private DependencyList fDependencyList = null;
	
	/**
	 * Runs associated with this test are labeled with this runID
	 */
	private RunIdentifier fRunID = null;
	
	/**
	 * The TestInfo object is used for the GUI.
	 */
	private TestInfo fTestInfo = null;
	
	/**
	 * The line of communication with the GUI.
	 */
	private TestingCallback fTestingCallback = null;
	
	/**
	 * The Future associated with this test.
	 */
	private Future fFuture = null;
	
	/**
	 * The timeout (in milliseconds) that the test is allowed to run before it is killed. 
	 */
	private Integer fRunnableTimeout = null;
	
	/**
	 * The constructor calls create, which calls the abstract getDescription before subclass fields
	 * are initialized. Overrides must not depend on instance fields.
	 */
	public Test(Node executingNode, Node receivingNode, TestCategory testCategory)
	{
		assert executingNode != null : "attempt to set a null node";
		assert receivingNode != null : "attempt to set a null node";
		assert testCategory  != null : "attempt to set a null category";
		
		create
		(
				executingNode,
				receivingNode,
				testCategory
		);
        
        // Only tests built here start pending, so only they are run by sendAndRun.
        fTestInfo.setPending();
	}

	public Test()
	{
		// Null nodes and category, so node-based methods such as getExecutingHostname or
		// isLoopbackTest cannot be used on this instance.
		create(null,null,null);
		
		// Finished with a SuccessResult from the start, so sendAndRun and skip leave it alone.
		fTestInfo.setResult(new SuccessResult());
		fTestInfo.setFinished();
		
	}
	
	public abstract String getDescription();
	public abstract RunnableTest<TResult> createRunnableTest() throws UnsetAttributeException;
	
	public String getExecutingHostname()
	{
		return fTestInfo.getExecutingNode().getHostname();
	}
	
	/**
	 * @return The Future associated with this test
	 */
	public Future getFuture()
	{
		return fFuture;
	}
	
	/**
	 * @param future The Future associated with this test
	 */
	public void setFuture(Future future)
	{
		fFuture = future;
	}
	
	/**
	 * @param newRunID The new runID for this test
	 */
	public void setRunID(RunIdentifier newRunID)
	{
		fRunID = newRunID;
	}
	
	/**
	 * The timeout (in milliseconds) that the RunnableTest is allowed to run before it is killed
	 * from a separate thread. 	
	 */
	public Integer getRunnableTimeout()
	{
		return fRunnableTimeout;
	}

	/**
	 * The timeout (in milliseconds) that the RunnableTest is allowed to run before it is killed
	 * from a separate thread. Change this only if you're sure that your RunnableTest won't just finish
	 * within the default timeout.
	 */
	public void setRunnableTimeout(Integer timeout)
	{
		this.fRunnableTimeout = timeout;
	}
	
	public TestCategory getTestCategory()
	{
		return fTestInfo.getTestCategory();
	}

	/**
	 * Returns the Test's TestInfo object such that tests can set their error messages appropriately
	 * (and call the TestingCallback using the TestInfo handed over as a parameter)
	 * @return
	 */
	protected TestInfo getTestInfo()
	{
		return fTestInfo;
	}

	/**
	 * Initializes the Test to possess a TestingCallback object such that it can inform the GUI
	 * @param callback
	 */
	public void setTestingCallback (TestingCallback callback)
	{
		fTestingCallback = callback;
	}

	public boolean isLoopbackTest()
	{
		// Plain equals, so hostnames that differ only in case do not count as loopback.
		return fTestInfo.getExecutingNode().getHostname().equals(fTestInfo.getReceivingNode().getHostname());
	}
	
	public boolean isSuccessful()
	{
		Result result = fTestInfo.getResult();
		// No result yet, because the test is pending or running, counts as unsuccessful.
		return result==null ? false : result.isSuccessful();
	}

	public boolean isPending()
	{
		return fTestInfo.isPending();
	}
	
	public boolean isRunning()
	{
		return fTestInfo.isRunning();
	}

	public boolean isFinished()
	{
		return fTestInfo.isFinished();
	}
	
	/**
	 * 	Adds a dependency for the current test.
	 */
	public void addDependency(Dependency dependency)
	{
		// A test must not depend on itself.
		if (dependency.getSource() == this) throw new UnresolvableDependencyException(
		"Recursive dependency found. How do you imagine this should work, hm?");
		// Only a direct self-dependency is rejected above; longer cycles are not checked here.
		fDependencyList.addDependency(dependency);
	}

	/**
	 * Returns true if all dependencies of this test are resolved and thus can be used to 
	 * populate this Test. The populated Test can then be sent over and run.
	 * 
	 * @return 
	 */
	public boolean isReadyToRun()
	{

		// Order matters: dependencies must be resolved before their values are copied in.
		// updateTestWithDependencies fills the Consumer setters that createRunnableTest checks.
		if (!fDependencyList.allDependenciesResolved()) return false;

		// truth barrier: Something that is marked as successful needs to get all the data
		// it needs to run through updateTestWithDependencies.
		
		try 
		{
			fDependencyList.updateTestWithDependencies(this);
			log(DistcompLevel.FOUR,"updated " + this);
		}
		catch(NotResolvedException nr)
		{
			// The Test was consistent long enough to pass allDependenciesResolved, for it not to be 
			// by the time we call updateTestWithDependencies.
 
			String message = "updateTestWithDependencies caused an error " +
							 "because one of the tests did not produce " +
							 "correct output but still claims to have succeeded.";
			log(DistcompLevel.ONE,message + " Exception: " + nr);
			// Unchecked, so it reaches the caller. The test stays pending because nothing was
			// started.
			throw new UnresolvableDependencyException(message,nr);
		}
		
		return true;
	}
		
	/**
	 * Creates a new (empty) RunnableTest for execution on a remote machine and calls it
	 * @throws UnresolvableDependencyException If the Test has unsatisfiable dependencies
	 */
	public void sendAndRun() 
	{
		fTestInfo.setDescription(getDescription());
		
		// Not pending means already skipped or finished, for example through skip or the
		// no-argument constructor. Running again would overwrite that result.
		if (!isPending())
		{
			log(DistcompLevel.FOUR,"marked as finished (thus skipping it): " + this);
			return;
		}
				
		// Try to create the RunnableTest.
		RunnableTest<TResult> runnableTest = null;
		try
		{
			runnableTest = createRunnableTest();
		}
		catch(UnsetAttributeException e)
		{
			String message = "createRunnableTest caused an error " +
			 				 "because a test had invalid (probably null) " +
			 				 "input attributes although all dependencies seem to be resolved.";
            log(DistcompLevel.ONE,message + " Exception: " + e);
            // Thrown before initializeTest, so the test is never marked running and the GUI gets
            // no result.
            throw new UnresolvableDependencyException(message, e);
        }
        
        runnableTest.setDescription( getDescription() );
        runnableTest.setRunID(fRunID);
        
        TestCategory testCategory=fTestInfo.getTestCategory();
        runnableTest.setTestCategory(testCategory);

        // Null keeps the RunnableTest's own default, for example ten seconds for
        // ResolveIPToHostname. The int is widened to long.
        if (this.getRunnableTimeout()!=null)
        {
        	runnableTest.setTimeout(this.getRunnableTimeout().intValue());
        }
        
        // this is the command set of the executing node.
        runnableTest.setCommandSet( fTestInfo.getExecutingNode().getCommandSet ());
        
		TestCommandAdaptor<TResult> runnableTestCommand = new TestCommandAdaptor<TResult>(
				fTestInfo.getExecutingNode(), 
				runnableTest);
		
		log(DistcompLevel.FOUR,"starting " + this);
		
		// Running is marked first. call blocks until the test ends and catches its Exceptions, so
		// finalizeTest receives a result.
		initializeTest();
        Result result = runnableTestCommand.call(this);
		finalizeTest(result);
	}

	/**
	 * Marks this Test to be skipped with a particular reason, and passes this update to the GUI
	 * @param reason The reason for skipping the Test entirely
	 */
	public void skip(final String reason) 
	{
		// Any existing result, including SUCCESS, makes skip a no-op, so a finished test is never
		// overwritten.
		if (fTestInfo.getResult() != null)
		{
			return;
		}
				
		log(DistcompLevel.FOUR,"skipping (reason: " + reason + ") " + this);
		
		initializeTest();
		finalizeTest(new SkippedResult(reason));
	}

	/**
	 * Shared initialization for the constructors
	 * @param executingNode
	 * @param receivingNode
	 * @param testCategory
	 */
	private void create(
			Node executingNode, 
			Node receivingNode, 
			TestCategory testCategory)
	{
		fDependencyList = new DependencyList();
		fTestInfo = new TestInfo(executingNode,receivingNode,testCategory);
        // This is the call that reaches the subclass's getDescription during construction.
        fTestInfo.setDescription(getDescription());
	}
	
	/**
	 * Marks a Test as running and records its start time
	 */
	private void initializeTest()
	{
		fTestInfo.setRunning();
		fTestInfo.setStartTime(new Date());
	}

	/**
	 * 
	 * @param result The result to finalize
	 */
	private void finalizeTest(Result result) 
	{
		// The callback must be set before sendAndRun or skip. With assertions off, a null callback
		// throws NullPointerException, which the catch below logs.
		assert fTestingCallback != null : "the testing callback function has not been set.";
		
		fTestInfo.setResult(result);
		fTestInfo.setStopTime(new Date());
		fTestInfo.setFinished();

		try
		{
			log(DistcompLevel.TWO,"GUI callback: " + fTestInfo.toString());
			fTestingCallback.consumeTestResult(fTestInfo);
		}
		catch (Throwable e)
		{
			log
			(
					DistcompLevel.ONE,
					"The GUI threw an error while consuming a test result: " + e
			);
			
			for (StackTraceElement element : e.getStackTrace())
			{
				log
				(
						DistcompLevel.ONE,
						element.toString()
				);
			}
		}
	}

	/**
	 * Returned, not thrown, so setters can write "throw getIllegalArgumentException(...)". The
	 * message becomes the cause.
	 */
	protected IllegalArgumentException getIllegalArgumentException(Test callingTest, String message)
	{
		String textMsg = "Illegal input argument in a " + callingTest.getClass().getName() + ".set() method";
		Exception except = new Exception(message);
		return new IllegalArgumentException(textMsg,except);
	}
	
	protected void log(Level level, String argMsg)
	{
		PackageInfo.LOGGER.log
		(
				level,
				"Test: " + argMsg
		);	
	}
	
	@Override
	public String toString()
	{
		return fTestInfo.toString();
	}

}
