/*
 * Turns an array of failed task attempt records into one protobuf FailedTaskAttemptInfoArray
 * message, one repeated value per record in array order. Each record is copied field by field into
 * a fresh builder, handing command window output to StreamSerializableDataConverter with the sink
 * given at construction, the error struct to ByteArrayConverter, strings to StringConverter and
 * worker properties to WorkerPropertiesConverter. Only the Java-to-protobuf direction exists.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.StreamSerializableSink;
import com.mathworks.toolbox.distcomp.mjs.workunit.FailedTaskAttemptInfo;
import com.mathworks.toolbox.distcomp.proto.Properties;

import java.util.Arrays;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public final class FailedTaskAttemptInfoArrayConverter
    implements JavaToProtoConverter<FailedTaskAttemptInfo[], Properties.FailedTaskAttemptInfoArray>
{
    /**
     * Sink passed to every StreamSerializableDataConverter this instance creates, so all records
     * in one call share it.
     */
    private final StreamSerializableSink fStreamSerializableSink;

    public FailedTaskAttemptInfoArrayConverter(final StreamSerializableSink streamSerializableSink) {
        fStreamSerializableSink = streamSerializableSink;
    }

    @NotNull
    @Override
    public Properties.FailedTaskAttemptInfoArray toProto(final FailedTaskAttemptInfo[] javaData) {
        Properties.FailedTaskAttemptInfoArray.Builder protoFailedTaskAttemptInfoArrayBuilder = Properties.FailedTaskAttemptInfoArray.newBuilder();
        // Arrays.stream throws on a null array; an empty array yields a message with no values.
        Arrays.stream(javaData).map(this::convertFailedTaskAttemptInfo).forEach(protoFailedTaskAttemptInfoArrayBuilder::addValues);
        return protoFailedTaskAttemptInfoArrayBuilder.build();
    }

    private Properties.FailedTaskAttemptInfo.Builder convertFailedTaskAttemptInfo(
        final FailedTaskAttemptInfo javaFailedTaskAttemptInfo)
    {
        Properties.FailedTaskAttemptInfo.Builder protoFailedTaskAttemptInfoBuilder = Properties.FailedTaskAttemptInfo.newBuilder();

        protoFailedTaskAttemptInfoBuilder.setStartTime(javaFailedTaskAttemptInfo.getStartTime());
        // A new converter is built for each record around the shared sink.
        protoFailedTaskAttemptInfoBuilder.setCommandWindowOutput(
            new StreamSerializableDataConverter(fStreamSerializableSink).toProto(javaFailedTaskAttemptInfo.getCommandWindowOutput()));
        // A null error struct goes out as an empty ByteString.
        protoFailedTaskAttemptInfoBuilder.setErrorStruct(new ByteArrayConverter().toProto(javaFailedTaskAttemptInfo.getErrorStruct()));

        // One StringConverter instance serves all three string fields of this record.
        StringConverter stringConverter = new StringConverter();
        protoFailedTaskAttemptInfoBuilder.setErrorMessage(stringConverter.toProto(javaFailedTaskAttemptInfo.getErrorMessage()));
        protoFailedTaskAttemptInfoBuilder.setErrorIdentifier(stringConverter.toProto(javaFailedTaskAttemptInfo.getErrorIdentifier()));
        protoFailedTaskAttemptInfoBuilder.setWorkerProperties(new WorkerPropertiesConverter().toProto(javaFailedTaskAttemptInfo.getWorkerProperties()));

        // The start time is also sent as readable text: -1 gives an empty string, any other value
        // gives Date.toString, which renders the instant in the JVM default time zone.
        String startTimeString = javaFailedTaskAttemptInfo.getStartTime() == -1 ? "" : new Date(javaFailedTaskAttemptInfo.getStartTime()).toString();
        protoFailedTaskAttemptInfoBuilder.setStartTimeString(stringConverter.toProto(startTimeString));

        return protoFailedTaskAttemptInfoBuilder;
    }
}
