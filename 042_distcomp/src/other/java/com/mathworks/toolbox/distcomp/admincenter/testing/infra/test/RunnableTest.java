package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.TimeOutConstants;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.TestCleanupManager;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.internal.CommandSet;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.LockingException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.TestFailureException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.io.Serializable;

/**
 * A runnable test that generates a generic {@link Result}.
 * 
 * @param <TResult>
 *            the type of {@link Result} to be generated
 */
abstract class RunnableTest<TResult extends Result> implements Serializable {

    /** The set of commands to execute */
    private CommandSet fCommandSet = null;

    /** A description of the RunnableTest */
    private String fDescription = null;

    /**
     * Compared against TestCleanupManager at the start of startTest(); setRunID must be called
     * first or the run is validated with null.
     */
    private RunIdentifier fRunID = null;

    /**
     * The result of running the test, which is to be provided by a subclass. By default, this is <code>null</code>.
     */
    private TResult fResult = null;

    /** The category for the test */
    private TestCategory fTestCategory = null;

    /** The timeout (milliseconds) for the test to complete */
    private long fTimeout;

    /**
     * Creates a new instance of a RunnableTest with a default timeout.
     */
    public RunnableTest() {
        // A timeout of 0 would make startTest() wait with no limit, because Thread.join(0) never
        // times out.
        this(TimeOutConstants.RUNNABLE_TEST_TIMEOUT_MILLIS);
    }

    /**
     * Creates a new instance of a RunnableTest.
     * 
     * @param timeoutMillis
     *            The timeout value in milliseconds
     */
    public RunnableTest(final long timeoutMillis) {
        // Goes through the setter so the non-negative assertion also covers constructor input.
        setTimeout(timeoutMillis);
    }

    protected RunIdentifier getRunID() {
        return fRunID;
    }

    /**
     * Package-private: only code in this package can bind a test to a run before startTest().
     */
    void setRunID(final RunIdentifier runID) {
        fRunID = runID;
    }

    /**
     * Creates the appropriate <code>TResult</code> that corresponds with the <code>RunnableTest</code>.
     * 
     * @return the created {@link Result}
     */
    protected abstract TResult createResult();

    /**
     * Runs the <code>RunnableTest</code>.
     */
    protected abstract void run();

    /**
     * Indicates that this test could not be run. Does nothing if a result has already been set.
     * 
     * @param reason
     *            may be <code>null</code>
     */
    public final void failedToRun(final Exception reason) {
        final TResult tr = createResult();

        tr.setFailure(reason);

        /*
         * Defend against overwriting the result. The class lock, not this object's, so that a
         * subclass's synchronized run() cannot hold off the timeout.
         */
        synchronized (RunnableTest.class) {
            // The first result wins. A result set by run(), or by an earlier failure, is never
            // replaced here.
            if (fResult == null) {
                fResult = tr;
            }
        }
    }

    /**
     * This is called to start this <code>RunnableTest</code>. It will have no result until it has finished. However, if
     * this test times out, a failed result will be generated.
     * <p>
     * Prior to calling this method, you must set the run ID so that the run can be validated.
     */
    public final void startTest() {
        log("Calling startTest for " + getDescription());

        /*
         * Validate that our run is still valid.
         */
        try {
            // A stale run ID fails the test without ever starting the worker thread.
            TestCleanupManager.instance().validateRunID(fRunID);
        }
        catch (LockingException e) {
            failedToRun(e);
            return;
        }

        /*
         * Set up the possibility of a concurrency-dependent exception being thrown.
         */
        final Throwable[] exceptions = new Throwable[1];
        // A one-element array, because the anonymous Runnable can only capture final locals. It
        // carries any Throwable from the worker back to this thread.
        final Thread runnableTestThread = new Thread(new Runnable() {
            public void run() {
                try {
                    RunnableTest.this.run();
                }
                catch (Throwable t) {
                    // Catches Errors too, so nothing escapes the worker thread. The throwable is
                    // kept only for the log.
                    exceptions[0] = t;
                }
            }
        });
        runnableTestThread.start();

        /*
         * Wait for the thread to finish or time out.
         */
        try {
            // Blocks this thread for at most getTimeout() ms; with 0 it waits until run() returns.
            runnableTestThread.join(getTimeout());
        }
        catch (InterruptedException e) {
            // Execution falls through to the isAlive check. Any later failedToRun call there is a
            // no-op because a result is now set.
            final String msg = getDescription() + " has been interrupted.";
            failedToRun(new TestFailureException(msg));
        }

        /*
         * We didn't complete normally if we get here and the thread is still alive, it must be timed out. Interrupt it.
         */
        if (runnableTestThread.isAlive()) {
            log("Calling interrupt for " + getDescription() + "because we have timed out (" + getTimeout()
                + " milliseconds)");
            // Interrupt only requests a stop. run() may keep going after this method has returned.
            runnableTestThread.interrupt();
            final String gripe = "Timeout (" + getTimeout() + " milliseconds)" + " occurred while waiting for "
                + getDescription() + " to finish.";
            // If run() already set a result before the timeout, that result stays and this failure
            // is dropped.
            failedToRun(new TestFailureException(gripe));
            log("The test " + getDescription() + " did not finish properly due to " + gripe);

            /*
             * If an exception was thrown then mark the test as failed.
             */
        }
        else if (exceptions[0] != null) {
            // exceptions[0] is read only after isAlive() returned false, so the worker's write is
            // visible. The throwable is logged and kept as the failure's cause.
            failedToRun(new TestFailureException("Runnable test did not finish properly.", exceptions[0]));
            log("The test " + getDescription() + "did not finish properly due to " + exceptions[0]);

            /*
             * It ran normally and didn't throw an exception. It completed normally and the result will be generated as
             * part of the run() method.
             */
        }
        else {
            log("The test " + getDescription() + "finished properly.");
        }
    }

