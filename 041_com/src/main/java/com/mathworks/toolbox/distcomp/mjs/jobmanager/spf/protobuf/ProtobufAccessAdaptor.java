/*
 * Serves the job manager's client-facing remote calls. Each call decodes a protocol-buffer
 * argument message from an InputPayload, calls the matching job or task access object, and encodes
 * the result into an OutputPayload. Every public method passes ProtobufMethodInvoker.invoke a call
 * name and a lambda; the lambda parses its args, converts IDs and other fields with the converter
 * classes, turns the request's authentication store into a SimpleMultiUserCredentialProvider
 * through the security adaptor, and then delegates. Bulk data travels beside the protobuf bytes:
 * incoming values are read from a TransferableDataSource, and outgoing ones are gathered in a
 * StreamSerializableSink that is returned with the message. Listener calls look up a ClientSession
 * by ID so that the session's registerWorkUnitListener callback can be attached. The two inner
 * abstract classes hold the shared flow for reading and writing named properties, and anonymous
 * subclasses supply the job- or task-specific steps.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf;

import com.google.protobuf.Message;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PackageInfo;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.session.ClientSession;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.session.ClientSessionStore;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.AccessAdaptor;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.StreamSerializableSink;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.TransferableDataSource;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto.SimpleMultiUserCredentialProvider;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto.UserCredentialsProvider;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.EventTypeConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.JiniUuidConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.JobStatusDataConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.StreamSerializableDataConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.StringArrayConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.TaskCreationDataConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.TransferableDataConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.UserIdentityConverter;
import com.mathworks.toolbox.distcomp.mjs.workunit.DistcompListenableAccessImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.Job;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobExecutionOptions;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertyGet;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertySet;
import com.mathworks.toolbox.distcomp.mjs.workunit.Task;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAccessImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAttemptIdentifier;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnit;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.EventType;
import com.mathworks.toolbox.distcomp.proto.Client;
import com.mathworks.toolbox.distcomp.proto.Common;
import com.mathworks.toolbox.distcomp.spf.InputPayload;
import com.mathworks.toolbox.distcomp.spf.OutputPayload;
import com.mathworks.toolbox.distcomp.spf.StreamSerializable;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobStatusData;
import com.mathworks.toolbox.distcomp.util.protobuf.AnyPacker;
import com.mathworks.toolbox.distcomp.util.protobuf.AnyUnpacker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

import net.jini.id.Uuid;

/**
 * AccessAdaptor implementation that handles the conversion of the
 * arguments and return data using protocol buffers.
 */
public final class ProtobufAccessAdaptor implements AccessAdaptor {
    static {
        // Runs once when the class is loaded, before any instance exists, so PropertyAccess is
        // initialised before any createJobGet, createTaskGet, createJobSet or createTaskSet call
        // made by the property methods below.
        PropertyAccess.init();
    }

    /**
     * Receives every job-level call, including the key-value store calls, which pass it IDs named
     * as work units; it is also the default target for event listeners whose IDs it recognises as
     * job IDs.
     */
    private final JobAccessImpl fJobAccess;
    /**
     * Receives task-level calls, and in createTask it is also asked for the task numbers of the
     * newly created tasks.
     */
    private final TaskAccessImpl fTaskAccess;
    /**
     * Converts the protobuf authentication store (and, in updateJobCredentials, the job credential
     * store) in each request into the provider types that the access objects accept.
     */
    private final ProtobufSecurityModuleAdaptor fSecurityAdaptor;
    /**
     * Maps the session ID string carried in listener and task-creation requests to the
     * ClientSession whose listener callback is registered.
     */
    private final ClientSessionStore fClientSessionStore;

    /**
     * Stores the four collaborators as given; nothing is checked or copied here, so any null shows
     * up only when a call first uses that collaborator.
     */
    public ProtobufAccessAdaptor(JobAccessImpl jobAccess,
                                 TaskAccessImpl taskAccess,
                                 ProtobufSecurityModuleAdaptor securityAdaptor,
                                 ClientSessionStore clientSessionStore) {
        fJobAccess = jobAccess;
        fTaskAccess = taskAccess;
        fSecurityAdaptor = securityAdaptor;
        fClientSessionStore = clientSessionStore;
    }

