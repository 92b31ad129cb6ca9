package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.google.protobuf.InvalidProtocolBufferException;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.ProtobufSecurityModuleAdaptor;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.proto.Client;

/**
 * Utility class to convert instances of {@link com.mathworks.toolbox.distcomp.proto.Client.CommonJobCreationData} into
 * {@link com.mathworks.toolbox.distcomp.mjs.workunit.JobInfo}.
 */
public final class JobCreationDataConverter {
    /**
     * Only static methods are used, so instances are never created.
     */
    private JobCreationDataConverter() {
    }

    /**
     * The ML type is passed as its raw enum number, so values the proto enum does not name still
     * reach createJobDefaults unchanged. Exceptions from the security adaptor or job creation go
     * straight to the caller.
     */
    public static JobInfo fromProto(Client.CommonJobCreationData proto, ProtobufSecurityModuleAdaptor securityAdaptor) throws MJSException, InvalidProtocolBufferException {
        // Create a JobInfo with _all_ the right information, except jobs and tasks.
        return JobInfo.createJobDefaults(proto.getJobMLTypeValue(),
                proto.getUserName(),
                proto.getMatlabRelease(),
                securityAdaptor.adaptCredentialStore(proto.getJobCredentials()));
    }
}
