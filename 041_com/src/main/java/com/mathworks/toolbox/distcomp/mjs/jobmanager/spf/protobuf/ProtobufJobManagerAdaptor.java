/*
 * Serves the client-facing protobuf calls of the job manager by delegating each one to a
 * JobManagerService.Access object. Each public method follows the same path: it parses its Args
 * message from the input payload's protobuf bytes, turns identities, credential stores and job
 * data into Java objects through the converters and fSecurityAdaptor, makes one access-layer call,
 * and builds the reply with ProtobufResultBuilder. The three collaborators are set once in the
 * constructor and shared by all calls. Replies that carry bulk data (property gets and cluster
 * logs) return it as a separate stream list next to the message. The four job-creation methods
 * also share createJobID, which asks fJobAccess for the new job's number.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf;

import static com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.ProtobufMethodInvoker.invoke;
import static com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.ProtobufResultBuilder.createEmptyResult;
import static com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.ProtobufResultBuilder.createResult;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerService;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.JobManagerAdaptor;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.MJSEventCallback;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.StreamSerializableSink;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.TransferableDataSource;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto.SimpleMultiUserCredentialProvider;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto.UserCredentialsProvider;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.JiniUuidConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.JobCreationDataConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.JobIDAndMLTypeConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.UserIdentityConverter;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertyGet;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertySet;
import com.mathworks.toolbox.distcomp.proto.Client.AddNewUserArgs;
import com.mathworks.toolbox.distcomp.proto.Client.ChangeCredentialsOfExistingUserArgs;
import com.mathworks.toolbox.distcomp.proto.Client.CheckCredentialsUserOnlyArgs;
import com.mathworks.toolbox.distcomp.proto.Client.CloseClientSessionArgs;
import com.mathworks.toolbox.distcomp.proto.Client.CreateClientSessionReturn;
import com.mathworks.toolbox.distcomp.proto.Client.CreateConcurrentJobArgs;
import com.mathworks.toolbox.distcomp.proto.Client.CreateConcurrentJobReturn;
import com.mathworks.toolbox.distcomp.proto.Client.CreateJobArgs;
import com.mathworks.toolbox.distcomp.proto.Client.CreateJobReturn;
import com.mathworks.toolbox.distcomp.proto.Client.CreateMatlabPoolJobArgs;
import com.mathworks.toolbox.distcomp.proto.Client.CreateMatlabPoolJobReturn;
import com.mathworks.toolbox.distcomp.proto.Client.CreateParallelJobArgs;
import com.mathworks.toolbox.distcomp.proto.Client.CreateParallelJobReturn;
import com.mathworks.toolbox.distcomp.proto.Client.DemoteJobArgs;
import com.mathworks.toolbox.distcomp.proto.Client.GetClusterLogsArgs;
import com.mathworks.toolbox.distcomp.proto.Client.GetClusterLogsReturn;
import com.mathworks.toolbox.distcomp.proto.Client.GetClusterPropertiesArgs;
import com.mathworks.toolbox.distcomp.proto.Client.GetJobsByStateArgs;
import com.mathworks.toolbox.distcomp.proto.Client.GetJobsByStateReturn;
import com.mathworks.toolbox.distcomp.proto.Client.GetPropertiesReturn;
import com.mathworks.toolbox.distcomp.proto.Client.PromoteJobArgs;
import com.mathworks.toolbox.distcomp.proto.Client.SetClusterPropertiesArgs;
import com.mathworks.toolbox.distcomp.proto.Client.UserExistsArgs;
import com.mathworks.toolbox.distcomp.proto.Client.UserExistsReturn;
import com.mathworks.toolbox.distcomp.proto.Common.JobIDNumAndType;
import com.mathworks.toolbox.distcomp.proto.Common.MapStringAny;
import com.mathworks.toolbox.distcomp.proto.Common.StreamingData;
import com.mathworks.toolbox.distcomp.spf.InputPayload;
import com.mathworks.toolbox.distcomp.spf.OutputPayload;
import com.mathworks.toolbox.distcomp.spf.RemoteService;
import com.mathworks.toolbox.distcomp.spf.SPFCallback;
import com.mathworks.toolbox.distcomp.spf.StreamSerializable;
import com.mathworks.toolbox.distcomp.util.protobuf.AnyPacker;
import com.mathworks.toolbox.distcomp.util.protobuf.AnyUnpacker;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.jini.id.Uuid;

/**
 * Adapts the {@link JobManagerService.Access} API to the protobuf-based API. Each method unpacks the protobuf
 * arguments from the input payload, converts them into their Java counterparts, calls the corresponding
 * JobManagerService.Access method and packs the result into a protobuf response.
 *
 * Each method runs through ProtobufMethodInvoker, which turns any thrown exception into an exception result.
 */