    /**
     * Retrieves arbitrary properties from workunits (Job or Task).  This subclass implements the property mechanism
     * specific to the Protocol Buffers BER.  The job properties are retrieved in three steps:
     * <ol>
     *     <li>Retrieve the job properties encoded protobuf arguments</li>
     *     <li>Call the client access impl methods corresponding to the properties</li>
     *     <li>Encode the property values into a protobuf return and return it</li>
     * </ol>
     *
     * <p>See documentation for {@link AccessAdaptor#getJobProperties} for
     * details.</p>
     *
     * @param inputPayload payload containing encoded getJobProperties arguments
     * @return outputPayload with serialized properties
     */
    @Override
    public OutputPayload getJobProperties(InputPayload inputPayload) {
        // The anonymous PropertyGetter captures this adaptor, so its overrides reach fJobAccess;
        // getWorkUnitProperties runs the shared decode/invoke/encode flow and calls back into
        // createGet and invokeGets.
        return ProtobufMethodInvoker.invoke("getJobProperties", () -> new PropertyGetter<Job>() {
            @Override
            protected ProtobufPropertyGet<?, ? super Job> createGet(String propertyName, StreamSerializableSink sink) {
                // Each requested name is mapped to a job-specific getter that writes any streamed
                // output into the shared sink.
                return PropertyAccess.createJobGet(propertyName, sink);
            }

            @Override
            protected void invokeGets(Uuid[] workUnitIDs,
                                      List<PropertyGet<?, ? super Job>> gets,
                                      SimpleMultiUserCredentialProvider authenticationStore) throws TransferableMJSException {

                // Runs all the getters against every listed job in one call; the getters hold the
                // values that the caller later packs into the reply.
                fJobAccess.getJobProperties(workUnitIDs, gets, authenticationStore);
            }
        }.getWorkUnitProperties(inputPayload));
    }

    /**
     * Updates an arbitrary set of properties on a job workunit.  This subclass implements the property mechanism
     * specific to the Protocol Buffers BER.  The job properties are set in three steps:
     * <ol>
     *     <li>Retrieve the encoded protobuf arguments describing the operations to perform</li>
     *     <li>Call the client access impl methods with decoded objects that configure the job properties</li>
     *     <li>Encode an empty return and return it</li>
     * </ol>
     *
     * <p>See documentation for {@link AccessAdaptor#setJobProperties} for
     * details.</p>
     *
     * @param inputPayload payload containing encoded setJobProperties arguments
     * @return an empty outputPayload
     */
    @Override
    public OutputPayload setJobProperties(InputPayload inputPayload) {
        // Same shape as getJobProperties, but uses PropertySetter: each named value is decoded
        // into a set operation, and an empty result is returned once all sets have been applied.
        return ProtobufMethodInvoker.invoke("setJobProperties", () -> new PropertySetter<Job>() {
            @Override
            protected PropertySet<?, ? super Job> createSet(String propertyName, Message value, TransferableDataSource rootDataSource) {
                return PropertyAccess.createJobSet(propertyName, value, rootDataSource);
            }

            @Override
            protected void invokeSets(Uuid[] jobIDs, List<PropertySet<?, ? super Job>> sets, SimpleMultiUserCredentialProvider accessValidator) throws TransferableMJSException {
                // Every set in the list is applied to every listed job through one call, with the
                // request's credentials.
                fJobAccess.setJobProperties(jobIDs, sets, accessValidator);
            }

        }.setWorkUnitProperties(inputPayload));
    }

    /**
     * Retrieves arbitrary properties from workunits (Job or Task).  This subclass implements the property mechanism
     * specific to the Protocol Buffers BER.  The job properties are retrieved in three steps:
     * <ol>
     *     <li>Retrieve the job properties encoded protobuf arguments</li>
     *     <li>Call the client access impl methods corresponding to the properties</li>
     *     <li>Encode the property values into a protobuf return and return it</li>
     * </ol>
     *
     * <p>See documentation for {@link AccessAdaptor#getTaskProperties} for
     * details.</p>
     *
     * @param inputPayload payload containing encoded getTaskProperties arguments
     * @return outputPayload with serialized properties
     */
    @Override
    public OutputPayload getTaskProperties(InputPayload inputPayload) {
        // Mirrors getJobProperties with task-specific getters and fTaskAccess; the input and
        // output message types are the same for jobs and tasks.
        return ProtobufMethodInvoker.invoke("getTaskProperties", () -> new PropertyGetter<Task>() {
            @Override
            protected ProtobufPropertyGet<?, ? super Task> createGet(String propertyName, StreamSerializableSink sink) {
                return PropertyAccess.createTaskGet(propertyName, sink);
            }

            @Override
            protected void invokeGets(Uuid[] workUnitIDs,
                                      List<PropertyGet<?, ? super Task>> gets,
                                      SimpleMultiUserCredentialProvider accessValidator) throws TransferableMJSException {

                // Task getters are executed against the listed task IDs with the request's
                // credentials.
                fTaskAccess.getTaskProperties(workUnitIDs, gets, accessValidator);
            }
        }.getWorkUnitProperties(inputPayload));
    }

