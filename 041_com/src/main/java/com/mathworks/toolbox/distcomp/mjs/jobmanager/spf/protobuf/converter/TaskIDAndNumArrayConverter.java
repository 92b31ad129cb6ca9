/*
 * Converts arrays of TaskIDAndNum to and from the repeated TaskIDAndNumArray message. Each element
 * is mapped through the static methods of TaskIDAndNumConverter, and element order is kept.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.workunit.TaskIDAndNum;
import com.mathworks.toolbox.distcomp.proto.Common;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class TaskIDAndNumArrayConverter implements SymmetricProtoJavaConverter<Common.TaskIDAndNumArray, TaskIDAndNum[]>
{
    @Override
    public TaskIDAndNum[] fromProto(final Common.TaskIDAndNumArray proto) {
        return proto.getValuesList().stream().map(TaskIDAndNumConverter::convertFromProto).
                toArray(TaskIDAndNum[]::new);
    }

    @NotNull
    @Override
    public Common.TaskIDAndNumArray toProto(final TaskIDAndNum[] taskIDAndNums) {
        // A null element becomes the default TaskIDAndNum message through convertToProto, but the
        // array itself must be non-null for Arrays.stream.
        return Common.TaskIDAndNumArray.newBuilder().
                addAllValues(Arrays.stream(taskIDAndNums).map(TaskIDAndNumConverter::convertToProto).
                        collect(Collectors.toList())).
                build();
    }
}
