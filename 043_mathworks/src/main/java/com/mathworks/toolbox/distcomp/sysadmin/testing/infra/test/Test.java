package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.Dependency;
import com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency.DependencyList;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.NotResolvedException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnresolvableDependencyException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnsetAttributeException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestingCallback;

import java.util.Date;
import java.util.concurrent.Future;
import java.util.logging.Level;

/**
 * Abstract Test class, used to define a common interface for all infrastructure
 * tests. Each test must implement at least the methods defined in this class.
 * Additionally, it may implement various attribute consumers defined in the
 * Dependency class.
 */
public abstract class Test<TResult extends Result> implements TestCompletionObserver<TResult> {

    /**
     * Created in create() for every test, so it is never null after construction.
     */
    private DependencyList fDependencyList = null;
    private RunIdentifier fRunID = null;
    private TestInfo fTestInfo = null;
    private TestingCallback fTestingCallback = null;
    /**
     * Stored for callers; nothing in this class reads it.
     */
    private Future fFuture = null;
    /**
     * Null means the RunnableTest default timeout applies.
     */
    private Integer fRunnableTimeout = null;
    
    public Test(final Node executingNode, final Node receivingNode, 
            final TestCategory testCategory) {
    	// not allowed to set node infrastructure to null 
    	assert executingNode != null : "attempt to set a null node";
    	assert receivingNode != null : "attempt to set a null node";
    	assert testCategory != null : "attempt to set a null category"; 
    	
        // create calls the abstract getDescription before subclass field initialisers have run, so
        // overrides must not depend on subclass fields.
        create(executingNode, receivingNode, testCategory);
        // Only pending tests run; sendAndRun returns early for any other state.
        fTestInfo.setPending(); // the test should still run.
    }
    
    public Test() {
        // this is a dummy test for the vertices our dependency graph (must
        // be a single) must use. These vertices are marked as finished, so
        // that the testingCallback is not called.
        create(null, null, null);
        // This dummy has null nodes, so getExecutingHostname and isLoopbackTest would fail on it.
        // Its preset result makes skip return early, and because it is not pending, sendAndRun
        // returns early too.
        fTestInfo.setResult(new SuccessResult());
        fTestInfo.setFinished();
    }
    
    public abstract String getDescription();
    
    public abstract RunnableTest<TResult> createRunnableTest() throws UnsetAttributeException;
    
    
    /** A Convenience method returning executing machine's hostname. */
    public String getExecutingHostname() {
        return fTestInfo.getExecutingNode().getHostname();
    }
    
    public Future getFuture() {
        return fFuture;
    }
    
    public void setFuture(Future future) {
        fFuture = future;
    }
    
    public void setRunID(final RunIdentifier runID) {
        fRunID = runID;
    }
    
    public Integer getRunnableTimeout() {
        return fRunnableTimeout;
    }
    
    // optionally, a specific time-out for the runnable test. If not 
    // set, the timeout of the RunnableTest base class is valid.
    public void setRunnableTimeout(final Integer timeout) {
        fRunnableTimeout = timeout;
    }
    
    public TestCategory getTestCategory() {
        return fTestInfo.getTestCategory();
    }
    
    protected TestInfo getTestInfo() {
        return fTestInfo;
    }

    /**
     * Set testing callback to be called when the result is in.
     * 
     * @param testingCallback the thing to call when the result is in
     */
    public void setTestingCallback(final TestingCallback testingCallback) {
        fTestingCallback = testingCallback;
    }
    
    /** @return iff the executing and receiving nodes have the same hostname. */
    public boolean isLoopbackTest() {
        // Hostnames are compared as exact, case-sensitive strings.
        return fTestInfo.getExecutingNode().getHostname().equals(fTestInfo.getReceivingNode().getHostname());
    }
    
    /**
     * Returns the status of the embedded result object's status. If the Test
     * has not been run yet (incomplete or skipped), it returns false.
     */
    public boolean isSuccessful() {
        Result result = fTestInfo.getResult();
        return (result == null) ? false : result.isSuccessful();
    }

    /**
     * Returns true if the Test has been created, but not started.
     * 
     * @see TestInfo#isPending()
     */
    public boolean isPending() {
        return fTestInfo.isPending();
    }
    
    /**
     * Returns true if the Test has been started, but not yet finished.
     * 
     * @see TestInfo#isRunning()
     */
    public boolean isRunning() {
        return fTestInfo.isRunning();
    }

    /**
     * Returns true if the Test has finished.
     * 
     * @see TestInfo#isFinished()
     */
    public boolean isFinished() {
        return fTestInfo.isFinished();
    }

    /**
     * Adds a new Dependency to the list of Dependencies. If the dependency's
     * source is this test, a {@link UnresolvableDependencyException} is thrown.
     * 
     * @param dependency {@link Dependency} to be added to the dependency list
     */
    public void addDependency(final Dependency dependency) {
        // currently, only self-dependencies are detected. This does not cover
        // all possible recursive dependencies, but at least hauls out the most
        // obvious problems.
        if (dependency.getSource() == this) {
            final String message = "Recursive dependency found. How do you imagine "
                + "this should work, hm?";
            throw new UnresolvableDependencyException(message);
        }
        
        fDependencyList.addDependency(dependency);
    }
    
