/*
 * Stand-in for the host engine's task function of the cluster's Java worker (distcomp_evaluate_task_mvm, engine
 * code that is not rebuilt). It does not evaluate the task's function: it reads the task that the
 * worker handed over, hands the task's input arguments back to the worker as the task's output,
 * and tells the worker that the engine is idle again, as the engine's own function ends a task.
 */
package com.mathworks.mvm.exec;

import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteBufferItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.MvmUtils;
import com.mathworks.toolbox.distcomp.mjs.workunit.MatlabTaskExecutionInfo;
import com.mathworks.toolbox.distcomp.mjs.worker.MatlabTaskResult;
import net.jini.id.Uuid;

final class EvaluateTask {

    static final String FUNCTION = "distcomp_evaluate_task_mvm";

    private EvaluateTask() {
    }

    static void run(final byte[] serializedTask) throws Exception {
        final MatlabTaskExecutionInfo task = (MatlabTaskExecutionInfo) MvmUtils.deserialize(serializedTask);
        final Uuid taskID = task.getJobAndTaskID().getTaskID();
        final LargeData[] input = task.getJobManager().getTaskAccess().getInputData(null, new Uuid[] {taskID});
        final ByteBufferItem arguments = (ByteBufferItem) input[0];
        final byte[] bytes = new byte[(int) arguments.getNumBytes()];
        arguments.rewind();
        arguments.getData(bytes);
        final Worker worker = task.getWorker();
        worker.submitResult(new MatlabTaskResult(new ByteArrayItem(bytes), null, "", "",
                                                 ByteArrayItem.createEmpty(), ByteArrayItem.createEmpty()));
        worker.makeJavaWorkerIdle(task.getJobAndTaskID(), true);
    }
}
