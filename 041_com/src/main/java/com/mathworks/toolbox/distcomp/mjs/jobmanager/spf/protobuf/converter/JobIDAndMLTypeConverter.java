package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.proto.Common;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Converter that transforms Java JobIDAndMLType[] objects into protobuf JobIDNumAndTypeArray.
 */
public final class JobIDAndMLTypeConverter implements JavaToProtoConverter<JobIDAndMLType[], Common.JobIDNumAndTypeArray> {

    // FYI - JavaDoc inherited from parent interface.
    @NotNull
    @Override
    public Common.JobIDNumAndTypeArray toProto(final JobIDAndMLType[] o) {
        return convertToProto(o);
    }

    /**
     * Convert an array of JobIDAndMLType objects into a protobuf JobIDNumAndTypeArray.
     *
     * @param arr An array of JobIDAndMLType objects.
     * @return A protobuf equivalent.
     */
    public static Common.JobIDNumAndTypeArray convertToProto(JobIDAndMLType[] arr) {
        final Common.JobIDNumAndTypeArray.Builder builder = Common.JobIDNumAndTypeArray.newBuilder();
        // Keeps the jobs in array order. Null elements become default entries rather than being
        // skipped, so the job count always equals the array length.
        Arrays.stream(arr).map(JobIDAndMLTypeConverter::convertToProto).forEach(builder::addJobs);
        return builder.build();
    }

    /**
     * Serializes a single element of the JobIDAndMLType array.
     *
     * @param jobIDAndMLType JobIDAndMLType object to convert to protobuf.
     * @return protobuf object.
     */
    public static Common.JobIDNumAndType convertToProto(JobIDAndMLType jobIDAndMLType) {
        // Null maps to the default instance because a protobuf field cannot be set to null. A null
        // job ID inside a non-null element also becomes the default Uuid.
        if (jobIDAndMLType == null) {
            return Common.JobIDNumAndType.getDefaultInstance();
        } else {
            // The ML type is set as a raw number, so it passes through even if the proto enum has
            // no constant for it.
            return Common.JobIDNumAndType.newBuilder()
                    .setJobID(JiniUuidConverter.convertToProto(jobIDAndMLType.getJobID()))
                    .setMlTypeValue(jobIDAndMLType.getJobType())
                    .setNum(jobIDAndMLType.getNum())
                    .build();
        }
    }
}