    /**
     * Checks if all the dependencies included in the dependencyList are ready
     * or not. If so, true is returned and the dependencies are used as input
     * arguments of the embedded runnableTest.
     */
    public boolean isReadyToRun() {
        // Dependencies are pushed into this test only once all are resolved. A resolved dependency
        // without usable output raises UnresolvableDependencyException instead of returning false.
        if (!fDependencyList.allDependenciesResolved()) {
            return false;
        }
        try {
            fDependencyList.updateTestWithDependencies(this);
            log(DistcompLevel.FOUR, "updated " + this);
            return true;
        } catch (NotResolvedException x) {
            final String message = "updateTestWithDependencies caused an error "
                + "because one of the tests did not produce correct output but "
                + "still claims to have succeeded.";
            log(DistcompLevel.ONE, message + " Exception: " + x);
            throw new UnresolvableDependencyException(message, x);
        }
    }

    public void sendAndRun() {
        // The description is recorded first, so even a test that is not started carries its name.
        fTestInfo.setDescription(getDescription());
        
        if (!isPending()) {
            log(DistcompLevel.FOUR,  "marked as finished (thus skipping it): " + this);
            return;
        }
        
        RunnableTest runnableTest = null;
        try {
            // A null input at this point, after dependencies claimed to be resolved, is escalated
            // as an exception rather than reported as a failed result.
            runnableTest = createRunnableTest();
        } catch (UnsetAttributeException x) {
            final String message = "createRunnableTest caused an error because a test "
                + "had invalid (probably null) input attributes although all dependencies "
                + "seem to be resolved.";
            log(DistcompLevel.ONE, message + " Exception: " + x);
            throw new UnresolvableDependencyException(message, x);
        }

        // All settings must be applied before call(), which may serialise this runnable test and
        // send it to a remote node.
        runnableTest.setDescription(getDescription());
        runnableTest.setRunID(fRunID);
        runnableTest.setTestCategory(fTestInfo.getTestCategory());
        if (getRunnableTimeout() != null) {
            // setTimeout takes milliseconds; the Integer is unboxed and widened to long.
            runnableTest.setTimeout(getRunnableTimeout().intValue());
        }
        runnableTest.setCommandSet(fTestInfo.getExecutingNode().getCommandSet());

        TestCommandAdaptor<TResult> commandAdaptor =
            new TestCommandAdaptor<TResult>(fTestInfo.getExecutingNode(), runnableTest);
        log(DistcompLevel.FOUR, "starting " + this);
        // The running state and start time are set just before the blocking call, so the recorded
        // duration covers the whole run, including any remote round trip.
        initializeTest();
        // call blocks until there is a result or failure and notifies onTestComplete; only then
        // does finalizeTest report to the callback.
        finalizeTest(commandAdaptor.call(this));
    }

    /**
     * Marks the test as not having the chance to arrive to startTest() (e.g.
     * because a dependency has failed before or because a user requested it).
     * Does nothing if the test already has a result (e.g. skipped before, or
     * a dummy test for the dependency graph root).
     * 
     * @param reason
     *            the reason why the test has no result, to be shown later in
     *            the GUI.
     */
    public void skip(final String reason) {
        // do not skip tests that have run
        if (fTestInfo.getResult() != null) {
            // A test that already has a result, including the dummy root, is never skipped or
            // reported twice.
            return;
        }

        log(DistcompLevel.FOUR, "skipping (reason: " + reason + ") " + this);
        // Skipped tests still pass through running and finished, so the callback sees start and
        // stop times.
        initializeTest();
        finalizeTest(new SkippedResult(reason));
    }
    
    /**
     * Shared constructor code: sets up the dependency list and the test info.
     * 
     * @param executingNode The {@link Node} whose OS will run the code.
     * @param receivingNode The {@link Node} whose OS or services will be tested.
     * @param testCategory The category of this test.
     */
    private void create(final Node executingNode, final Node receivingNode,
            final TestCategory testCategory) {
        fDependencyList = new DependencyList();
        fTestInfo = new TestInfo(executingNode, receivingNode, testCategory);
        fTestInfo.setDescription(getDescription());
    }
    
    /** Marks this Test as running. */
    private void initializeTest() {
        fTestInfo.setRunning();
        fTestInfo.setStartTime(new Date());
    }

    /** Marks this Test as finished and connects to the test result callback. */
    private void finalizeTest(final Result result) {
        // verify that the testing callback does indeed exist. 
        assert fTestingCallback != null : "the testing callback function has not been set.";
        
        // log the details
        fTestInfo.setResult(result);
        // The result and finished state are stored before the callback runs, so it receives a
        // complete TestInfo.
        fTestInfo.setStopTime(new Date());
        fTestInfo.setFinished();
        try {
            log(DistcompLevel.TWO, "GUI callback: " + fTestInfo.toString());
            // Exceptions from the callback are logged and never propagated to the caller.
            fTestingCallback.consumeTestResult(fTestInfo);
        } catch (Throwable throwable) {
            // the callback failed, so the error is only put in the log.
            log(DistcompLevel.ONE, "The GUI threw an error while consuming a test result: " + throwable);
            for (StackTraceElement e : throwable.getStackTrace()) {
                log(DistcompLevel.ONE, e.toString());
            }
        }
    }
    
    protected IllegalArgumentException getIllegalArgumentException(final Test test, 
            final String description) {
        final String message = "Illegal input argument in a"+ test.getClass().getName() + 
            ".set() method";
        // The description becomes the cause of the returned exception; the caller is the one that
        // throws it.
        final Exception argumentException = new Exception(description);
        return new IllegalArgumentException(message, argumentException);
    }
    
    protected void log(final Level level, final String description) {
        PackageInfo.LOGGER.log(level, "Test: " + description);
    }
    
    public String toString() {
        return fTestInfo.toString();
    }
}
