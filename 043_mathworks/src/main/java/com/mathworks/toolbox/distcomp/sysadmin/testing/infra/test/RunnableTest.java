package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.TestCleanupManager;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.internal.CommandSet;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.LockingException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.TestFailureException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.io.Serializable;

/**
 * An abstract class to define a common interface for infrastructure tests. A
 * basic RunnableTest, with the hostname to be tested, is used by the Test to
 * send out the actual remote commands and execute them at their destination.
 * <p>
 * Each new infrastructure test has to implement:
 * <ul>
 *   <li>
 *     A runnable test class that inherits from this class, and
 *   <li>
 *     A result class that inherits from the Result class,
 *   <li>
 *     A test class that inherits from the Test class.
 * </ul>
 */
abstract class RunnableTest<TResult extends Result> implements Serializable {
	
    /**
     * One second. It applies unless setTimeout is called, and Test.sendAndRun calls setTimeout
     * only when a runnable timeout was configured.
     */
    public static final long DEFAULT_TIMEOUT = 1000;  // timeout in milliseconds
    
    /**
     * The whole object is serialised and sent to the executing node, so every non-transient field
     * must be serialisable.
     */
    private CommandSet fCommandSet = null;
    private String fDescription = null;
    private RunIdentifier fRunID = null;
    /**
     * Null means there is no result yet. failedToRun relies on this to avoid replacing a result
     * produced by the run itself.
     */
    private TResult fResult = null;
    private TestCategory fTestCategory = null;
    private long fTimeout = DEFAULT_TIMEOUT; // the maximum time this runnable test is allowed to run for
    
    public RunnableTest() {
        // nothing to be done
    }
    
    /**
     * Get the run identifier used when running this test.
     * 
     * @return the run ID used to run this test
     */
    protected RunIdentifier getRunID() {
        return fRunID;
    }
    
    /**
     * Set the run identifier to be used when running this test
     * 
     * @param runID the run ID for this test to run with
     */
    void setRunID(final RunIdentifier runID) {
        fRunID = runID;
    }
    
    protected abstract TResult createResult();

    /**
     * Must be used by classes derived from the RunnableTest class to fill their
     * results.
     */
    protected abstract void run();

    /**
     * Must be called by any class that for reasons outside of control of
     * the RunnableTest failed to run (e.g. RemoteCommand has thrown an
     * error).
     * @param exception the exception to be set in the result.
     */
    public final void failedToRun(final Exception exception) {
        // createResult supplies the subclass's result type, so a failure has the same type as a
        // normal result.
        final TResult failure = createResult();
        failure.setFailure(exception);
        // The class lock, not this object's: a subclass's synchronized run() must not hold off the
        // timeout.
        synchronized (RunnableTest.class) {
            // do not overwrite a result that has arrived from the run itself.
            if (fResult == null) {
                fResult = failure;
            }
        }
    }
    
    /**
     * Validates the run ID and runs the test in a separate thread, waiting at
     * most the timeout. If the wait is interrupted, the timeout expires or the
     * test throws, a failure result is set.
     * 
     * @see #run()
     */
    public final void startTest() {
        try {
            // This check comes before anything runs. If the cleanup manager rejects the run ID,
            // the test records a failure result and the test body never starts.
            TestCleanupManager.instance().validateRunID(fRunID);
        } catch (LockingException lx) {
            failedToRun(lx);
            return;
        }

        // A one-element array lets the anonymous worker hand a Throwable back, because it can only
        // capture effectively final locals.
        final Throwable[] temp = new Throwable[1];
        
        // The body runs in a separate thread so the caller can stop waiting after the timeout.
        // run() itself is expected to set the result.
        Thread perh = new Thread(new Runnable() {
            public void run() {
                try {
                    RunnableTest.this.run();
                } catch (Throwable x) {
                    temp[0] = x;
                }
            }
        });
        perh.start();
        
        try {
            // Per Thread.join, a timeout of 0 waits without limit, and setTimeout's assertion
            // permits 0.
            perh.join( getTimeout() );
        } catch (InterruptedException x) {
            // After an interrupt, the isAlive check below still runs. Only the first failure is
            // kept, because failedToRun never overwrites a result.
            final String msg = getDescription() + " has been interrupted.";
            failedToRun( new TestFailureException( msg ) );
        }
        
        // interrupt only requests a stop; the worker may keep running after this method returns.
        if( perh.isAlive() ) {
            perh.interrupt();
            final String msg = "Timeout occurred while waiting for " + getDescription() +
                " to finish.";
            failedToRun( new TestFailureException( msg ) );
        } else {
            // A throwable becomes a failure only if run() had not already set a result.
            Throwable x = temp[0];
            if( x != null ) {
                failedToRun( new TestFailureException( "Runnable test did not finish properly.", x ) );
            }
        }
    }
    
