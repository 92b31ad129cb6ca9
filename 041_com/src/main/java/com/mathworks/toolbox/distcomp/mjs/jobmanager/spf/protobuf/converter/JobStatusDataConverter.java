/*
 * Flattens a job monitor JobStatusData into its protobuf message, field by field. The instance
 * toProto only delegates to the static convertToProto, which fills one builder. String fields go
 * through StringConverter and the three timestamps through DateConverter. The job type and each
 * corruption entry's level are translated through two EnumMaps that the static initializers fill
 * when the class is loaded.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.proto.Common;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobCorruptionInfo;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobCorruptionLevel;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobStatusData;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobType;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class JobStatusDataConverter implements JavaToProtoConverter<JobStatusData, Common.JobStatusData> {
    // FYI - JavaDoc inherited from parent interface.
    @NotNull
    @Override
    public Common.JobStatusData toProto(final JobStatusData o) {
        return convertToProto(o);
    }

    public static Common.JobStatusData convertToProto(JobStatusData jsd) {
        // A null status gives the empty default message instead of an exception, which keeps the
        // @NotNull promise of toProto.
        if (jsd == null) {
            return Common.JobStatusData.getDefaultInstance();
        }
        Common.JobStatusData.Builder jsdProtoBuilder = Common.JobStatusData.newBuilder();

        jsdProtoBuilder.setId(jsd.getId());
        // The raw Java job type must be a key of JOB_TYPE_MAP. For an unmapped type the lookup in
        // adaptJobType returns null, and its assert only reports that when assertions are enabled.
        jsdProtoBuilder.setJobType(adaptJobType(jsd.getRawJobType()));

        // A single StringConverter is reused for every string field below, including username,
        // state, tag, API tag and function name.
        StringConverter stringConverter = new StringConverter();
        jsdProtoBuilder.setUsername(stringConverter.toProto(jsd.getUsername()));

        // Create, submit and finish times all pass through the same DateConverter instance.
        DateConverter dateConverter = new DateConverter();
        jsdProtoBuilder.setCreateTime(dateConverter.toProto(jsd.getCreateTime()));
        jsdProtoBuilder.setSubmitTime(dateConverter.toProto(jsd.getSubmitTime()));
        jsdProtoBuilder.setFinishTime(dateConverter.toProto(jsd.getFinishTime()));

        jsdProtoBuilder.setState(stringConverter.toProto(jsd.getState()));

        jsdProtoBuilder.setStorageBytes(jsd.getStorageBytes());
        jsdProtoBuilder.setTotalPendingTasks(jsd.getTotalPendingTasks());
        jsdProtoBuilder.setTotalRunningTasks(jsd.getTotalRunningTasks());
        jsdProtoBuilder.setTotalFinishedTasks(jsd.getTotalFinishedTasks());
        jsdProtoBuilder.setTotalTasks(jsd.getTotalTasks());

        jsdProtoBuilder.setTag(stringConverter.toProto(jsd.getTag()));
        jsdProtoBuilder.setApiTag(stringConverter.toProto(jsd.getApiTag()));

        jsdProtoBuilder.setTotalSuccessfulFinishedTasks(jsd.getTotalSuccessfulFinishedTasks());

        // Task IDs are appended to the repeated fields one at a time, in array order. An empty
        // array adds nothing and leaves the field empty.
        Arrays.stream(jsd.getTaskIdsWithErrors()).forEach(jsdProtoBuilder::addTaskIDsWithErrors);
        Arrays.stream(jsd.getTaskIdsWithWarnings()).forEach(jsdProtoBuilder::addTaskIDsWithWarnings);

        jsdProtoBuilder.setFirstTaskMLFunctionName(stringConverter.toProto(jsd.getFirstTaskMLFunctionName()));

        // Each corruption entry becomes one nested message through adaptJobCorruptionInfo, and the
        // list order is kept. For example, two entries give two repeated elements in the same
        // order.
        jsd.getCorruptionInfo().stream().map(JobStatusDataConverter::adaptJobCorruptionInfo).forEach(jsdProtoBuilder::addCorruptionInfo);
        return jsdProtoBuilder.build();
    }

    /**
     * A new JobType constant needs an entry here. Otherwise adaptJobType returns null for it.
     */
    private static final Map<JobType, Common.JobStatusData.JobType> JOB_TYPE_MAP = new EnumMap<>(JobType.class);

    static {
        JOB_TYPE_MAP.put(JobType.UNKNOWN, Common.JobStatusData.JobType.UNKNOWN);
        JOB_TYPE_MAP.put(JobType.BATCH_JOB_ON_FUNCTION, Common.JobStatusData.JobType.BATCH_JOB_ON_FUNCTION);
        JOB_TYPE_MAP.put(JobType.BATCH_JOB_ON_SCRIPT, Common.JobStatusData.JobType.BATCH_JOB_ON_SCRIPT);
        JOB_TYPE_MAP.put(JobType.COMMUNICATING_POOL_JOB, Common.JobStatusData.JobType.COMMUNICATING_POOL_JOB);
        JOB_TYPE_MAP.put(JobType.COMMUNICATING_SPMD_JOB, Common.JobStatusData.JobType.COMMUNICATING_SPMD_JOB);
        JOB_TYPE_MAP.put(JobType.CONCURRENT_JOB, Common.JobStatusData.JobType.CONCURRENT_JOB);
        JOB_TYPE_MAP.put(JobType.CURRENT_INTERACTIVE_MATLABPOOL, Common.JobStatusData.JobType.CURRENT_INTERACTIVE_MATLABPOOL);
        JOB_TYPE_MAP.put(JobType.INDEPENDENT_JOB, Common.JobStatusData.JobType.INDEPENDENT_JOB);
        JOB_TYPE_MAP.put(JobType.MATLABPOOL, Common.JobStatusData.JobType.MATLABPOOL);
    }

    /**
     * Filled in its own static block. A corruption level with no entry here maps to null in
     * adaptJobCorruptionInfo.
     */
    private static final Map<JobCorruptionLevel, Common.JobStatusData.JobCorruptionInfo.JobCorruptionLevel> JOB_CORRUPTION_LEVEL_MAP;

    static {
        JOB_CORRUPTION_LEVEL_MAP = new EnumMap<>(JobCorruptionLevel.class);
        JOB_CORRUPTION_LEVEL_MAP.put(JobCorruptionLevel.CANNOT_PROVIDE_DESCRIPTION,
                Common.JobStatusData.JobCorruptionInfo.JobCorruptionLevel.CANNOT_PROVIDE_DESCRIPTION);
        JOB_CORRUPTION_LEVEL_MAP.put(JobCorruptionLevel.CANNOT_PROVIDE_ERRORED_TASK_INFORMATION,
                Common.JobStatusData.JobCorruptionInfo.JobCorruptionLevel.CANNOT_PROVIDE_ERRORED_TASK_INFORMATION);
        JOB_CORRUPTION_LEVEL_MAP.put(JobCorruptionLevel.CANNOT_PROVIDE_PROPERTIES,
                Common.JobStatusData.JobCorruptionInfo.JobCorruptionLevel.CANNOT_PROVIDE_PROPERTIES);
        JOB_CORRUPTION_LEVEL_MAP.put(JobCorruptionLevel.CANNOT_PROVIDE_TYPE,
                Common.JobStatusData.JobCorruptionInfo.JobCorruptionLevel.CANNOT_PROVIDE_TYPE);
    }

    /**
     * The assert states the precondition that jobType is mapped. With assertions off, an unmapped
     * key returns null from the map.
     */
    private static Common.JobStatusData.JobType adaptJobType(JobType jobType) {
        assert JOB_TYPE_MAP.containsKey(jobType);
        return JOB_TYPE_MAP.get(jobType);
    }

    private static Common.JobStatusData.JobCorruptionInfo adaptJobCorruptionInfo(JobCorruptionInfo ci) {
        Common.JobStatusData.JobCorruptionInfo.Builder builder = Common.JobStatusData.JobCorruptionInfo.newBuilder();
        assert JOB_CORRUPTION_LEVEL_MAP.containsKey(ci.getLevel());
        builder.setLevel(JOB_CORRUPTION_LEVEL_MAP.get(ci.getLevel()));
        // This helper creates its own StringConverter because it does not share the one built in
        // convertToProto.
        builder.setMessage(new StringConverter().toProto(ci.getMessage()));
        return builder.build();
    }
}
