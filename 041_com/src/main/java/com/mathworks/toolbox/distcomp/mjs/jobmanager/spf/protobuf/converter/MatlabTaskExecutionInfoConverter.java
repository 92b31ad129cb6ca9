/*
 * Builds the protobuf message a worker needs to run one MATLAB task from a
 * WorkerServiceMatlabTaskExecutionData. convertToProto first derives the job and task identifier
 * pairs from the cached task data. It then reads the optional web licence, environment variable
 * and authentication token entries from the user credential store. Next it builds the cached job,
 * task and cluster sub-messages. Finally it combines them with logging, worker, identity and
 * endpoint fields into one top-level message. Private helpers wrap possibly absent byte items,
 * serialize the authentication token and copy the connection endpoint, while other converters in
 * the package handle IDs, strings, bytes, licensing and ports.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.ChainedAuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.SerializableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.WebLicenseCredentials;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerServiceJobManagerInfo;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.WorkerServiceMatlabTaskExecutionData;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.mjs.workunit.MatlabTaskExecutionData;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskIDAndNum;
import com.mathworks.toolbox.distcomp.proto.Security;
import com.mathworks.toolbox.distcomp.proto.Worker;
import com.mathworks.toolbox.parallel.spf.endpoint.ConnectEndpoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Custom converter between Java to protobuf and back.
 */
public final class MatlabTaskExecutionInfoConverter {

    /**
     * The private constructor stops anyone from creating an instance of this class, which has only
     * static members.
     */
    private MatlabTaskExecutionInfoConverter() {
    }

