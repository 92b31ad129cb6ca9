/*
 * Stand-in for the host comparison tool's comparison parameter that carries the executor of a
 * report's user actions (com.mathworks.comparisons.param.parameter.CParameterUIExecutor).
 */
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.param.ComparisonParameter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CParameterUIExecutor extends ComparisonParameter {
    private static final CParameterUIExecutor INSTANCE = new CParameterUIExecutor();

    private CParameterUIExecutor() {
        super("UIExecutor", ExecutorService.class);
    }

    public static CParameterUIExecutor getInstance() {
        return INSTANCE;
    }

    /** The comparison's executor, or else one thread of its own for the user's actions, run in order. */
    public static ExecutorService getUIExecutor(ComparisonData data) {
        Object executor = data.getComparisonParameters().getValue(INSTANCE);
        return executor != null ? (ExecutorService) executor : Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "comparison user actions");
            thread.setDaemon(true);
            return thread;
        });
    }
}