public final class ProtobufJobManagerAdaptor implements JobManagerAdaptor {
    // Initialize PropertyAccess before any property get or set is created.
    static {
        // Runs once when the class is loaded, so it comes before any instance exists and before
        // any createClusterGet or createClusterSet call below.
        PropertyAccess.init();
    }

    /**
     * The access layer that every method below delegates its real work to.
     */
    private final JobManagerService.Access fJobManagerAccess;
    /**
     * Turns protobuf credential and authentication-store messages into Java credential providers;
     * it is also handed to JobCreationDataConverter when job data is converted.
     */
    private final ProtobufSecurityModuleAdaptor fSecurityAdaptor;
    /**
     * Used only by createJobID, to look up the numbers of newly created jobs.
     */
    private final JobAccessImpl fJobAccess;

    /**
     * The arguments are stored as given, with no null checks, and all later calls use them.
     */
    public ProtobufJobManagerAdaptor(final JobManagerService.Access jmsAccess,
                                     final ProtobufSecurityModuleAdaptor securityAdaptor,
                                     final JobAccessImpl mjsJobAccess) {
        this.fJobManagerAccess = jmsAccess;
        this.fSecurityAdaptor = securityAdaptor;
        this.fJobAccess = mjsJobAccess;
    }

    @Override
    public OutputPayload createClientSession(final InputPayload input, final SPFCallback callback) {
        // The input payload is not read here; the session is keyed by the SPF callback's own ID.
        return invoke("createClientSession", () -> {
            // Using the callback ID as the session ID means the payload overload of
            // closeClientSession can later remove this same callback by the session ID the client
            // sends back.
            final String sessionID = callback.getID();

            // Wrap the SPF callback so the job manager can send events to the client.
            final MJSEventCallback jmsEventCallback = new MJSEventCallback(callback);

            // The session must be registered before the ID is returned, so the client never holds
            // an ID the access layer does not know about.
            fJobManagerAccess.createClientSession(sessionID, jmsEventCallback);

            final CreateClientSessionReturn.Builder returnBuilder = CreateClientSessionReturn.newBuilder();
            returnBuilder.setSessionID(sessionID);

            return createResult(returnBuilder.build());
        });
    }

