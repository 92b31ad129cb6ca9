/*
 * Routes each submitted task to one of three evaluators, chosen from the numeric version in the
 * task's MATLAB release string and the job's force-Java-worker option. Evaluators are created
 * lazily and kept, except MvmTaskEvaluator2, which the constructor creates at once and which
 * starts as the current evaluator. Choosing, creating and switching happen under fLock, and when
 * the chosen evaluator differs from the current one, the current one is hibernated first.
 * hibernate and shutdown reach every evaluator created so far.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.mjs.worker.TaskEvaluator;
import com.mathworks.toolbox.distcomp.mjs.worker.TaskEvaluatorFuture;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerConfiguration;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerService;
import com.mathworks.toolbox.distcomp.util.Version;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.RejectedExecutionException;
import java.util.stream.Stream;

/**
 * This evaluator delegates each task to the task evaluator that matches the
 * MATLAB release of the task, creating that evaluator when first needed.
 *
 */
public class VersionSwitchingTaskEvaluator implements TaskEvaluator {
    private final WorkerService fWorkerService;
    private final WorkerConfiguration fWorkerConfig;

    private final Object fLock = new Object();
    private MatlabTaskEvaluator fMatlabTaskEvaluator;
    private MvmTaskEvaluator fMvmTaskEvaluator;
    private MvmTaskEvaluator2 fMvmTaskEvaluator2;
    private TaskEvaluator fCurrentTaskEvaluator;

    public VersionSwitchingTaskEvaluator(WorkerService workerService, WorkerConfiguration workerConfig) throws IOException {
        fWorkerService = workerService;
        fWorkerConfig = workerConfig;
        //If creation of the MVM evaluator fails, throw exception immediately.
        fMvmTaskEvaluator2 = MvmTaskEvaluator2.create(new MvmTaskEvaluatorConfig(fWorkerConfig, fWorkerService.getHostName()));
        fCurrentTaskEvaluator = fMvmTaskEvaluator2;
    }

    /**
     * Submits the given task for execution, choosing the most appropriate task evaluator.
     */
    @Override
    public TaskEvaluatorFuture submit(WorkerServiceMatlabTaskExecutionData matlabTaskExecData) {
        final int matlabVerNum = Version.getVersionNumberFromReleaseString(matlabTaskExecData.getMatlabRelease());
        final boolean forceJavaWorker = matlabTaskExecData.getData().getJobData().getJobExecutionOptions().isForceJavaWorker();
        final TaskEvaluator evaluator;
        synchronized (fLock) {
            try {
                // With the option off, version 40 picks MvmTaskEvaluator2; with it on, 40 falls to
                // MvmTaskEvaluator because 40 >= 31; version 30 picks MatlabTaskEvaluator whatever
                // the option says.
                if (!forceJavaWorker && matlabVerNum >= 37) {
                    evaluator = getMvmTaskEvaluator2();
                } else if (matlabVerNum >= 31) {
                    evaluator = getMvmTaskEvaluator();
                } else {
                    evaluator = getMatlabTaskEvaluator();
                }
            } catch (IOException ex) {
                // A creation failure reaches the caller as an unchecked
                // RejectedExecutionException. The field stays null, so the next submit for that
                // version tries to create the evaluator again.
                throw new RejectedExecutionException(ex);
            }
            // Only one evaluator is current: the previous one is hibernated before the switch, and
            // picking the same one again leaves it untouched.
            if (fCurrentTaskEvaluator != evaluator) {
                fCurrentTaskEvaluator.hibernate();
                fCurrentTaskEvaluator = evaluator;
            }
        }
        // Submission happens after fLock is released, so the lock covers only choosing, creating
        // and switching.
        return evaluator.submit(matlabTaskExecData);
    }

    private MvmTaskEvaluator2 getMvmTaskEvaluator2() throws IOException {
        // Callers must hold fLock so that two threads cannot create the evaluator twice; the
        // assert is checked only when assertions are enabled.
        assert Thread.holdsLock(fLock) : "Must hold lock to create a new task evaluator";
        if (fMvmTaskEvaluator2 == null) {
            fMvmTaskEvaluator2 = MvmTaskEvaluator2.create(new MvmTaskEvaluatorConfig(fWorkerConfig, fWorkerService.getHostName()));
        }
        return fMvmTaskEvaluator2;
    }

    private MvmTaskEvaluator getMvmTaskEvaluator() throws IOException {
        assert Thread.holdsLock(fLock) : "Must hold lock to create a new task evaluator";
        if (fMvmTaskEvaluator == null) {
            fMvmTaskEvaluator = MvmTaskEvaluator.create(new MvmTaskEvaluatorConfig(fWorkerConfig, fWorkerService.getHostName()));
        }
        return fMvmTaskEvaluator;
    }

    private MatlabTaskEvaluator getMatlabTaskEvaluator() throws IOException {
        assert Thread.holdsLock(fLock) : "Must hold lock to create a new task evaluator";
        if (fMatlabTaskEvaluator == null) {
            fMatlabTaskEvaluator = new MatlabTaskEvaluator(fWorkerService, fWorkerConfig);
        }
        return fMatlabTaskEvaluator;
    }
    
    /**
     * Hibernates all versions of the task evaluator.
     */
    @Override
    public void hibernate() {
        synchronized (fLock) {
            // Evaluators never requested are still null and are filtered out.
            Stream.of(new TaskEvaluator[]{fMatlabTaskEvaluator, fMvmTaskEvaluator, fMvmTaskEvaluator2})
                    .filter(Objects::nonNull)
                    .forEach(TaskEvaluator::hibernate);
        }
    }

    /**
     * Shuts down all versions of the task evaluator.
     */
    @Override
    public void shutdown() {
        synchronized (fLock) {
            Stream.of(new TaskEvaluator[]{fMatlabTaskEvaluator, fMvmTaskEvaluator, fMvmTaskEvaluator2})
                    .filter(Objects::nonNull)
                    .forEach(TaskEvaluator::shutdown);
        }
    }
}