    /**
     * Updates an arbitrary set of properties on a task workunit.  This subclass implements the property mechanism
     * specific to the Protocol Buffers BER.  The task properties are set in three steps:
     * <ol>
     *     <li>Retrieve the encoded protobuf arguments describing the operations to perform</li>
     *     <li>Call the client access impl methods with decoded objects that configure the task properties</li>
     *     <li>Encode an empty return and return it</li>
     * </ol>
     *
     * <p>See documentation for {@link AccessAdaptor#setTaskProperties} for
     * details.</p>
     *
     * @param inputPayload payload containing encoded setTaskProperties arguments
     * @return an empty outputPayload
     */
    @Override
    public OutputPayload setTaskProperties(InputPayload inputPayload) {
        // Mirrors setJobProperties, but builds task setters and applies them through fTaskAccess.
        return ProtobufMethodInvoker.invoke("setTaskProperties", () -> new PropertySetter<Task>() {
            @Override
            protected PropertySet<?, ? super Task> createSet(String propertyName, Message value, TransferableDataSource rootDataSource) {
                return PropertyAccess.createTaskSet(propertyName, value, rootDataSource);
            }

            @Override
            protected void invokeSets(Uuid[] taskIDs, List<PropertySet<?, ? super Task>> sets, SimpleMultiUserCredentialProvider accessValidator) throws TransferableMJSException {
                fTaskAccess.setTaskProperties(taskIDs, sets, accessValidator);
            }

        }.setWorkUnitProperties(inputPayload));
    }

    /**
     * <p>See documentation for {@link AccessAdaptor#addEventListener} for
     * details.</p>
     *
     * @param inputPayload payload containing encoded addEventListener arguments
     * @return an empty outputPayload
     */
    @Override
    public OutputPayload addEventListener(InputPayload inputPayload) {

        // A null implementation leaves doAddEventListener to pick job or task access from the IDs
        // themselves.
        return ProtobufMethodInvoker.invoke("addEventListener", () -> doAddEventListener(inputPayload, null));
    }

    /**
     * See documentation for {@link AccessAdaptor#addJobEventListener} for details.
     */
    @Override
    public OutputPayload addJobEventListener(InputPayload inputPayload) {
        // Passing fJobAccess forces job-level registration, skipping the job-versus-task check in
        // doAddEventListener.
        return ProtobufMethodInvoker.invoke("addJobEventListener", () -> doAddEventListener(inputPayload, fJobAccess));
    }

    /**
     * See documentation for {@link AccessAdaptor#addTaskEventListener} for details.
     */
    @Override
    public OutputPayload addTaskEventListener(InputPayload inputPayload) {
        // Passing fTaskAccess forces task-level registration, skipping the job-versus-task check
        // in doAddEventListener.
        return ProtobufMethodInvoker.invoke("addTaskEventListener", () -> doAddEventListener(inputPayload, fTaskAccess));
    }