    @Override
    public OutputPayload closeClientSession(final InputPayload input, final RemoteService remoteService) {
        // The access-layer session is closed first and the callback removed second; if
        // closeClientSession throws, invoke returns an exception result and the callback stays
        // registered.
        return invoke("closeClientSession", () -> {
            final CloseClientSessionArgs closeArgs =
                    CloseClientSessionArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(input));
            final String clientSessionID = closeArgs.getSessionID();

            fJobManagerAccess.closeClientSession(clientSessionID);

            // Remove the associated callback now that the session is finished.
            remoteService.removeCallback(clientSessionID);

            return createEmptyResult();
        });
    }

    /*
        Closes the client session with the given ID.
     */
    @Override
    public OutputPayload closeClientSession(final String sessionID) {
        // Unlike the payload overload, this one has no RemoteService, so it closes only the
        // access-layer session and leaves any registered callback in place.
        return invoke("closeClientSession", () -> {
            fJobManagerAccess.closeClientSession(sessionID);

            return createEmptyResult();
        });
    }

    @Override
    public OutputPayload ping(final InputPayload input) {
        // The method reference is the whole Callable, so ping always answers with an empty result
        // and never reads its input.
        return invoke("ping", ProtobufResultBuilder::createEmptyResult);
    }

    @Override
    public OutputPayload getClusterProperties(final InputPayload input) {
        // Works in two passes around one access call: it first builds one get per requested name,
        // all writing into a shared sink, and then reads back each get's final message in request
        // order. An empty name list gives an empty return map. A duplicate name gives two separate
        // gets and two map entries with the same key.
        return invoke("getClusterProperties", () -> {
            final GetClusterPropertiesArgs args =
                    GetClusterPropertiesArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(input));

            // This sink object will collect all StreamSerializableData generated by the ProtobufPropertySink
            // instances.
            final StreamSerializableSink sink = new StreamSerializableSink();

            // Now, take each requested property and map it into a PropertyGet instance so we can pass this
            // array into the access layer.
            final List<ProtobufPropertyGet> propertyGets = new ArrayList<>();

            for (final String propertyName : args.getPropertyNamesList()) {
                // All gets share the same sink, so stream data produced by any property's
                // converter ends up in one list for the reply.
                final ProtobufPropertyGet propertyGet = PropertyAccess.createClusterGet(propertyName, sink);
                propertyGets.add(propertyGet);
            }

            // The stream keeps request order, so gets.get(i) is the PropertyGet wrapped by
            // propertyGets.get(i).
            final List<PropertyGet> gets =
                    propertyGets.stream().map(ProtobufPropertyGet::getPropertyGet).collect(Collectors.toList());

            // Invoke the access layer to retrieve all the properties.
            fJobManagerAccess.getClusterProperties((List) gets);

            // Now construct the returned result.
            final GetPropertiesReturn.Builder getBuilder = GetPropertiesReturn.newBuilder();

            // This loop runs after the access call has returned, so each property's sink has
            // already received its value when getFinalMessage is read.
            for (final ProtobufPropertyGet propertyGet : propertyGets) {
                // Pack the underlying generic message into an Any.
                getBuilder.addPropertyReturnMap(MapStringAny.newBuilder()
                        .setKey(propertyGet.getPropertyName())
                        .setValue(AnyPacker.pack(propertyGet.getFinalMessage())));
            }

            // The reply carries both the packed key/value map and all stream data collected in the
            // shared sink during the access call.
            return createResult(getBuilder.build(), sink.getStreamSerializableDataList());
        });
    }

    @Override
    public OutputPayload setClusterProperties(InputPayload request) {
        // Each key/value pair in the request becomes one PropertySet. All of them are applied in a
        // single access call, in request order, under one authentication store.
        return invoke("setClusterProperties", () -> {
            final SetClusterPropertiesArgs args =
                    SetClusterPropertiesArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(request));

            // The streamed input is fetched once and handed to every PropertySet, so a value sent
            // as stream data can be read by whichever property's converter needs it.
            final TransferableDataSource dataSource = ProtobufAdaptorHelper.getStreamedInputData(request);
            final SimpleMultiUserCredentialProvider authStore =
                    fSecurityAdaptor.adaptAuthenticationStore(args.getAuthenticationStore());

            // Collated set of PropertySet instances.
            final List<PropertySet> propertySets = new ArrayList<>();

            // Now, take each property pair and map it into a PropertySet instance so we can pass this array
            // into the access layer.
            for (final MapStringAny propertyValue : args.getPropertyArgsMapList()) {
                // The Any value is unpacked to its concrete message before it is given to the
                // property's set.
                final PropertySet propertySet =
                        PropertyAccess.createClusterSet(propertyValue.getKey(),
                                AnyUnpacker.unpack(propertyValue.getValue()),
                                dataSource);
                propertySets.add(propertySet);
            }

            // The authentication store goes with the whole batch rather than with each property.
            fJobManagerAccess.setClusterProperties((List) propertySets, authStore);

            return createEmptyResult();
        });
    }

    @Override
    public OutputPayload addNewUser(final InputPayload input) {
        // Builds the new user's credentials from the credential store. When the hashed-password
        // store also has an entry for this user, that entry is added as the AUTH_TOKEN credential
        // before the user is created.
        return invoke("addNewUser", () -> {
            final AddNewUserArgs args =
                    AddNewUserArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(input));
            final UserIdentity userIdentity = UserIdentityConverter.fromProto(args.getUser());
            // This provider is changed below when a hashed password exists, so the access layer
            // receives the merged set.
            final UserCredentialsProvider newCredentials = fSecurityAdaptor.adaptCredentialStore(args.getCredentials());

            final SimpleMultiUserCredentialProvider hashedPassword =
                    fSecurityAdaptor.adaptAuthenticationStore(args.getHashedPassword());
            // The lookup uses the same userIdentity, so an entry stored under any other user is
            // ignored and newCredentials goes on unchanged.
            if (hashedPassword.hasCredentials(userIdentity)) {
                newCredentials.putCredentials(CredentialRole.AUTH_TOKEN,
                        hashedPassword.getCredentials(userIdentity, null));
            }

            fJobManagerAccess.addNewUser(userIdentity, newCredentials);

            return createEmptyResult();
        });
    }

    @Override
    public OutputPayload changeCredentialsOfExistingUser(final InputPayload input) {
        // Uses three stores: the new credentials, a new hashed password that is merged in as
        // AUTH_TOKEN the same way as in addNewUser, and a separate store that authenticates the
        // change itself.
        return invoke("changeCredentialsOfExistingUser", () -> {
            final ChangeCredentialsOfExistingUserArgs args =
                    ChangeCredentialsOfExistingUserArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(input));
            final UserIdentity userIdentity = UserIdentityConverter.fromProto(args.getUser());
            final UserCredentialsProvider newCredentials =
                    fSecurityAdaptor.adaptCredentialStore(args.getNewCredentials());

            final SimpleMultiUserCredentialProvider hashedPassword =
                    fSecurityAdaptor.adaptAuthenticationStore(args.getNewHashedPassword());
            // When the new hashed-password store has no entry for this user, only the new
            // credential store is passed on.
            if (hashedPassword.hasCredentials(userIdentity)) {
                newCredentials.putCredentials(CredentialRole.AUTH_TOKEN,
                        hashedPassword.getCredentials(userIdentity, null));
            }

            // This store comes from a different field than the new hashed password; the access
            // layer receives it as a separate argument next to the merged new credentials.
            final SimpleMultiUserCredentialProvider originalPassword =
                    fSecurityAdaptor.adaptAuthenticationStore(args.getAuthenticationStore());

            fJobManagerAccess.changeCredentialsOfExistingUser(userIdentity, originalPassword, newCredentials);

            return createEmptyResult();
        });
    }

    @Override
    public OutputPayload checkCredentialsUserOnly(final InputPayload input) {
        // Nothing from the check is put in the result: the client gets an empty result when the
        // call returns normally, or the exception result built by invoke when it throws.
        return invoke("checkCredentialsUserOnly", () -> {
            final CheckCredentialsUserOnlyArgs args =
                    CheckCredentialsUserOnlyArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(input));
            final SimpleMultiUserCredentialProvider authProvider =
                    fSecurityAdaptor.adaptAuthenticationStore(args.getAuthenticationStore());
            final UserIdentity userIdentity = UserIdentityConverter.fromProto(args.getUser());

            fJobManagerAccess.checkCredentialsUserOnly(userIdentity, authProvider);

            return createEmptyResult();
        });
    }

    @Override
    public OutputPayload userExists(final InputPayload input) {
        // The boolean from the access layer is the only content of the reply.
        return invoke("userExists", () -> {
            final UserExistsArgs args =
                    UserExistsArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(input));
            final UserIdentity userIdentity = UserIdentityConverter.fromProto(args.getUser());

            final boolean exists = fJobManagerAccess.userExists(userIdentity);

            final UserExistsReturn result =
                    UserExistsReturn.newBuilder().setExists(exists).build();

            return createResult(result);
        });
    }

    @Override
    public OutputPayload createJob(final InputPayload input) {
        // Shared shape of the four create methods: convert the common job creation data with the
        // security adaptor, build the authentication store, create the job, then return its ID,
        // number and type. They differ only in the Args and Return types and in which access
        // method they call.
        return invoke("createJob", () -> {
            final CreateJobArgs request =
                    CreateJobArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(input));

            // Construct the core JobInfo object.
            final JobInfo jobInfo =
                    JobCreationDataConverter.fromProto(request.getCommonJobCreationData(), fSecurityAdaptor);
            final SimpleMultiUserCredentialProvider sourceProvider =
                    fSecurityAdaptor.adaptAuthenticationStore(request.getAuthenticationStore());

            // Invoke the underlying jobManagerAccess method.
            final Uuid newJobID = fJobManagerAccess.createJob(jobInfo, sourceProvider);

            // Now convert the JobIDAndType return into a protobuf type.
            final CreateJobReturn returnArgs = CreateJobReturn
                    .newBuilder()
                    .setJobIDNumAndType(createJobID(newJobID, jobInfo.getJobMLType()))
                    .build();

            return createResult(returnArgs);
        });
    }

    @Override
    public OutputPayload createParallelJob(final InputPayload input) {
        // Same flow as createJob, but the job is created through createParallelJob.
        return invoke("createParallelJob", () -> {
            final CreateParallelJobArgs request =
                    CreateParallelJobArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(input));

            // Construct the core JobInfo object.
            final JobInfo jobInfo =
                    JobCreationDataConverter.fromProto(request.getCommonJobCreationData(), fSecurityAdaptor);
            final SimpleMultiUserCredentialProvider sourceProvider =
                    fSecurityAdaptor.adaptAuthenticationStore(request.getAuthenticationStore());

            // Invoke the underlying jobManagerAccess method.
            final Uuid newJobID = fJobManagerAccess.createParallelJob(jobInfo, sourceProvider);

            // Now convert the JobIDAndType return into a protobuf type.
            final CreateParallelJobReturn returnArgs = CreateParallelJobReturn
                    .newBuilder()
                    .setJobIDNumAndType(createJobID(newJobID, jobInfo.getJobMLType()))
                    .build();

            return createResult(returnArgs);
        });
    }

    @Override
    public OutputPayload createMatlabPoolJob(final InputPayload input) {
        // Same flow as createJob, but the job is created through createMatlabPoolJob with two
        // extra arguments.
        return invoke("createMatlabPoolJob", () -> {
            final CreateMatlabPoolJobArgs request =
                    CreateMatlabPoolJobArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(input));

            // Construct the core JobInfo object.
            final JobInfo jobInfo =
                    JobCreationDataConverter.fromProto(request.getCommonJobCreationData(), fSecurityAdaptor);
            final SimpleMultiUserCredentialProvider sourceProvider =
                    fSecurityAdaptor.adaptAuthenticationStore(request.getAuthenticationStore());

            // Invoke the underlying jobManagerAccess method.
            // The last two arguments are always passed as null here.
            final Uuid newJobID = fJobManagerAccess.createMatlabPoolJob(jobInfo, sourceProvider, null, null);

            // Now convert the JobIDAndType return into a protobuf type.
            final CreateMatlabPoolJobReturn returnArgs = CreateMatlabPoolJobReturn
                    .newBuilder()
                    .setJobIDNumAndType(createJobID(newJobID, jobInfo.getJobMLType()))
                    .build();

            return createResult(returnArgs);
        });
    }

    @Override
    public OutputPayload createConcurrentJob(final InputPayload input) {
        // Same flow as createJob, but the job is created through createConcurrentJob.
        return invoke("createConcurrentJob", () -> {
            final CreateConcurrentJobArgs request =
                    CreateConcurrentJobArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(input));

            // Construct the core JobInfo object.
            final JobInfo jobInfo =
                    JobCreationDataConverter.fromProto(request.getCommonJobCreationData(), fSecurityAdaptor);
            final SimpleMultiUserCredentialProvider sourceProvider =
                    fSecurityAdaptor.adaptAuthenticationStore(request.getAuthenticationStore());

            // Invoke the underlying jobManagerAccess method.
            final Uuid newJobID = fJobManagerAccess.createConcurrentJob(jobInfo, sourceProvider);

            // Now convert the JobIDAndType return into a protobuf type.
            final CreateConcurrentJobReturn returnArgs = CreateConcurrentJobReturn
                    .newBuilder()
                    .setJobIDNumAndType(createJobID(newJobID, jobInfo.getJobMLType()))
                    .build();

            return createResult(returnArgs);
        });
    }

    /**
     * Looks up the job number with a one-element array and takes element 0, then combines it with
     * the Uuid and type; for example, Uuid U and type t give getNum({U}) = {n} and a reply of (U,
     * t, n). The job already exists when this runs, so if the lookup throws, the caller gets an
     * exception result even though the job was created.
     */
    private JobIDNumAndType createJobID(final Uuid jobID, final int jobType)
            throws RemoteException, TransferableMJSException {
        final long[] jobNum = fJobAccess.getNum(new Uuid[] {jobID});
        final JobIDAndMLType jobIDAndMLType =
                new JobIDAndMLType(jobID, jobType, jobNum[0]);
        return JobIDAndMLTypeConverter.convertToProto(jobIDAndMLType);
    }

    @Override
    public OutputPayload pauseQueue(final InputPayload request) {
        // The request payload is ignored.
        return invoke("pauseQueue", () -> {
            // Note there are no arguments, just invoke the call.
            fJobManagerAccess.pauseQueue();
            return createEmptyResult();
        });
    }

    @Override
    public OutputPayload resumeQueue(final InputPayload request) {
        // The request payload is ignored, as in pauseQueue.
        return invoke("resumeQueue", () -> {
            fJobManagerAccess.resumeQueue();
            return createEmptyResult();
        });
    }

    @Override
    public OutputPayload promoteJob(final InputPayload request) {
        // Only the job ID is taken from the request; no authentication store is read for this
        // call.
        return invoke("promoteJob", () -> {
            final PromoteJobArgs args =
                    PromoteJobArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(request));
            final Uuid uuid = JiniUuidConverter.convertFromProto(args.getJobID());

            fJobManagerAccess.promote(uuid);

            return createEmptyResult();
        });
    }

    @Override
    public OutputPayload demoteJob(final InputPayload request) {
        // Only the job ID is taken from the request, as in promoteJob.
        return invoke("demoteJob", () -> {
            final DemoteJobArgs args =
                    DemoteJobArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(request));
            final Uuid uuid = JiniUuidConverter.convertFromProto(args.getJobID());

            fJobManagerAccess.demote(uuid);

            return createEmptyResult();
        });
    }

    @Override
    public OutputPayload getClusterLogs(final InputPayload request) {
        // The zip archive does not go inside the message; the message only records stream index 0,
        // and the archive is sent as the stream entry at that index.
        return invoke("getClusterLogs", () -> {
            final GetClusterLogsArgs args =
                    GetClusterLogsArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(request));
            final SimpleMultiUserCredentialProvider authStore =
                    fSecurityAdaptor.adaptAuthenticationStore(args.getAuthenticationStore());

            final StreamSerializable zipData = fJobManagerAccess.getClusterLogs(authStore);
            final GetClusterLogsReturn.Builder returnBuilder = GetClusterLogsReturn.newBuilder();
            // Index 0 matches the zip data's position in responseData; if more stream entries are
            // added, this index must keep pointing at the zip entry.
            returnBuilder.setZipData(StreamingData.newBuilder().setIndex(0));

            // The zip data is sent as the streamed data at index 0.
            final StreamSerializable[] responseData = { zipData };

            return createResult(returnBuilder.build(), responseData);
        });
    }

    @Override
    public OutputPayload getJobsByState(final InputPayload request) {
        return invoke("getJobsByState", () -> {
            // Each inner array returned by getJobs becomes one jobsByState entry, in the order the
            // access layer returns them.
            final GetJobsByStateArgs args =
                    GetJobsByStateArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(request));
            // The Value list gives the raw numeric enum values as boxed Integers, which are
            // unboxed into the int[] that getJobs takes.
            final int[] stateValues = args.getStatesValueList().stream().mapToInt(Integer::intValue).toArray();

            final JobIDAndMLType[][] results = fJobManagerAccess.getJobs(stateValues);

            final GetJobsByStateReturn.Builder returnBuilder = GetJobsByStateReturn.newBuilder();
            for (final JobIDAndMLType[] boxedArray : results) {
                returnBuilder.addJobsByState(JobIDAndMLTypeConverter.convertToProto(boxedArray));
            }

            return createResult(returnBuilder.build());
        });
    }

}
