/*
 * Rebuilds a TaskInfo from a client TaskCreationData message plus data streamed alongside it.
 * Scalar fields such as name, timeout, retry count and output count come from the message. The
 * function and its arguments are taken from the TransferableDataSource.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.TransferableDataSource;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.DistcompEventListenerFactory;
import com.mathworks.toolbox.distcomp.proto.Client;

public final class TaskCreationDataConverter
{
    private TaskCreationDataConverter() {
    }

    public static TaskInfo fromProto(final Client.TaskCreationData taskCreationData, final TransferableDataSource transferableDataSource, final DistcompEventListenerFactory distcompEventListenerFactory) {
        // Order matters: the first get becomes the function and the second the arguments, so the
        // source must supply them in that order.
        final TransferableData function = transferableDataSource.get();

        final TransferableData args = transferableDataSource.get();

        // The listener factory is passed only when the message says the task contains callbacks;
        // otherwise TaskInfo gets null.
        return new TaskInfo(taskCreationData.getName(),
                taskCreationData.getTimeout(),
                taskCreationData.getCaptureDiary(),
                taskCreationData.getMaxNumRetries(),
                taskCreationData.getNumOutputArgs(),
                function,
                args,
                taskCreationData.getFunctionName(),
                taskCreationData.getContainsCallbacks() ? distcompEventListenerFactory : null);
    }
}
