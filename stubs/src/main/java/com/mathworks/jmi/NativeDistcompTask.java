package com.mathworks.jmi;

import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.util.ByteArrayItem;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessLocal;
import net.jini.id.Uuid;

/*
 * Part of the engine stand-in (see NativeMatlab): the engine's task function of the older cluster
 * worker (distcomp_evaluate_task, engine code that is not rebuilt), which the worker's
 * MCRTaskEvaluator calls with the job manager, the worker and the task. It does not evaluate the
 * task's function: it reads the task's input from the job manager, submits it back as the task's
 * output, and tells the worker that the evaluation is complete and that it is idle again, as the
 * engine's own function ends a task.
 */
final class NativeDistcompTask {

    static final String FUNCTION = "distcomp_evaluate_task";

    private NativeDistcompTask() {
    }

    /** Runs the task when the command is the task function; any other command is left alone. */
    static void answer(String command, Object[] args) {
        if (!FUNCTION.equals(command)) {
            return;
        }
        final JobAndTaskIdentifier task = (JobAndTaskIdentifier) args[2];
        final Worker worker = (Worker) args[1];
        try {
            final TaskAccessLocal access = ((JobManagerProxy) args[0]).getTaskAccess();
            final Uuid[] ids = {task.getTaskID()};
            final LargeDataItem[] input = access.getInputData(ids);
            // A result is submitted only while the worker still runs the task; once the evaluation is
            // complete, the job manager's cancellation no longer reaches it.
            final boolean submit = worker.okayToSubmitResult();
            worker.notifyFunctionEvaluationComplete();
            if (submit) {
                access.submitResult(ids, input, new byte[][] {new byte[0]}, new String[] {""}, new String[] {""},
                                    new LargeDataItem[] {new ByteArrayItem(new byte[0])}, new Worker[] {worker});
            }
            worker.makeJavaWorkerIdle(task);
        } catch (Exception e) {
            throw new IllegalStateException("the task " + task.getTaskID() + " could not be run", e);
        }
    }
}
