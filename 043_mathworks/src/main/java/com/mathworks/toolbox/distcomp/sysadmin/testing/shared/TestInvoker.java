package com.mathworks.toolbox.distcomp.sysadmin.testing.shared;

/**
 * The created invoker gets a reference to a cluster, executes tests on the cluster,
 * and reports results back through the given callback.
 */
public interface TestInvoker {
    /**
     * Results arrive through the callback; the returned token is the handle for cancellation and
     * progress.
     */
    public TestingToken runTests (ComputeCluster cluster, TestingCallback callback, RunConditions preferences);
}
