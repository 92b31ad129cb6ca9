/*
 * Encodes a worker pool summary as three counts, the maximum number of workers and the numbers of
 * busy and idle workers, copied directly with no check between them.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.worker.WorkerPoolSummary;
import com.mathworks.toolbox.distcomp.proto.Properties;

import org.jetbrains.annotations.NotNull;

public final class WorkerPoolSummaryConverter implements JavaToProtoConverter<WorkerPoolSummary, Properties.WorkerPoolSummary>
{
    @NotNull
    @Override
    public Properties.WorkerPoolSummary toProto(final WorkerPoolSummary workerPoolSummary) {
        // The input must be non-null, since its getters are called without a check.
        return Properties.WorkerPoolSummary.newBuilder()
                .setMaxNumWorkers(workerPoolSummary.getMaxNumWorkers())
                .setNumBusyWorkers(workerPoolSummary.getNumBusyWorkers())
                .setNumIdleWorkers(workerPoolSummary.getNumIdleWorkers())
                .build();
    }
}