    /**
     * Shared body of the three add-listener calls; the declared Exception covers the protobuf
     * parse error and whatever the access object throws.
     */
    private OutputPayload doAddEventListener(InputPayload inputPayload, DistcompListenableAccessImpl specifiedImpl) throws Exception {
        Client.AddEventListenerArgs args = Client.AddEventListenerArgs.parseFrom(
            ProtobufAdaptorHelper.getProtobufBytes(inputPayload));

        Uuid[] targetIDs = JiniUuidConverter.convertFromProto(args.getWorkUnitIDsList());
        EventType[] eventTypes = EventTypeConverter.fromProto(args.getTypesToRegisterForList());
        String sessionID = args.getSessionID();

        // The session must already be in the store; the listener callback registered below is a
        // method of this session.
        ClientSession clientSession = fClientSessionStore.getSession(sessionID);
        // An unknown session ID is logged at SEVERE and no listener is added, yet the caller still
        // gets an empty success result, so the failure is visible only in the log.
        if (clientSession == null) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Attempted to add event listener for a null session");
        } else {

            PackageInfo.LOGGER.log(Level.FINER, "Adding event listener for session id: " + sessionID);
            // Choice order: an explicit implementation wins; otherwise fJobAccess is used when it
            // reports the IDs as job IDs, and fTaskAccess is used in every other case. Example:
            // with a null specifiedImpl and task IDs that areJobIDs rejects, registration goes to
            // fTaskAccess.
            DistcompListenableAccessImpl access = specifiedImpl != null ? specifiedImpl : this.fJobAccess.areJobIDs(targetIDs) ? this.fJobAccess : this.fTaskAccess;
            // Events for the listed IDs and types are routed to the session through its
            // registerWorkUnitListener method reference.
            access.addEventListener(targetIDs, eventTypes, clientSession::registerWorkUnitListener);
        }
        // The reply carries no data; success only means the request was processed, not that a
        // listener was added.
        return ProtobufResultBuilder.createEmptyResult();
    }

    /**
     * <p>See documentation for {@link AccessAdaptor#removeEventListener} for details.</p>
     *
     * @param inputPayload payload containing encoded removeEventListener arguments
     * @return an empty outputPayload
     */
    @Override
    public OutputPayload removeEventListener(InputPayload inputPayload) {
        // Unregisters from the session directly rather than through an access object, so job and
        // task IDs need no separate handling here.
        return ProtobufMethodInvoker.invoke("removeEventListener", () ->  {
            Client.RemoveEventListenerArgs args = Client.RemoveEventListenerArgs.parseFrom(
                ProtobufAdaptorHelper.getProtobufBytes(inputPayload));

            Uuid[] targetIDs = JiniUuidConverter.convertFromProto(args.getWorkUnitIDsList());
            EventType[] eventTypes = EventTypeConverter.fromProto(args.getTypesRegisteredForList());
            String sessionID = args.getSessionID();

            ClientSession clientSession = fClientSessionStore.getSession(sessionID);
            // IDs and event types are paired by index: the i-th ID is unregistered for the i-th
            // type. The types list must therefore have at least as many entries as the IDs list;
            // for example, two IDs with one type would overrun eventTypes.
            for (int ii = 0; ii < targetIDs.length; ++ii) {
                clientSession.unregisterWorkUnitListener(targetIDs[ii], eventTypes[ii]);
            }
            return ProtobufResultBuilder.createEmptyResult();
        });
    }

    @Override
    public OutputPayload getJobStatusData(InputPayload inputPayload) {
        // Read-only call with no authentication store in its arguments; status data is fetched for
        // every listed job.
        return ProtobufMethodInvoker.invoke("getJobStatusData", () -> {
            Client.GetJobStatusDataArgs args = Client.GetJobStatusDataArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(inputPayload));

            Uuid[] jobIDs = JiniUuidConverter.convertFromProto(args.getJobIDsList());

            JobStatusData[] results = fJobAccess.getStatusData(jobIDs);

            Client.GetJobStatusDataReturn.Builder getJobStatusDataReturnBuilder = Client.GetJobStatusDataReturn.newBuilder();

            // Converted entries are added in the order fJobAccess returned them, so the client can
            // match values to its job IDs by position.
            Arrays.stream(results).map(JobStatusDataConverter::convertToProto).forEach(getJobStatusDataReturnBuilder::addValues);

            return ProtobufResultBuilder.createResult(getJobStatusDataReturnBuilder.build());
        });
    }

    @Override
    public OutputPayload createTask(InputPayload inputPayload) {

        // Decodes the task definitions, creates the tasks under the given jobs, and returns each
        // new task's ID paired with its number.
        return ProtobufMethodInvoker.invoke("createTask", () -> {

            Client.CreateTaskArgs args = Client.CreateTaskArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(inputPayload));
            // Carries the streamed data that the task creation entries refer to; the converter
            // below reads from it while building each TaskInfo.
            TransferableDataSource dataSource = ProtobufAdaptorHelper.getStreamedInputData(inputPayload);

            String sessionID = args.getSessionID();

            // Looked up so each new task can be given the session's registerWorkUnitListener
            // callback as it is converted.
            ClientSession clientSession = fClientSessionStore.getSession(sessionID);

            Uuid[] jobIDs = JiniUuidConverter.convertFromProto(args.getJobIDsList());
            // One TaskInfo is built per creation entry, in request order, and each receives the
            // shared data source and the session callback.
            TaskInfo[] tasks = args.getTaskCreationDataList()
                    .stream().map(creationData -> TaskCreationDataConverter
                            .fromProto(creationData, dataSource, clientSession::registerWorkUnitListener))
                    .toArray(TaskInfo[]::new);

            // Credentials are adapted only after the tasks are decoded, so a malformed task entry
            // fails before the security adaptor is called.
            SimpleMultiUserCredentialProvider authenticationStore = fSecurityAdaptor.adaptAuthenticationStore(args.getAuthenticationStore());

            // The returned IDs are assumed to be in the same order as the tasks array, since the
            // reply pairs them positionally.
            Uuid[] taskIDs = fJobAccess.createTask(jobIDs, tasks, authenticationStore);

            List<Common.Uuid> taskIDProtos = JiniUuidConverter.convertToProto(taskIDs);

            // Numbers are fetched only after creation, because they are assigned to the IDs that
            // the create call has just produced.
            long[] taskNums = fTaskAccess.getNum(taskIDs);

            Client.CreateTaskReturn.Builder returnBuilder = Client.CreateTaskReturn.newBuilder();
            // Index i ties together the Jini ID, its protobuf form and its number. Example: three
            // created tasks give three TaskIDAndNum entries, the second built from
            // taskIDProtos.get(1) and taskNums[1].
            for (int i = 0; i < taskIDs.length; ++i) {
                returnBuilder.addTaskIDAndNums(Common.TaskIDAndNum.newBuilder().setTaskID(taskIDProtos.get(i)).setNum(taskNums[i]));
            }

            return ProtobufResultBuilder.createResult(returnBuilder.build());
        });
    }

    @Override
    public OutputPayload cancelJobs(InputPayload inputPayload) {

        // Cancels the listed jobs; the cancel message strings are passed in the order they arrived
        // in the request.
        return ProtobufMethodInvoker.invoke("cancelJobs", () -> {
            Client.CancelJobsArgs args = Client.CancelJobsArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(inputPayload));

            Uuid[] jobIDs = JiniUuidConverter.convertFromProto(args.getJobIDsList());
            // Presizing the array to the list count lets toArray fill it in place; an empty list
            // gives an empty array.
            String[] cancelMessages = args.getCancelMessagesList().toArray(new String[args.getCancelMessagesCount()]);

            // The adapted authentication store is what fJobAccess uses to authorise cancelling
            // each job.
            SimpleMultiUserCredentialProvider authenticationStore = fSecurityAdaptor.adaptAuthenticationStore(args.getAuthenticationStore());

            fJobAccess.cancel(jobIDs, cancelMessages, authenticationStore);

            return ProtobufResultBuilder.createEmptyResult();
        });
    }

    @Override
    public OutputPayload cancelTasks(InputPayload inputPayload) {

        // Same flow as cancelJobs, but the IDs are task IDs and the work goes to fTaskAccess.
        return ProtobufMethodInvoker.invoke("cancelTasks", () -> {
            Client.CancelTasksArgs args = Client.CancelTasksArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(inputPayload));

            Uuid[] taskIDs = JiniUuidConverter.convertFromProto(args.getTaskIDsList());
            String[] cancelMessages = args.getCancelMessagesList().toArray(new String[args.getCancelMessagesCount()]);

            SimpleMultiUserCredentialProvider authenticationStore = fSecurityAdaptor.adaptAuthenticationStore(args.getAuthenticationStore());


            // Messages are handed over in request order alongside the task IDs, with no length
            // check here.
            fTaskAccess.cancel(taskIDs, cancelMessages, authenticationStore);
            return ProtobufResultBuilder.createEmptyResult();
        });
    }

    @Override
    public OutputPayload destroyJobs(InputPayload inputPayload) {

        // Destroys the listed jobs after adapting the request's authentication store; the reply is
        // empty.
        return ProtobufMethodInvoker.invoke("destroyJobs", () -> {
            Client.DestroyJobsArgs args = Client.DestroyJobsArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(inputPayload));

            Uuid[] jobIDs = JiniUuidConverter.convertFromProto(args.getJobIDsList());

            SimpleMultiUserCredentialProvider authenticationStore = fSecurityAdaptor.adaptAuthenticationStore(args.getAuthenticationStore());

            // Authorisation and the actual removal both happen inside fJobAccess.destroy.
            fJobAccess.destroy(jobIDs, authenticationStore);
            return ProtobufResultBuilder.createEmptyResult();
        });
    }

    @Override
    public OutputPayload destroyTasks(InputPayload inputPayload) {

        // Task counterpart of destroyJobs, delegating to fTaskAccess.destroy with the same
        // argument shape.
        return ProtobufMethodInvoker.invoke("destroyTasks", () -> {
            Client.DestroyTasksArgs args = Client.DestroyTasksArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(inputPayload));

            Uuid[] taskIDs = JiniUuidConverter.convertFromProto(args.getTaskIDsList());
            SimpleMultiUserCredentialProvider authenticationStore = fSecurityAdaptor.adaptAuthenticationStore(args.getAuthenticationStore());

            fTaskAccess.destroy(taskIDs, authenticationStore);
            return ProtobufResultBuilder.createEmptyResult();
        });
    }

    @Override
    public OutputPayload submitJobs(InputPayload inputPayload) {

        // Submits the listed jobs using the startup environment sent by the client.
        return ProtobufMethodInvoker.invoke("submitJobs", () -> {
            Client.SubmitJobsArgs args = Client.SubmitJobsArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(inputPayload));

            Uuid[] jobIDs = JiniUuidConverter.convertFromProto(args.getJobIDsList());

            SimpleMultiUserCredentialProvider authenticationStore = fSecurityAdaptor.adaptAuthenticationStore(args.getAuthenticationStore());

            // The startup environment map is copied into a new HashMap before it is given to
            // JobExecutionOptions, together with a fixed false flag.
            JobExecutionOptions jobExecutionOptions = new JobExecutionOptions(false, new HashMap<>(args.getStartupEnvironmentMap()));

            // All listed jobs are submitted in one call with the same execution options and
            // credentials.
            fJobAccess.submit2(jobIDs, jobExecutionOptions, authenticationStore);
            return ProtobufResultBuilder.createEmptyResult();
        });
    }

    @Override
    public OutputPayload submitTaskResult(InputPayload inputPayload) {
        // Records the outcome of one task attempt; the small fields come from the protobuf message
        // and the large values come from the streamed data.
        return ProtobufMethodInvoker.invoke("submitTaskResult", () -> {
            Client.SubmitTaskResultArgs args = Client.SubmitTaskResultArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(inputPayload));
            // Must be created before the three get() calls below, which consume the streamed
            // values in sequence.
            TransferableDataSource dataSource = ProtobufAdaptorHelper.getStreamedInputData(inputPayload);

            Uuid taskID = JiniUuidConverter.convertFromProto(args.getTaskID());
            // Pairs the task ID with the attempt number, so a result is tied to a specific attempt
            // rather than only to the task.
            TaskAttemptIdentifier taskAttemptID = new TaskAttemptIdentifier(taskID, args.getAttempt());

            // The streamed values are read strictly in order: first the result, then the debug log
            // messages, then the profile data. The client must stream them in that order.
            TransferableData result = dataSource.get();
            byte[] errorBytes = args.getError().toByteArray();
            // Read before profileData even though submitResult takes profileData first; swapping
            // these two get() lines would mix up the two values.
            TransferableData debugLogMessages = dataSource.get();
            TransferableData profileData = dataSource.get();

            SimpleMultiUserCredentialProvider authenticationStore = fSecurityAdaptor.adaptAuthenticationStore(args.getAuthenticationStore());

            // Error bytes, message and identifier come from the protobuf fields, while result,
            // profile data and debug log come from the stream.
            fTaskAccess.submitResult(taskID, taskAttemptID, result, errorBytes, args.getErrorMessage(), args.getErrorIdentifier(),
                profileData, debugLogMessages, authenticationStore);
            return ProtobufResultBuilder.createEmptyResult();
        });
    }

    @Override
    public OutputPayload updateJobCredentials(InputPayload inputPayload) {

        // Replaces the stored credentials of the listed jobs for the given user identities,
        // authorised by a separate authentication store.
        return ProtobufMethodInvoker.invoke("updateJobCredentials", () -> {
            Client.UpdateJobCredentialsArgs args = Client.UpdateJobCredentialsArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(inputPayload));

            Uuid[] jobIDs = JiniUuidConverter.convertFromProto(args.getJobIDsList());
            // Identities are converted one by one in request order and stay aligned with the
            // listed job IDs by position.
            UserIdentity[] userIdentities = args.getJobUserIdentitiesList()
                    .stream().map(UserIdentityConverter::fromProto)
                    .toArray(UserIdentity[]::new);

            // The new job credentials use adaptCredentialStore, while the caller's own proof of
            // access uses adaptAuthenticationStore on a different field.
            UserCredentialsProvider newCredentials = fSecurityAdaptor.adaptCredentialStore(args.getJobCredentials());
            SimpleMultiUserCredentialProvider authenticationStore = fSecurityAdaptor.adaptAuthenticationStore(args.getAuthenticationStore());

            fJobAccess.updateJobCredentials(jobIDs, userIdentities, newCredentials, authenticationStore);
            return ProtobufResultBuilder.createEmptyResult();
        });

    }

    @Override
    public OutputPayload putKeyValueStoreEntry(InputPayload inputPayload) {
        // Stores key-value entries whose values arrive partly as streamed data, routed through
        // fJobAccess.
        return ProtobufMethodInvoker.invoke("putKeyValueStoreEntry", () -> {

            Client.PutKeyValueEntryArgs args = Client.PutKeyValueEntryArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(inputPayload));
            TransferableDataSource dataSource = ProtobufAdaptorHelper.getStreamedInputData(inputPayload);

            Uuid[] workUnitIDs = JiniUuidConverter.convertFromProto(args.getWorkUnitIDsList());
            String[] keys = args.getKeysList().toArray(new String[args.getKeysCount()]);
            // One converter is bound to this request's data source, so each value message can
            // resolve the streamed data it refers to.
            TransferableDataConverter converter = new TransferableDataConverter(dataSource);

            // Values are converted in request order and are matched to keys by position inside
            // fJobAccess.
            TransferableData[] values = args.getValuesList()
                .stream().map(converter::fromProto)
                .toArray(TransferableData[]::new);

            SimpleMultiUserCredentialProvider comboCredentials = fSecurityAdaptor.adaptAuthenticationStore(args.getAuthenticationStore());

            // The IDs are named work units here but still go to fJobAccess, with keys and values
            // passed as parallel arrays.
            fJobAccess.putKeyValueStoreEntry(workUnitIDs, keys, values, comboCredentials);
            return ProtobufResultBuilder.createEmptyResult();
        });
    }

    @Override
    public OutputPayload getKeyValueStoreEntry(InputPayload inputPayload) {
        // Fetches stored values and returns them as protobuf entries plus any streamed data
        // gathered while converting them.
        return ProtobufMethodInvoker.invoke("getKeyValueStoreEntry", () -> {

            Client.GetKeyValueStoreEntryArgs args = Client.GetKeyValueStoreEntryArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(inputPayload));
            Uuid[] jobIDs = JiniUuidConverter.convertFromProto(args.getWorkUnitIDsList());
            String[] keys = args.getKeysList().toArray(new String[args.getKeysCount()]);
            SimpleMultiUserCredentialProvider credentialProvider = fSecurityAdaptor.adaptAuthenticationStore(args.getAuthenticationStore());

            StreamSerializable[] entries = fJobAccess.getKeyValueStoreEntry(jobIDs, keys, credentialProvider);

            // The sink is shared with the converter and is read only after every entry has been
            // converted, so the returned list covers all values.
            StreamSerializableSink sink = new StreamSerializableSink();
            StreamSerializableDataConverter serializableDataConverter = new StreamSerializableDataConverter(sink);
            Client.GetKeyValueStoreEntryReturn.Builder entryReturnBuilder = Client.GetKeyValueStoreEntryReturn.newBuilder();

            // Entries are added in the order fJobAccess returned them, which lets the client match
            // them to its keys.
            Arrays.stream(entries).forEach(se -> entryReturnBuilder.addValues(serializableDataConverter.toProto(se)));
            // Unlike most calls here, the result carries both the message and the sink's streamed
            // data list.
            return ProtobufResultBuilder.createResult(entryReturnBuilder.build(), sink.getStreamSerializableDataList());
        });
    }

    @Override
    public OutputPayload getKeyValueStoreKeys(InputPayload inputPayload) {
        // Lists the keys stored for each work unit; no streamed data is involved, so a plain
        // result is returned.
        return ProtobufMethodInvoker.invoke("getKeyValueStoreKeys", () -> {

            Client.GetKeyValueStoreKeysArgs args = Client.GetKeyValueStoreKeysArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(inputPayload));
            Uuid[] workUnitIDs = JiniUuidConverter.convertFromProto(args.getWorkUnitIDsList());
            SimpleMultiUserCredentialProvider authenticationStore = fSecurityAdaptor.adaptAuthenticationStore(args.getAuthenticationStore());

            // The outer array has one inner key array per work unit.
            String[][] keys = fJobAccess.getKeyValueStoreKeys(workUnitIDs, authenticationStore);
            Client.GetKeyValueStoreKeysReturn.Builder keysReturnBuilder = Client.GetKeyValueStoreKeysReturn.newBuilder();
            StringArrayConverter converter = new StringArrayConverter();

            // Each inner array becomes one repeated entry in the reply, in the same order as the
            // work unit IDs.
            Arrays.stream(keys).map(converter::toProto)
                .forEach(keysReturnBuilder::addKeys);

            return ProtobufResultBuilder.createResult(keysReturnBuilder.build());
        });
    }

    @Override
    public OutputPayload removeKeyValueStoreEntry(InputPayload inputPayload) {
        // Removes the named keys from the listed work units through fJobAccess and returns an
        // empty result.
        return ProtobufMethodInvoker.invoke("removeKeyValueStoreEntry", () -> {

            Client.RemoveKeyValueEntryArgs args = Client.RemoveKeyValueEntryArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(inputPayload));
            Uuid[] workUnitIDs = JiniUuidConverter.convertFromProto(args.getWorkUnitIDsList());
            String[] keys = args.getKeysList().toArray(new String[args.getKeysCount()]);
            SimpleMultiUserCredentialProvider authenticationStore = fSecurityAdaptor.adaptAuthenticationStore(args.getAuthenticationStore());

            // The IDs and keys are passed as read from the request, together with the adapted
            // credentials.
            fJobAccess.removeKeyValueEntry(workUnitIDs, keys, authenticationStore);
            return ProtobufResultBuilder.createEmptyResult();
        });
    }

    /**
     * A utility class that can be overridden to require a subclass handle a method implemented by an AccessAdaptor implementation.
     *
     * @param <W> Uses a generic type that must derive from {@link WorkUnit}
     */
    private abstract class PropertyGetter<W extends WorkUnit> {

        /**
         * Order matters: build all getters, run them through invokeGets, and only then read each
         * getter's final message. Reading earlier would pack values that had not been fetched yet.
         */
        OutputPayload getWorkUnitProperties(InputPayload inputPayload) throws IOException, TransferableMJSException {
            Client.GetPropertiesArgs args = Client.GetPropertiesArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(inputPayload));

            StreamSerializableSink sink = new StreamSerializableSink();
            Uuid[] workUnitIDs = JiniUuidConverter.convertFromProto(args.getWorkUnitIDsList());
            SimpleMultiUserCredentialProvider authenticationStore = fSecurityAdaptor.adaptAuthenticationStore(args.getAuthenticationStore());

            // The protobuf wrappers are kept so the names and final messages can be read after the
            // plain PropertyGet objects have run.
            List<ProtobufPropertyGet<?, ? super W>> propertyGets = new ArrayList<>();
            for (String propertyName : args.getPropertyNamesList()) {
                ProtobufPropertyGet<?, ? super W> propertyGet = createGet(propertyName, sink);
                propertyGets.add(propertyGet);
            }
            // The wrappers are unwrapped to their PropertyGet objects; the raw List cast makes the
            // collected list fit the invokeGets parameter type. An empty name list still reaches
            // invokeGets, just with no getters.
            invokeGets(workUnitIDs, (List) propertyGets.stream()
                    .map(ProtobufPropertyGet::getPropertyGet)
                    .collect(Collectors.toList()),
                    authenticationStore);


            // One map entry is written per requested name, in request order; a name requested
            // twice yields two entries.
            Client.GetPropertiesReturn.Builder getPropertiesBuilder = Client.GetPropertiesReturn.newBuilder();
            for (ProtobufPropertyGet<?, ?> propertyGet : propertyGets) {
                getPropertiesBuilder.addPropertyReturnMap(
                    Common.MapStringAny.newBuilder().setKey(propertyGet.getPropertyName())
                        .setValue(AnyPacker.pack(propertyGet.getFinalMessage())));
            }

            // The sink collected streamed values while the getters ran, so its list is sent with
            // the reply.
            return ProtobufResultBuilder.createResult(getPropertiesBuilder.build(), sink.getStreamSerializableDataList());
        }

        /**
         * Returns the getter for one property name; any streamed output it produces must go to the
         * given sink.
         */
        protected abstract ProtobufPropertyGet<?, ? super W> createGet(String propertyName, StreamSerializableSink sink);

        /**
         * Must run every getter against every listed work unit and throw if access or retrieval
         * fails.
         */
        protected abstract void invokeGets(Uuid[] jobIDs, List<PropertyGet<?, ? super W>> gets, SimpleMultiUserCredentialProvider authenticationStore) throws TransferableMJSException;
    }

    /**
     * A utility class that can be overridden to require a subclass handle a method implemented by an AccessAdaptor interface.
     *
     * @param <W> Uses a generic type that must derive from {@link WorkUnit}
     */
    private abstract class PropertySetter<W extends WorkUnit> {
        /**
         * Sets properties on a workunit.
         *
         * @param inputPayload an encoded {@link Client.SetPropertiesArgs} byte<> instance
         * @return a {@link OutputPayload} instance with the result of setting the properties
         * @throws IOException               thrown if a streamed object cannot be deserialized from the inputPayload's data blob.
         * @throws TransferableMJSException  thrown if an error occurs during the actual setting property operation.
         */
        OutputPayload setWorkUnitProperties(InputPayload inputPayload) throws IOException, TransferableMJSException {
            // Each call decodes one SetPropertiesArgs message and applies all of its entries in a
            // single invokeSets call.
            Client.SetPropertiesArgs args = Client.SetPropertiesArgs.parseFrom(ProtobufAdaptorHelper.getProtobufBytes(inputPayload));
            // One data source serves the whole request and is passed to every setter, so setters
            // can read the streamed values their messages refer to.
            TransferableDataSource dataSource = ProtobufAdaptorHelper.getStreamedInputData(inputPayload);

            Uuid[] workUnitIDs = JiniUuidConverter.convertFromProto(args.getWorkUnitIDsList());
            SimpleMultiUserCredentialProvider authenticationStore = fSecurityAdaptor.adaptAuthenticationStore(args.getAuthenticationStore());

            List<PropertySet<?, ? super W>> sets = new ArrayList<>();

            // Entries become setters in request order; a key repeated in the request produces two
            // setters.
            for (Common.MapStringAny entry : args.getPropertyArgsMapList()) {

                // The Any-wrapped value is unpacked to a concrete Message before the subclass maps
                // the key to a setter.
                PropertySet<?, ? super W> currentSet = createSet(entry.getKey(), AnyUnpacker.unpack(entry.getValue()), dataSource);
                sets.add(currentSet);
            }

            // All setters are applied only after every entry has been decoded, so a bad entry
            // fails before any property is changed by this call.
            invokeSets(workUnitIDs, sets, authenticationStore);

            return ProtobufResultBuilder.createEmptyResult();
        }

        /**
         * Builds the setter for one property from its decoded value, drawing any streamed data
         * from rootDataSource.
         */
        protected abstract PropertySet<?, ? super W> createSet(String propertyName, Message value, TransferableDataSource rootDataSource);

        /**
         * Must apply every setter to every listed work unit using the given credentials.
         */
        protected abstract void invokeSets(Uuid[] jobIDs, List<PropertySet<?, ? super W>> sets, SimpleMultiUserCredentialProvider accessValidator) throws TransferableMJSException;

    }

}
