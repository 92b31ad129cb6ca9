/*
 * Pairs the worker configuration with the worker host name so that both can be handed to an MVM
 * task evaluator factory as one value. Both fields are final and set only by the constructor, and
 * the getters are package-private.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.mjs.worker.WorkerConfiguration;

/**
 * An immutable configuration object for use by the MvmTaskEvaluator.
 */
public final class MvmTaskEvaluatorConfig {
    private final WorkerConfiguration fWorkerConfig;
    private final String fWorkerHostname;

    public MvmTaskEvaluatorConfig(final WorkerConfiguration workerConfig, final String workerHostname) {
        fWorkerConfig = workerConfig;
        fWorkerHostname = workerHostname;
    }
    
    WorkerConfiguration getWorkerConfig() {
        return fWorkerConfig;
    }

    String getWorkerHostname() {
        return fWorkerHostname;
    }
}