    /**
     * Null until setDescription is called. The log and toString then show "null".
     */
    public String getDescription() {
        return fDescription;
    }

    /**
     * Set a description for this <code>Test</code>.
     * 
     * @param description
     *            the description for the test, to be displayed in the GUI.
     */
    public void setDescription(final String description) {
        // Checked only when assertions are enabled.
        assert description != null : "attempt to setDescription to null";
        fDescription = description;
    }

    /**
     * Gets the {@link CommandSet} to be executed in this test. This may return <code>null</code>.
     * 
     * @return the set of commands to be executed.
     */
    public CommandSet getCommandSet() {
        return fCommandSet;
    }

    /**
     * Sets the {@link CommandSet} to be executed.
     * 
     * @param commandSet
     *            The {@link CommandSet} to execute.
     */
    public void setCommandSet(final CommandSet commandSet) {
        // Null is accepted; getCommandSet documents that it may return null.
        fCommandSet = commandSet;
    }

    public TestCategory getTestCategory() {
        return fTestCategory;
    }

    /**
     * Set the {@link TestCategory} for this test.
     * 
     * @param category
     *            the category.
     */
    public void setTestCategory(final TestCategory category) {
        /*
         * A null category is very wrong.
         */
        assert category != null : "attempt to setTestCategory to null";
        fTestCategory = category;
    }

    /**
     * Returns a description of the test.
     */
    @Override
    public String toString() {
        /*
         * Make a complete description of this Runnable test: the description followed by the category in parentheses.
         */
        return getDescription() + " (" + getTestCategory() + ")";
    }

    /**
     * Returns the result of running the <code>RunnableTest</code> or <code>null</code> if the
     * <code>RunnableTest</code> has not yet generated a result.
     * 
     * @return the result of running the <code>RunnableTest</code>
     */
    public TResult getResult() {
        // Null until run() calls setResult or failedToRun records a failure.
        synchronized (RunnableTest.class) {
            return fResult;
        }
    }

    /**
     * Sets the test result based on execution of this RunnableTest.
     * 
     * @param result
     *            the new result.
     */
    protected void setResult(final TResult result) {
        assert result != null : "attempt to setResult to null";
        // Unlike failedToRun, this overwrites an existing result.
        synchronized (RunnableTest.class) {
            fResult = result;
        }
    }

    /**
     * @return The timeout in milliseconds.
     */
    private long getTimeout() {
        return fTimeout;
    }

    /**
     * Sets the timeout value in milliseconds. This value will be checked when {@link #startTest()} is called, and this
     * {@link RunnableTest} will transition to an error state.
     * 
     * @param millis
     *            The timeout in milliseconds.
     */
    protected void setTimeout(final long millis) {
        assert millis >= 0 : "Timeout was set to invalid value " + millis;
        // 0 is allowed and means startTest() waits without a limit.
        fTimeout = millis;
    }

    /**
     * Writes the input message prefixed with <code>RunnableTest's</code> name.
     * 
     * @param message
     *            the message to write
     */
    protected void log(final String message) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, getDescription() + ": " + message);
    }

    /**
     * Write a warning to the log.
     * 
     * @param message
     *            The warning.
     * @param e
     *            An exception, whose string form is appended to the warning.
     */
    protected void warn(final String message, final Exception e) {
        // e must be non-null; toString() is called on it directly.
        PackageInfo.LOGGER.log(DistcompLevel.ONE, getDescription() + ": " + message + " (" + e.toString() + ")");
    }

}
