/*
 * Converts a task ID and task number pair between Java and protobuf, with the task ID going
 * through JiniUuidConverter. The instance methods delegate to static ones, so array converters can
 * use the same mapping without an instance.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.workunit.TaskIDAndNum;
import com.mathworks.toolbox.distcomp.proto.Common;

import org.jetbrains.annotations.NotNull;

public final class TaskIDAndNumConverter implements SymmetricProtoJavaConverter<Common.TaskIDAndNum, TaskIDAndNum>
{
    @Override
    public TaskIDAndNum fromProto(final Common.TaskIDAndNum proto) {
       return convertFromProto(proto);
    }

    @NotNull
    @Override
    public Common.TaskIDAndNum toProto(final TaskIDAndNum taskIDAndNum) {
        return convertToProto(taskIDAndNum);
    }

    public static TaskIDAndNum convertFromProto(final Common.TaskIDAndNum proto) {
        return new TaskIDAndNum(JiniUuidConverter.convertFromProto(proto.getTaskID()), proto.getNum());
    }

    public static Common.TaskIDAndNum convertToProto(final TaskIDAndNum taskIDAndNum) {

        // Null encodes as the default message; decoding it does not give null back, since
        // convertFromProto always builds a new TaskIDAndNum.
        if (taskIDAndNum == null) {
            return Common.TaskIDAndNum.getDefaultInstance();
        }

        return Common.TaskIDAndNum.newBuilder().setTaskID(JiniUuidConverter.convertToProto(taskIDAndNum.getTaskID())).setNum(taskIDAndNum.getTaskNum()).build();
    }
}