    /**
     * Returns a String representing a description of what this test does.
     * 
     * @return the description for this test
     */
    public String getDescription() {
        return fDescription;
    }
    
    /**
     * Sets the description.
     * 
     * @param description the description of this test
     */
    public void setDescription(final String description) {
    	
    	// to keep invalid descriptions out
    	assert description != null : "attempt to setDescription to null";
    	
        fDescription = description;
    }
    
    /**
     * Return the CommandSet to be used for executing commands on the platform(s)
     * associated with this test run.
     */
    public CommandSet getCommandSet() {
        return fCommandSet;
    }
    
    /**
     * Set the command set to be used when running this test.
     * 
     * @param commandSet the CommandSet for this test
     */
    public void setCommandSet( final CommandSet commandSet ) {
        fCommandSet = commandSet;
    }
    
    /**
     * Return the test category.
     */
    public TestCategory getTestCategory() {
        return fTestCategory;
    }
    
    /**
     * Sets the test category
     * 
     * @param testCategory the category for the test
     */
    public void setTestCategory( final TestCategory testCategory ) {
    	
    	// to keep invalid categories out
    	assert testCategory != null : "attempt to setTestCategory to null"; 
    	
        fTestCategory = testCategory;
    }
    
    /**
     * Return a string representation of this test
     */
    public String toString() {
        return getDescription() + " (" + getTestCategory() + ")";
    }
    
    /**
     * Get the TResult, strongly typed object containing the result
     * @return TResult Result of the test, could be null if the test
     * has not finished yet, or an object that did not complete 
     * normally (e.g. max. run time exceeded).
     */
    public TResult  getResult() {
        synchronized (RunnableTest.class) {
            return fResult;
        }
    }
    
    /**
     * Set the TResult, strongly typed object containing the result
     * @param result Result of the test, cannot be null, as that
     * is used to signal that the test has not finished.
     */
    protected void setResult(final TResult result) {
    	
    	// 'null' has a very special meaning, so no result 
    	assert result != null : "attempt to setResult to null"; 
    	
        synchronized (RunnableTest.class) {
            fResult = result;
        }
    }
    
    /**
     * Get the timeout of this runnable test.
     * 
     * @return the timeout for this test, in milliseconds
     */
    private long getTimeout() {
        return fTimeout;
    }
    
    /**
     * Set the timeout of this runnable test.
     * 
     * @param timeout the timeout value, in milliseconds
     */
    protected void setTimeout( final long timeout ) {
        assert timeout >= 0 : "Timeout was set to invalid value " + timeout;
        fTimeout = timeout;
    }
    
    /**
     * Logs a message.
     * 
     * @param message The string to log
     */
    protected void log(final String message) {
        // Messages are prefixed with the description, which stays null until setDescription is
        // called.
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, getDescription() + ": " + message );
    }
    
    /**
     * Logs a warning message.
     * 
     * @param message The string to log
     * @param x Exception to be taken into account.
     */
    protected void warn(final String message, final Exception x) {
        PackageInfo.LOGGER.log(DistcompLevel.ONE, getDescription() + ": " + message + " (" + x.toString() + ")" );
    }
}
