package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.TestCleanupManager;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.internal.CommandSet;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.LockingException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.TestFailureException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.io.Serializable;

//
//	RunnableTest gets sent over the network and performs actual test functionality 
//
//	Look at Test for the API that Test Objects offer, RunnableTest is just used to launch tests
//	on remote machines
//
abstract class RunnableTest<TResult extends Result> implements Serializable
{
	/**
	 * One second in milliseconds. Subclasses that need longer pass their own value.
	 */
	private static final long DEFAULT_TEST_TIMEOUT = 1000L;
	
    /**
     * Must return a fresh result of the concrete type; failedToRun relies on it.
     */
    protected abstract TResult createResult();
    /**
	 * The command set object that runs the java versions of the low-level tests.
	 */
	private CommandSet fCommandSet = null;
	
	/**
	 * Test description field, used for the GUI.
	 */
	private String fDescription = null;
	
	/**
	 * The runID that groups this RunnableTest with other RunnableTests.  
	 */
	private RunIdentifier fRunID = null;	
	
	/**
	 * Holds the Result of the test
	 */
	private TResult fResult = null;
	
	/**
	 * The TestCategory of this RunnableTest.
	 */
	private TestCategory fTestCategory = null;
	
	/**
	 * The time the Runnabletest has to finish its run() method.
	 * After this amount of time, a Timeout counts as the RunnableTest failing.
	 */
	private long fTimeout = 0L;
	
	/**
	 * Serializable: non-transient fields travel with the test, so their values must be
	 * serializable when it is sent.
	 */
	public RunnableTest()
	{
		this(DEFAULT_TEST_TIMEOUT);
	}

	public RunnableTest(final long timeout)
	{
		setTimeout(timeout);
	}
	
	protected RunIdentifier getRunID()
	{
		return fRunID;
	}

	void setRunID(RunIdentifier runID)
	{
		fRunID = runID;
	}

	/**
	 * The method signature for running.
     * The RunnableTest has to write successful results as ...
     * <code>
     * 		Specific_RunnableTest_Result result = new Specific_RunnableTest_Result();
     * 		result.setSuccess();
     * 		setResult(result);
     * </code>     
	 */	
	protected abstract void run();

	
	/**
	 * Will be called on local RunnableTests that couldn't run for some reason.
	 * If the Result exists anyway, return.
	 * Else, create a new Result and put the given exception inside.
	 * 
	 * @param exception
	 */
	public final void failedToRun(Exception exception)
	{
		Result argument = createResult();
		argument.setFailure(exception);
		// The first result wins. A result set by run() is kept even if a timeout or exception is
		// reported afterwards. The class lock, not this object's, so that a subclass's synchronized
		// run() cannot hold off the timeout.
		synchronized (RunnableTest.class)
		{
			if (fResult == null)
			{
				fResult = (TResult)argument;
			}
		}
	}
	
	/**
	 * Runs this runnable test. This is the method that is invoked after the RunnableTest has been sent 
	 * over the network and a RemoteCommand was called to execute it. Depending on the 
	 * AbstractRunnable test that is being run, this method could run forever so we use a Thread and
	 * a timeout to kill this RunnableTest if it runs too long.
	 */
	public final void startTest()
	{
		// Check if the RunId that this RunnableTest has been created for is actually still a valid
		// RunId.
		try
		{
			// A run ID that is no longer valid fails the test without starting a thread.
			TestCleanupManager.instance().validateRunID(fRunID);
		}
		catch(LockingException le)
		{
			failedToRun(le);
			return;
		}
		
		// We have to use Runnable because threads can't throw exceptions.
		final Throwable exceptions[] = new Throwable[1];
		Thread t = new Thread(new Runnable() 
			{
				public void run() 
				{
					try
					{
						RunnableTest.this.run();
					}
					catch(Throwable th)
					{
						exceptions[0] = th;
					}
				}
			}
		);
		
		t.start();
		
		try
		{
			// Thread.join(0) waits with no limit, so a timeout of 0 disables the timeout.
			t.join(getTimeout());
		}
		catch (InterruptedException e)
		{
			// Execution continues to the isAlive check. If that also fails, its message is dropped
			// because a result now exists.
			String description = getDescription() + " has been interrupted.";
			failedToRun(new TestFailureException(description));
		}
		
		if (t.isAlive())
		{
			// interrupt only asks the thread to stop. It may keep running, and may call setResult,
			// after startTest returns.
			t.interrupt();
			
			String description = "Timeout occurred while waiting for " +
			    				 getDescription() + " to finish.";
			
			failedToRun(new TestFailureException(description));
		}
		else
		{
			// The thrown exception is kept as the cause. If run() set a result before throwing, that
			// result is kept.
			if(exceptions[0] != null)
			{
				failedToRun(new TestFailureException("Runnable test did not finish properly.", exceptions[0]));
			}
		}
	}
	
