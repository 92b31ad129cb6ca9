/*
 * Stand-in for the host comparison tool's service set decorator
 * (com.mathworks.comparisons.main.ServiceSetDecorator): hands every service on to the decorated set;
 * a subclass replaces the services it overrides.
 */
package com.mathworks.comparisons.main;

import com.mathworks.comparisons.log.Logger;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;

import java.util.concurrent.ExecutorService;

public class ServiceSetDecorator implements ComparisonServiceSet {
    private final ComparisonServiceSet fDecorated;

    public ServiceSetDecorator(ComparisonServiceSet decorated) {
        fDecorated = decorated;
    }

    @Override
    public ExecutorService getExecutorService() {
        return fDecorated.getExecutorService();
    }

    @Override
    public ExecutorService getMATLABExecutorService() {
        return fDecorated.getMATLABExecutorService();
    }

    @Override
    public Logger getLogger() {
        return fDecorated.getLogger();
    }

    @Override
    public ProgressController getProgressController() {
        return fDecorated.getProgressController();
    }
}
