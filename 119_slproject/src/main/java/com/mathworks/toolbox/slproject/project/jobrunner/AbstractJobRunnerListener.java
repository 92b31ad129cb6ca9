package com.mathworks.toolbox.slproject.project.jobrunner;

import java.util.Collection;

/**
 * A default implementation of a runner listener. All methods are no-ops. 
 *
 */
public class AbstractJobRunnerListener<T, I, R> implements
                                                   JobRunnerListener<T, I, R> {

    /**
     * Protected constructor to allow subclassing.
     */
    protected AbstractJobRunnerListener() {
    }

    /**
     * This method does nothing.
     */
    @Override
    public void initializing(T input, Collection<I> items) {
    }

    /**
     * This method does nothing.
     */
    @Override
    public void running(I item) {
    }

    /**
     * This method does nothing.
     */
    @Override
    public void completed(I item, R result) {
    }

    /**
     * This method does nothing.
     */
    @Override
    public void finished(R results) {
    }
}
