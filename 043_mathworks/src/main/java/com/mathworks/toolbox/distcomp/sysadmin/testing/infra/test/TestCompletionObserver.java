package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

/**
 * The TestCommandAdaptor will invoke the methods on implementations of
 * this interface once a test has been run and a result has been returned.
 * Allows arbitrary clients to plug into the data pipeline coming out of
 * that class.
 *
 * @param <T> Type of Result that the test produces.
 */
public interface TestCompletionObserver<T extends Result> {
    /**
     * Called once per TestCommandAdaptor.call on the sending side, including with failure results.
     */
    public void onTestComplete(T result);
}
