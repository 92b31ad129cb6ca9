package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Capacity;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.PoolResizerInfo;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Resource;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.Requirements;
import com.mathworks.toolbox.distcomp.mjs.core.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.MJSWorker;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.CancelMessage;

import java.util.Collection;
import java.util.function.Function;

/**
 * The default pool resizer which performs no operations.
 */
public class TrivialPoolResizer implements MJSPoolResizer {

    /**
     * Constructor for trivial pool resizing. The arguments are ignored.
     *
     * @param jobManagerConfiguration The job manager configuration
     * @param workerProxyCreator Convertor from {@link Worker} to {@link MJSWorker}.
     */
    public TrivialPoolResizer(final PersistentJobManagerConfiguration jobManagerConfiguration,
                              final Function<Worker, MJSWorker> workerProxyCreator) {

    }

    /**
     * Process the resource state of the MJS service and generate information
     * required to resize the resource pool.
     * @param resources The set of globally available resources.
     * @param maxCapacity The max capacity of the JobManager
     * @return PoolResizerInfo instance representing the ability to resize the resource pool
     *         in terms of workers.
     */
    @Override
    public PoolResizerInfo updateResizeInfo(final Collection<Resource> resources,
                                            final Capacity maxCapacity) {
        // Resources and capacity are ignored, so the result never depends on pool state. A new
        // PoolResizerInfo is built on every call with fixed null, true and -1 arguments.
        return new PoolResizerInfo(null, null, true, -1L);
    }

    /**
     * When no resizing is supported it is not necessary to cancel any workerless pending jobs/tasks, as
     * all jobs/tasks should be able to run.
     */
    @Override
    public CancelMessage getUnsupportedCancelMessage(final Requirements unsupportedRequirements) {
        // This resizer never supplies a cancel message, so callers must accept a null result.
        return null;
    }
}
