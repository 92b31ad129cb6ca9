/*
 * Encodes a worker pool as two repeated lists of worker property messages, one for busy workers
 * and one for idle workers. WorkerPropertiesConverter converts each element, and array order is
 * kept.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.worker.WorkerPoolProperties;
import com.mathworks.toolbox.distcomp.proto.Properties;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class WorkerPoolPropertiesConverter implements JavaToProtoConverter<WorkerPoolProperties, Properties.WorkerPoolProperties>
{
    @NotNull
    @Override
    public Properties.WorkerPoolProperties toProto(final WorkerPoolProperties workerPoolProperties) {
        final Properties.WorkerPoolProperties.Builder builder = Properties.WorkerPoolProperties.newBuilder();
        // One converter instance serves both lists.
        final WorkerPropertiesConverter workerPropertiesConverter = new WorkerPropertiesConverter();

        // Both arrays must be non-null for Arrays.stream; an empty array leaves its list empty.
        Arrays.stream(workerPoolProperties.getBusyWorkerProperties()).map(workerPropertiesConverter::toProto).forEach(builder::addBusyWorkers);
        Arrays.stream(workerPoolProperties.getIdleWorkerProperties()).map(workerPropertiesConverter::toProto).forEach(builder::addIdleWorkers);

        return builder.build();
    }
}