    /**
     * Convert a {@link WorkerServiceMatlabTaskExecutionData} object into a protobuf for {@link MatlabTaskExecutionData}.
     *
     * @param matlabTaskExecutionInfo the Java object to convert to a proto.
     * @return the protobuf for {@link MatlabTaskExecutionData} that reflects the Java data of the WorkerService input.
     */
    public static Worker.MatlabTaskExecutionInfo convertToProto(WorkerServiceMatlabTaskExecutionData matlabTaskExecutionInfo) {

        // Convert to the protobuf equivalent of the Java class workunit.MatlabTaskExecutionData all the necessary
        // information that is bundled into WorkerServiceMatlabTaskExecutionData.
        MatlabTaskExecutionData jt = matlabTaskExecutionInfo.getData();

        // The job ID comes from the combined job-and-task ID, while the ML type and job number
        // come from the cached job data. Together they give JobIDAndMLTypeConverter what it needs
        // to build a JobIDNumAndType.
        JobIDAndMLType jobIDAndMLType = new JobIDAndMLType(jt.getJobAndTaskID().getJobID(),
                jt.getJobData().getJobMLType(),
                jt.getJobData().getNum());

        // The task ID pairs with the task number from the cached task data, the same way the job
        // pair is formed above.
        TaskIDAndNum taskIDAndNum = new TaskIDAndNum(jt.getJobAndTaskID().getTaskID(),
                jt.getTaskData().getNum());

        // Get the WebLicenseCredentials, if any.
        WebLicenseCredentials webLicenseCredentials = null;
        // Each credential role is checked before it is fetched. When the role is absent,
        // webLicenseCredentials stays null and WebLicenseCredentialsConverter receives null.
        if (matlabTaskExecutionInfo.getUserCredentials().hasCredentialsForRole(CredentialRole.WEB_LICENSE_INFO)) {
            webLicenseCredentials = (WebLicenseCredentials) matlabTaskExecutionInfo.getUserCredentials().getCredentialsForRole(CredentialRole.WEB_LICENSE_INFO);
        }

        // Get the environment variables from the credential store
        Map<String, String> envVars = new HashMap<>();
        // Without this role the empty HashMap is used, so the environment variables go out as an
        // empty map instead of null.
        if (matlabTaskExecutionInfo.getUserCredentials().hasCredentialsForRole(CredentialRole.ENVIRONMENT_VARIABLES)){
            // The role holds SerializableCredentials whose wrapped object is cast, without a
            // check, to a String-to-String map. Any other object type stored there would fail
            // later when the map is used.
            envVars = (Map<String, String>) ((SerializableCredentials) matlabTaskExecutionInfo.getUserCredentials().getCredentialsForRole(CredentialRole.ENVIRONMENT_VARIABLES)).getObject();
        }

        // While this stays null, setAuthToken below uses the default SerialisedHashedCredential
        // instead of calling adaptAuthenticationToken.
        ChainedAuthenticationToken chainedAuthenticationToken = null;
        if (matlabTaskExecutionInfo.getUserCredentials().hasCredentialsForRole(CredentialRole.AUTH_TOKEN)){
            chainedAuthenticationToken = (ChainedAuthenticationToken) matlabTaskExecutionInfo.getUserCredentials().getCredentialsForRole(CredentialRole.AUTH_TOKEN);
        }

        // Convert the JobData cached in MatlabTaskExecutionData into the equivalent proto.
        final MatlabTaskExecutionData.JobData jobData = jt.getJobData();
        // A null path list is sent as an empty list, since a protobuf addAll rejects null. Each
        // possibly null byte item goes through createOptionalData, so an absent item is sent as an
        // unset presence flag instead of null.
        Worker.CachedJobData.Builder protoJobData = Worker.CachedJobData.newBuilder()
                .addAllAdditionalPaths(jobData.getPathList() == null ? Collections.emptyList() : Arrays.asList(jobData.getPathList()))
                .setAttachedFileData(createOptionalData(jobData.getFileDepData()))
                .setAttachedFilePaths(createOptionalData(jobData.getAttachedFilePaths()))
                .setExecutionMode(jobData.getMatlabExecutionMode())
                .setMatlabDrivePathMap(createOptionalData(jobData.getMatlabDrivePathMaps()))
                .setMatlabRelease(jobData.getMatlabRelease())
                .setNumPathsToAppend(jobData.getNumPathsToAppend())
                .setProductKeys(ByteArrayConverter.convertToProto(jobData.getProductList()));

        // Add the simultaneous tasks job data, if any, to the protobuf.
        final MatlabTaskExecutionData.SimultaneousTasksJobData simManaTasksJobData = jt.getSimultaneousTasksJobData();
        // The simultaneous-tasks fields are set only when that data exists. Otherwise they keep
        // their protobuf defaults, such as an empty API tag and zero for the lab count.
        if (simManaTasksJobData != null) {
            // A null API tag becomes an empty string and a null array of variable names becomes an
            // empty list, because protobuf setters reject null. The setters return the same
            // builder, so reassigning protoJobData changes nothing.
            protoJobData = protoJobData
                    .setApiTag(simManaTasksJobData.getApiTag() == null ? "" : simManaTasksJobData.getApiTag())
                    .setAutoAddClientPath(simManaTasksJobData.isAutoAddClientPath())
                    .addAllEnvironmentVariables(
                            simManaTasksJobData.getEnvironmentVariableNames() == null
                                    ? Collections.emptyList()
                                    : Arrays.asList(simManaTasksJobData.getEnvironmentVariableNames()))
                    .setLeadingTaskNum(simManaTasksJobData.getLeadingTaskNum())
                    .setNumLabs(simManaTasksJobData.getNumLabs());
        }
        // The message is built after the optional section, so both paths end in one CachedJobData.
        Worker.CachedJobData protoCachedJobData = protoJobData.build();

        // Convert the TaskData cached in MatlabTaskExecutionData directly
        final MatlabTaskExecutionData.TaskData taskData = jt.getTaskData();
        // The task function and input arguments may each be missing. For example, a null input
        // item gives OptionalData with its presence flag unset, while the count of output
        // arguments is copied as is.
        Worker.CachedTaskData protoCachedTaskData = Worker.CachedTaskData.newBuilder()
                .setFunction(createOptionalData(taskData.getMLFunction()))
                .setInputArguments(createOptionalData(taskData.getInputData()))
                .setNumOutputArguments(taskData.getNumOutArgs())
                .build();

        // The cluster data mixes two sources: the security and session settings come from jmInfo,
        // and the host, naming and licensing settings come from the local job manager.
        final WorkerServiceJobManagerInfo jmInfo = matlabTaskExecutionInfo.getJobManagerInfo();
        // This value is read once and written into the cluster data as the online licensing
        // requirement.
        final boolean requiresWebLicensing = matlabTaskExecutionInfo.getJobManagerLocal().requireWebLicensing();
        // The admin user defaults to an empty string because a protobuf string setter rejects
        // null.
        String adminUser = "";
        // Both the identity and its simple username are checked, so a missing identity or a
        // missing name each leave the default empty string.
        if (jmInfo.getAdminUserIdentity()!=null && jmInfo.getAdminUserIdentity().getSimpleUsername()!=null) {
            // Only reached when both checks pass, so the value set here is never null.
            adminUser  = jmInfo.getAdminUserIdentity().getSimpleUsername();
        }
        // Convert the job manager information.
        final Worker.CachedClusterData protoCachedClusterData = Worker.CachedClusterData.newBuilder()
                .addAllAllHostAddresses(matlabTaskExecutionInfo.getJobManagerLocal().getAllHostAddresses() == null ? Collections.emptyList() : Arrays.asList(matlabTaskExecutionInfo.getJobManagerLocal().getAllHostAddresses()))
                .setHasSecureCommunication(jmInfo.isUsingSecureCommunication())
                .setHostname(matlabTaskExecutionInfo.getJobManagerLocal().getHostName())
                .setLookupURL(matlabTaskExecutionInfo.getJobManagerLocal().getLookupURL())
                .setName(matlabTaskExecutionInfo.getJobManagerLocal().getName())
                .setRequiresOnlineLicensing(requiresWebLicensing)
                .setSecurityLevel(matlabTaskExecutionInfo.getJobManagerLocal().getSecurityLevel())
                .setWorkerProxiesPoolConnections(matlabTaskExecutionInfo.getJobManagerLocal().workerProxiesPoolConnections())
                .setAdminUser(adminUser)
                .setAuthorizationLevel(AuthorisationLevelConverter.convertToProto(jmInfo.getAuthorisationLevel()))
                .setAllowClientPasswordCache(jmInfo.isUsingSecureCommunication())
                .setMpiLibraryName(jmInfo.getMpiLibraryName())
                .setRunAsUser(jmInfo.isRunAsUser())
                .setRequiresClientCertificate(matlabTaskExecutionInfo.getJobManagerLocal().requireClientCertificate())
                .setRequiresSystemUser(jmInfo.requiresSystemUser())
                .setVerifiesSystemCredentials(jmInfo.verifiesSystemCredentials())
                .build();

        // return the newly created matlabTaskExecutionInfo.
        return Worker.MatlabTaskExecutionInfo.newBuilder()
                .setLogLevel(matlabTaskExecutionInfo.getLogLevel())
                .setLogSpec(StringConverter.convertToProto(matlabTaskExecutionInfo.getLogSpec()))
                .setWorkerProperties(WorkerPropertiesConverter.convertToProto(matlabTaskExecutionInfo.getWorker().getWorkerProperties()))
                .setFileDependencyDir(matlabTaskExecutionInfo.getFileDependencyDir())
                .setWorkerDir(matlabTaskExecutionInfo.getWorkerDir())
                .setPerformJobInit(matlabTaskExecutionInfo.getPerformJobInit())
                .setPerformUserInit(matlabTaskExecutionInfo.getPerformUserInit())
                .setUsername(matlabTaskExecutionInfo.getUserCredentials().getUserIdentity().getSimpleUsername())
                .setJobIDNumAndType(JobIDAndMLTypeConverter.convertToProto(jobIDAndMLType))
                .setTaskIDAndNum(TaskIDAndNumConverter.convertToProto(taskIDAndNum))
                .setPreviousTaskIDAndNum(TaskIDAndNumConverter.convertToProto(jt.getPreviousTaskIDAndNum()))
                .setTaskAttempt(jt.getJobAndTaskID().getTaskAttemptIdentifier().getAttemptNum())
                .setNumThreads(jt.getNumThreads())
                .setWebLicenseInfo(WebLicenseCredentialsConverter.convertToProto(webLicenseCredentials))
                .setEnvironmentVariables(Security.EnvironmentVariables.newBuilder().putAllValues(envVars))
                .setAuthToken(chainedAuthenticationToken == null
                        ? Security.SerialisedHashedCredential.getDefaultInstance()
                        : adaptAuthenticationToken(chainedAuthenticationToken))
                .setJobManagerName(matlabTaskExecutionInfo.getJobManagerLocal().getName())
                .setConnectEndpoint(adaptConnectEndpoint(jmInfo.getConnectEndpoint()))
                .setPortSelectionInformation(PortSelectionInformationConverter.convertToProto(jt.getPortSelectionInformation()))
                .setCachedJobData(protoCachedJobData)
                .setCachedTaskData(protoCachedTaskData)
                .setCachedClusterData(protoCachedClusterData)
                .setSessionID(jmInfo.getSessionID())
                .build();
    }