	/**
	 * Gets the description of the test to run. The value returned from this method is used to provide
	 * identifying text for the test in the GUI.
	 * 
	 * @return description
	 */
	public String getDescription()
	{
		return fDescription;
	}
	
	/**
	 * Sets the description of the test.
	 * 
	 * @param description The description
	 */
	public void setDescription(String description)
	{
		// Assertions run only when enabled with -ea; otherwise null is stored.
		assert description != null : "attempt to setDescription to null";
		fDescription = description;
	}
	
	/**
	 * Sets the command set used to run the test.
	 * @param commandSet
	 */
	public void setCommandSet(CommandSet commandSet)
	{
		fCommandSet = commandSet;
	}
	
	/**
	 * Gets the command set used to run the test.
	 * 
	 * @return
	 */
	public CommandSet getCommandSet()
	{
		return fCommandSet;
	}
	
	/**
	 * Obtains the categorization tag for this test
	 * 
	 * @return
	 */
	public TestCategory getTestCategory()
	{
		return fTestCategory;
	}
	
	/**
	 * Assigns a test category tag to a test. This information is needed in the results page for
	 * grouping tests. This tag is set by the Test that creates it.
	 * 
	 * @param category The nonnull category of the parent test
	 */
	public void setTestCategory(TestCategory category)
	{
		assert category != null : "attempt to setTestCategory to null";
		fTestCategory = category;
	}
	
	/**
	 * The testcategory and this actual test.
	 */
	@Override
	public String toString()
	{
		return getDescription() + " (" + getTestCategory() + ")";
	}
	
	/**
	 * Returns the result of this runnable test.
	 * 
	 * @return Result The result of the test
	 */
	public TResult getResult()
	{
		synchronized (RunnableTest.class)
		{
			return fResult;
		}
	}
	
	/**
	 * Assigns the given Result to this runnable test.
	 * 
	 * @param result
	 */
	protected void setResult(TResult result)
	{
		assert result != null : "attempt to setResult to null";
		synchronized (RunnableTest.class)
		{
			fResult = result;
		}
	}
	
	/**
     * Determines how long the RunnableTest is allowed to run before
     * it is killed by a separate thread. Make sure that this Timeout 
     * is bigger than all of the timeouts of the commands that this
     * test possibly uses.
	 */
	private long getTimeout() 
	{
		return fTimeout;
	}

	/**
     * Determines how long the RunnableTest is allowed to run before
     * it is killed by a separate thread. Make sure that this Timeout 
     * is bigger than all of the timeouts of the commands that this
     * test possibly uses.
	 */	
	protected void setTimeout(long timeout) 
	{
		// Zero is allowed and means no limit, through join(0).
		assert (timeout >= 0) : "Timeout was set to invalid value " + timeout;
		this.fTimeout = timeout;
	}

	protected void log(String argMsg)
	{
		PackageInfo.LOGGER.log
		(
				DistcompLevel.FOUR,
				getDescription() + ": " + argMsg
		);	
	}
	
	protected void warn(String message, Exception exception)
	{
		PackageInfo.LOGGER.log
		(
				DistcompLevel.ONE,
				getDescription() + ": " + message + " (" + exception.toString() + ")"
		);	
	}

}
