/*
 * Encodes an array of worker properties as a repeated message, converting each element with one
 * WorkerPropertiesConverter and keeping array order.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.proto.Properties;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class WorkerPropertiesArrayConverter implements JavaToProtoConverter<WorkerProperties[], Properties.WorkerPropertiesArray>
{
    @NotNull
    @Override
    public Properties.WorkerPropertiesArray toProto(final WorkerProperties[] workerProperties) {
        final Properties.WorkerPropertiesArray.Builder builder = Properties.WorkerPropertiesArray.newBuilder();
        final WorkerPropertiesConverter workerPropertiesConverter = new WorkerPropertiesConverter();

        // A null array throws from Arrays.stream; an empty array yields an empty message.
        Arrays.stream(workerProperties).map(workerPropertiesConverter::toProto).forEach(builder::addValues);
        return builder.build();
    }
}