    /**
     * Wraps an optional byte array item into an OptionalData protobuf.
     *
     * @param byteArrayItem The byteArrayItem to check.
     * @return an {@link Worker.OptionalData} instance.
     */
    private static Worker.OptionalData createOptionalData(ByteArrayItem byteArrayItem) {
        // A null item gives the default OptionalData, whose presence flag is false. This lets the
        // receiver tell an absent item apart from an empty one.
        if (byteArrayItem == null) {
            return Worker.OptionalData.getDefaultInstance();
        } else {
            // A present item with an empty byte array still gives a presence flag of true and
            // empty data.
            return Worker.OptionalData.newBuilder()
                    .setIsPresent(true)
                    .setData(ByteArrayConverter.convertToProto(byteArrayItem.getData()))
                    .build();
        }
    }

    /**
     * Fills HashedCredentials with the value from getHashedPassword().get(), the user identity and
     * each digest algorithm in the order the chain yields them. The whole message is then
     * serialized to bytes and nested inside SerialisedHashedCredential.
     */
    private static Security.SerialisedHashedCredential adaptAuthenticationToken(final ChainedAuthenticationToken token) {
        // Get a builder for the hashed credentials
        final Security.HashedCredentials.Builder builder = Security.HashedCredentials.newBuilder();
        // Set the hashed password
        builder.setHashedCredentials(ByteArrayConverter.convertToProto(token.getHashedPassword().get()));
        // Set the user identity
        builder.setUser(UserIdentityConverter.toProto(token.getUserIdentity()));
        // Convert and set each digest algorithm as protobuf
        token.getDigestAlgorithmChain().forEach(algo -> builder.addAlgorithmChain(DigestAlgorithmConverter.toProto(algo)));
        // Serialize the hash credentials into bytes in the SerialisedHashCredentials message.
        return Security.SerialisedHashedCredential.newBuilder().setHashedCredentials(builder.build().toByteString()).build();
    }

    /**
     * Convert spf {@link ConnectEndpoint} information to {@link com.mathworks.toolbox.distcomp.proto.Worker.ConnectEndpoint}.
     * @param endpoint the Java object to convert.
     * @return protobuf representation of the java object.
     */
    private static Worker.ConnectEndpoint adaptConnectEndpoint(final ConnectEndpoint endpoint) {
        // Copies host, port and TLS settings field for field. The endpoint is dereferenced at
        // once, so the caller must pass a non-null one.
        return Worker.ConnectEndpoint.newBuilder()
                .setHostname(endpoint.getHostname())
                .setPort(endpoint.getPort())
                .setUsesTLS(endpoint.isUsesTLS())
                .setVerifyPeer(endpoint.isTLSVerifyPeer())
                .setClientCertificate(endpoint.getTLSCertificate())
                .setClientPrivateKey(endpoint.getTLSPrivateKey())
                .setTrustedCA(endpoint.getTLSTrustedCA())
                .build();
    }
}
