/*
 * Implements DatabaseStorage on top of a remote web-service client, turning each storage call for
 * data blobs, jobs, tasks and the job queue into a request object sent through the data, job, task
 * or queue access object that the constructor takes from the client. Every service call is wrapped
 * in makeRequestAndRetry, which on a SessionException logs in once more with the current login
 * token and repeats the call once, and which turns quota, session and other service failures into
 * storage exceptions. Jobs and tasks are stored as Java-serialized bytes next to metadata (uuid,
 * state, type, sequence), and are rebuilt through JobImpl.create and TaskImpl.create when read.
 * Query methods send metadata templates, then sort the returned metadata locally by sequence or
 * queue number. The login token is the only mutable shared state: updateCredentials replaces it
 * and retryLogin reads it.
 */
package com.mathworks.toolbox.distcomp.storage.cloud;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.toolbox.distcomp.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.auth.credentials.LoginTokenCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.storage.DataNotFoundException;
import com.mathworks.toolbox.distcomp.storage.DataStorageException;
import com.mathworks.toolbox.distcomp.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.storage.IncorrectStateToDemoteJobException;
import com.mathworks.toolbox.distcomp.storage.IncorrectStateToPromoteJobException;
import com.mathworks.toolbox.distcomp.storage.PackageInfo;
import com.mathworks.toolbox.distcomp.storage.ReadJobsException;
import com.mathworks.toolbox.distcomp.storage.ReadTasksException;
import com.mathworks.toolbox.distcomp.storage.StorageErrorCode;
import com.mathworks.toolbox.distcomp.storage.StorageException;
import com.mathworks.toolbox.distcomp.storage.StorageHelpers;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.storage.WorkUnitStorageException;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.distcomp.util.i18n.I18nRuntimeException;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;
import com.mathworks.webservices.mjs.CloudMJSClient;
import com.mathworks.webservices.mjs.CloudMJSDataAccess;
import com.mathworks.webservices.mjs.CloudMJSJobAccess;
import com.mathworks.webservices.mjs.CloudMJSQueueAccess;
import com.mathworks.webservices.mjs.CloudMJSTaskAccess;
import com.mathworks.webservices.mjs.exception.AuthenticationException;
import com.mathworks.webservices.mjs.exception.QuotaExceededException;
import com.mathworks.webservices.mjs.exception.ResourceExistsException;
import com.mathworks.webservices.mjs.exception.ResourceNotFoundException;
import com.mathworks.webservices.mjs.exception.ServiceException;
import com.mathworks.webservices.mjs.exception.SessionException;
import com.mathworks.webservices.mjs.model.CloudMJSErrorCode;
import com.mathworks.webservices.mjs.model.ErrorReturn;
import com.mathworks.webservices.mjs.model.data.CloudDataMetadata;
import com.mathworks.webservices.mjs.model.job.CloudJob;
import com.mathworks.webservices.mjs.model.job.CloudJobMetadata;
import com.mathworks.webservices.mjs.model.request.CloudDataCloneRequest;
import com.mathworks.webservices.mjs.model.request.CloudDataCreateRequest;
import com.mathworks.webservices.mjs.model.request.CloudDataFullReadRequest;
import com.mathworks.webservices.mjs.model.request.CloudDataFullUpdateRequest;
import com.mathworks.webservices.mjs.model.request.CloudDataRemoveRequest;
import com.mathworks.webservices.mjs.model.request.CloudJobCreateRequest;
import com.mathworks.webservices.mjs.model.request.CloudJobMetadataReadRequest;
import com.mathworks.webservices.mjs.model.request.CloudJobReadRequest;
import com.mathworks.webservices.mjs.model.request.CloudJobRemoveRequest;
import com.mathworks.webservices.mjs.model.request.CloudJobUpdateRequest;
import com.mathworks.webservices.mjs.model.request.CloudLoginRequest;
import com.mathworks.webservices.mjs.model.request.CloudLogoutRequest;
import com.mathworks.webservices.mjs.model.request.CloudQueueDemoteRequest;
import com.mathworks.webservices.mjs.model.request.CloudQueuePromoteRequest;
import com.mathworks.webservices.mjs.model.request.CloudTaskCreateRequest;
import com.mathworks.webservices.mjs.model.request.CloudTaskMetadataReadRequest;
import com.mathworks.webservices.mjs.model.request.CloudTaskReadRequest;
import com.mathworks.webservices.mjs.model.request.CloudTaskRemoveRequest;
import com.mathworks.webservices.mjs.model.request.CloudTaskUpdateRequest;
import com.mathworks.webservices.mjs.model.response.CloudDataCloneResponse;
import com.mathworks.webservices.mjs.model.response.CloudDataCreateResponse;
import com.mathworks.webservices.mjs.model.response.CloudDataFullReadResponse;
import com.mathworks.webservices.mjs.model.response.CloudDataFullUpdateResponse;
import com.mathworks.webservices.mjs.model.response.CloudDataRemoveResponse;
import com.mathworks.webservices.mjs.model.response.CloudJobCreateResponse;
import com.mathworks.webservices.mjs.model.response.CloudJobMetadataReadResponse;
import com.mathworks.webservices.mjs.model.response.CloudJobReadResponse;
import com.mathworks.webservices.mjs.model.response.CloudJobRemoveResponse;
import com.mathworks.webservices.mjs.model.response.CloudJobUpdateResponse;
import com.mathworks.webservices.mjs.model.response.CloudQueueDemoteResponse;
import com.mathworks.webservices.mjs.model.response.CloudQueuePromoteResponse;
import com.mathworks.webservices.mjs.model.response.CloudTaskCreateResponse;
import com.mathworks.webservices.mjs.model.response.CloudTaskMetadataReadResponse;
import com.mathworks.webservices.mjs.model.response.CloudTaskReadResponse;
import com.mathworks.webservices.mjs.model.response.CloudTaskRemoveResponse;
import com.mathworks.webservices.mjs.model.response.CloudTaskUpdateResponse;
import com.mathworks.webservices.mjs.model.task.CloudTask;
import com.mathworks.webservices.mjs.model.task.CloudTaskMetadata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Apart from the login token, no state is kept between calls. Each public method builds its
 * request before calling makeRequestAndRetry, so a retry after re-login resends the same request
 * object.
 */
public final class CloudStorage implements DatabaseStorage {

    /**
     * Used directly only for login in retryLogin and logout in close. All other traffic goes
     * through the four access objects below.
     */
    private final CloudMJSClient fClient;
    /**
     * An AtomicReference, so a token stored by updateCredentials on one thread is seen by a later
     * retryLogin on another.
     */
    private AtomicReference<String> fLoginToken = new AtomicReference<String>();
    /**
     * The four access objects are fetched from the client once, in the constructor, and are never
     * replaced. Later logins through fClient are therefore expected to take effect for them as
     * well.
     */
    private final CloudMJSDataAccess fDataAccess;
    private final CloudMJSJobAccess fJobAccess;
    private final CloudMJSTaskAccess fTaskAccess;
    private final CloudMJSQueueAccess fQueueAccess;

    /**
     * No login is done here. The cookie only becomes the token that retryLogin sends when the
     * service first reports a SessionException.
     */
    public CloudStorage(final CloudMJSClient cloudMJSClient, final String cookie) {
        fClient = cloudMJSClient;
        fDataAccess = cloudMJSClient.getDataAccess();
        fJobAccess = cloudMJSClient.getJobAccess();
        fTaskAccess = cloudMJSClient.getTaskAccess();
        fQueueAccess = cloudMJSClient.getQueueAccess();
        fLoginToken.set(cookie);
    }

    @Override
    public void updateData(final Uuid uuid, final InputStream inputStream, final int dataSize)
            throws StorageException {
        // Same request path as appendToData, with the append flag false, so the stored content is
        // replaced rather than extended.
        appendOrUpdateData(uuid, inputStream, dataSize, false /* do not append */);
    }

    @Override
    public int readData(final Uuid uuid, final OutputStream outputStream, final int bytesRead)
            throws StorageException {
        // The service writes the content straight into the caller's stream. The returned count
        // comes from the response's content length; the requested size bytesRead is only compared
        // against it in the assertion.
        final long actualBytesRead = makeReadDataRequest(uuid, outputStream).getContentLength();
        assert (actualBytesRead == bytesRead) : "Amount of data returned from GDS does not equal requested amount.";
        assert (actualBytesRead <= Integer.MAX_VALUE);
        // The narrowing cast relies on the assertion above that the length fits in an int.
        return (int) actualBytesRead;
    }

    @Override
    public byte[] readData(final Uuid uuid) throws StorageException {
        // The whole content is buffered in memory, so the byte array holds exactly what the
        // service wrote into the stream.
        final ByteArrayOutputStream content = new ByteArrayOutputStream();
        final CloudDataFullReadResponse rsp = makeReadDataRequest(uuid, content);
        assert (rsp.getContentLength() <= Integer.MAX_VALUE);

        return content.toByteArray();
    }

    private CloudDataFullReadResponse makeReadDataRequest(final Uuid uuid, final OutputStream output)
            throws StorageException {
        // The destination stream travels inside the request, so the read response itself does not
        // carry the bytes.
        final CloudDataFullReadRequest req = new CloudDataFullReadRequest().withUuid(uuid.toString())
                .withOutputStream(output);

        CloudDataFullReadResponse response;
        try {
            response = makeRequestAndRetry(new StorageInvokable<CloudDataFullReadResponse>() {
                @Override
                public CloudDataFullReadResponse invoke() throws StorageException {
                    return fDataAccess.fullRead(req);
                }
            });
        } catch (ResourceNotFoundException ex) {
            throw new GDSDataNotFoundException(ex);
        }

        return response;
    }

    @Override
    public void removeData(final Uuid uuid) throws StorageException {
        // The remove request takes an array of metadata. Only the uuid is set here, and the
        // response lists the uuids it actually removed, which the assertion below expects to be
        // exactly one.
        final CloudDataMetadata metadata = new CloudDataMetadata().withUuid(uuid.toString());
        final CloudDataRemoveRequest request = new CloudDataRemoveRequest()
                .withCloudDataMetadata(new CloudDataMetadata[] { metadata });
        final CloudDataRemoveResponse response = makeRequestAndRetry(new StorageInvokable<CloudDataRemoveResponse>() {
            @Override
            public CloudDataRemoveResponse invoke() throws StorageException {
                return fDataAccess.remove(request);
            }
        });
        final List<String> removedData = response.getRemovedUuids();
        assert (removedData.size() == 1) : "Removed incorrect amount of data, requested 1, but removed: "
                + removedData.size();
    }

    /**
     * Makes a copy of the data stored under originalUuid and assigns it a new Uuid.
     */
    @Override
    public Uuid copyData(final Uuid originalUuid) throws StorageException {
        // The copy's uuid is generated locally before the request is sent. The service clones
        // under this caller-chosen uuid, and that same value is returned.
        final Uuid copyUuid = UuidFactory.generate();
        final CloudDataMetadata copyMetadata = new CloudDataMetadata().withUuid(copyUuid.toString());
        final CloudDataCloneRequest request = new CloudDataCloneRequest()
                .withOriginalDataUuid(originalUuid.toString())
                .withCloneDataMetadata(new CloudDataMetadata[]{copyMetadata});
        final CloudDataCloneResponse response = makeRequestAndRetry(new StorageInvokable<CloudDataCloneResponse>() {
            @Override
            public CloudDataCloneResponse invoke() throws StorageException {
                return fDataAccess.clone(request);
            }
        });
        final List<CloudDataMetadata> clonedData = response.getClonedData();

        // Clone failures come back as error entries in the response body rather than as
        // exceptions. Only the first entry is used: its message is logged together with its code
        // and becomes the message of CloneDataException.
        final List<ErrorReturn> errors = response.getErrors();
        if (!errors.isEmpty()) {
            assert (errors.size() == 1);
            throw new CloneDataException(
                    extractAndLogErrorMessage(errors.get(0), "Failed to clone data."));
        } else {
            assert (clonedData.size() == 1) : "Cloned incorrect amount of data, requested 1, got: "
                    + clonedData.size();
            // The uuid echoed by the service is parsed only for the equality assertion. The method
            // returns the locally generated copyUuid either way.
            final Uuid returnedUuid = UuidFactory.create(clonedData.get(0).getUuid());
            assert (returnedUuid.equals(copyUuid));
            return copyUuid;

        }
    }

    /**
     * Carries the service's error message inside the localized clone-data error.
     */
    private static class CloneDataException extends DataStorageException {
        CloneDataException(final String errorMessage) {
            super(new mjs.GDSCloneDataError(errorMessage));
        }
    }

    @Override
    public void appendToData(final Uuid uuid, final InputStream inputStream, final int dataSize)
            throws StorageException {
        appendOrUpdateData(uuid, inputStream, dataSize, true /* append to data */);
    }

    private void appendOrUpdateData(final Uuid uuid, final InputStream inputStream, final int dataSize,
           final boolean append) throws StorageException {
        // The int size is widened to long for the content length. The input stream is handed to
        // the service call, which reads it from the current position.
        final CloudDataFullUpdateRequest req = new CloudDataFullUpdateRequest().withAppend(append)
                .withContent(inputStream).withContentLength((long) dataSize).withUuid(uuid.toString());

        try {
            makeRequestAndRetry(new StorageInvokable<CloudDataFullUpdateResponse>() {
                @Override
                public CloudDataFullUpdateResponse invoke() throws StorageException {
                    return fDataAccess.fullUpdate(req);
                }
            });
        } catch (ResourceNotFoundException ex) {
            throw new GDSDataNotFoundException(ex);
        }
    }

    @Override
    public void putTaskData(final Uuid jobUuid, final Uuid taskUuid, final Uuid dataUuid,
            final InputStream inputStream, final int dataSize) throws StorageException {
        // The metadata links the new data entry to both its job and its task. putJobData sets only
        // the job link.
        final CloudDataMetadata metadata = new CloudDataMetadata().withTaskUuid(taskUuid.toString())
                .withJobUuid(jobUuid.toString()).withUuid(dataUuid.toString());
        putData(metadata, dataUuid, inputStream, dataSize);
    }

    @Override
    public void putJobData(final Uuid jobUuid, final Uuid dataUuid, final InputStream inputStream,
            final int dataSize) throws StorageException {
        final CloudDataMetadata metadata = new CloudDataMetadata().withJobUuid(jobUuid.toString())
                .withUuid(dataUuid.toString());
        putData(metadata, dataUuid, inputStream, dataSize);
    }

    /**
     * Works in two steps: first create the metadata entry, then upload the content via updateData.
     * The order is needed because uploading to a uuid the service does not know yet ends in
     * GDSDataNotFoundException.
     */
    private void putData(final CloudDataMetadata metadata, final Uuid dataUuid, final InputStream inputStream,
            final int dataSize) throws StorageException {
        final CloudDataCreateRequest request = new CloudDataCreateRequest()
                .withCloudDataMetadata(new CloudDataMetadata[] { metadata });
        final CloudDataCreateResponse response = makeRequestAndRetry(new StorageInvokable<CloudDataCreateResponse>() {
            @Override
            public CloudDataCreateResponse invoke() throws StorageException {
                return fDataAccess.create(request);
            }
        });
        final List<CloudDataMetadata> createdData = response.getCreatedDataMetadata();
        final List<ErrorReturn> errors = response.getErrors();
        // Errors are checked before any content is sent, so a failed create never uploads data.
        // The first error's message becomes CreateDataException.
        if (!errors.isEmpty()) {
            assert (errors.size() == 1);
            throw new CreateDataException(extractAndLogErrorMessage(errors.get(0),
                    "Failed to create data in storage."));
        } else {
            assert (createdData.size() == 1) : "Created incorrect amount of data, requested 1, got: "
                    + createdData.size();
        }

        // The upload is a separate request with its own retry, so a failure here leaves a created
        // but empty data entry.
        updateData(dataUuid, inputStream, dataSize);
    }

    /**
     * Wraps the service message in the localized create-data error.
     */
    private static final class CreateDataException extends DataStorageException {
        CreateDataException(final String errorMessage) {
            super(new mjs.GDSCreateDataError(errorMessage));
        }
    }

    /**
     * No op for GDS.
     */
    @Override
    public void removeDataForJobAndTasks(final Uuid jobUuid) throws DataStorageException { }

    /**
     * Serializes the job, attaches metadata built from its id, ML type and state, and creates it
     * with a single request. The id the service returns is checked against the job's own id by
     * assertion.
     */
    @Override
    public Uuid putJob(final JobImpl job) throws StorageException {
        final Uuid jobUuid = job.getID();

        // Holds the serialized bytes as a stream together with their byte count, which is passed
        // as the content length.
        final Pair<? extends InputStream, Integer> data;
        try {
            data = serializeToStream(job);
        } catch (IOException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to write job to GDS storage.", e);
            throw new WorkUnitStorageException(StorageErrorCode.WriteJobError, e);
        }

        final CloudJobMetadata metadata = new CloudJobMetadata().withUuid(job.getID().toString())
                .withType(job.getJobMLType()).withState(job.getState());

        final CloudJob cloudJob;
        try {
            // withSerializedJob declares IOException. Such a failure is reported as
            // JobWriteException, separately from a serialization failure above.
            cloudJob = new CloudJob().withCloudJobMetadata(metadata).withSerializedJob(
                    data.getFirst(), data.getSecond());
        } catch (IOException e) {
            throw new JobWriteException(e);
        }
        final CloudJobCreateRequest request = new CloudJobCreateRequest().withCloudJob(cloudJob);
        final CloudJobCreateResponse response;
        try {
            response = makeRequestAndRetry(new StorageInvokable<CloudJobCreateResponse>() {
                @Override
                public CloudJobCreateResponse invoke() throws StorageException {
                    return fJobAccess.create(request);
                }
            });
        } catch (ResourceExistsException ex) {
            PackageInfo.LOGGER.log(Level.SEVERE,
                    "Failed to create job because a job with the same id already existed in GDS storage.", ex);
            throw new JobAlreadyExistsException(ex);
        }
        // The returned value is the uuid from the service response, not job.getID(); the assertion
        // expects the two to be equal.
        final Uuid returnedJobUuid = UuidFactory.create(response.getCloudJobMetadata().getUuid());
        assert (returnedJobUuid.equals(jobUuid)) : "Uuid of newly created job does not match uuid of original job.";

        return returnedJobUuid;
    }

    /**
     * Used when attaching the serialized bytes to the CloudJob fails.
     */
    private static class JobWriteException extends WorkUnitStorageException {
        JobWriteException(Exception cause) {
            super(new mjs.GDSJobWriteError(), cause);
        }
    }

    /**
     * Used when the service reports that a job with the same uuid exists.
     */
    private static class JobAlreadyExistsException extends WorkUnitStorageException {
        JobAlreadyExistsException(Exception cause) {
            super(new mjs.GDSJobAlreadyExists(), cause);
        }
    }

    @Override
    public void removeJob(final Uuid jobUuid) throws StorageException {
        // Only the uuid is set in the metadata. The response is not inspected, so removing an
        // unknown job is not reported by this method unless the service raises an exception.
        final CloudJobRemoveRequest request = new CloudJobRemoveRequest().withCloudJobMetadata(new CloudJobMetadata[] {
                new CloudJobMetadata().withUuid(jobUuid.toString()) });
        makeRequestAndRetry(new StorageInvokable<CloudJobRemoveResponse>() {
            @Override
            public CloudJobRemoveResponse invoke() throws StorageException {
                return fJobAccess.remove(request);
            }
        });
    }

    @Override
    public void addToQueue(Uuid jobUuid) throws StorageException {
        // Sends the same promote request as promoteJob but skips the state check, so the job is
        // promoted whatever its stored state is.
        final CloudQueuePromoteRequest request = new CloudQueuePromoteRequest().withJobUuid(jobUuid.toString());
        makeRequestAndRetry(new StorageInvokable<CloudQueuePromoteResponse>() {
            @Override
            public CloudQueuePromoteResponse invoke() throws StorageException {
                return fQueueAccess.promoteJob(request);
            }
        });
    }

    @Override
    public void removeFromQueue(Uuid jobUuid) throws StorageException {
        // The demote response is discarded, so the invokable is typed as Object.
        final CloudQueueDemoteRequest request = new CloudQueueDemoteRequest().withJobUuid(jobUuid.toString());
        makeRequestAndRetry(new StorageInvokable<Object>() {
            @Override
            public Object invoke() throws StorageException {
                return fQueueAccess.demoteJob(request);
            }
        });
    }

    @Override
    public void promoteJob(Uuid jobUuid) throws StorageException, WorkUnitStateException {
        // The stored state is read with a separate request first, and only a job whose state
        // equals 1 may be promoted. The check and the promote are two service calls, each retried
        // on its own.
        final int jobState = readJobState(jobUuid);
        if (jobState != 1) {
            throw new IncorrectStateToPromoteJobException();
        }

        final CloudQueuePromoteRequest request = new CloudQueuePromoteRequest().withJobUuid(jobUuid.toString());
        makeRequestAndRetry(new StorageInvokable<CloudQueuePromoteResponse>() {
            @Override
            public CloudQueuePromoteResponse invoke() throws StorageException {
                return fQueueAccess.promoteJob(request);
            }
        });
    }

    @Override
    public void demoteJob(Uuid jobUuid) throws StorageException, WorkUnitStateException {
        // Same rule as promoteJob: a stored state other than 1 gives
        // IncorrectStateToDemoteJobException, and no demote request is sent.
        final int jobState = readJobState(jobUuid);
        if (jobState != 1) {
            throw new IncorrectStateToDemoteJobException();
        }

        CloudQueueDemoteRequest demoteRequest = new CloudQueueDemoteRequest().withJobUuid(jobUuid.toString());
        makeRequestAndRetry(new StorageInvokable<CloudQueueDemoteResponse>() {
            @Override
            public CloudQueueDemoteResponse invoke() throws StorageException {
                return fQueueAccess.demoteJob(demoteRequest);
            }
        });
    }

    /**
     * Reads the metadata for one uuid. An empty result means the job is unknown and raises
     * ReadJobStateException; otherwise the state of the single entry is returned.
     */
    private int readJobState(Uuid jobUuid) throws StorageException {
        final CloudJobMetadataReadRequest request = new CloudJobMetadataReadRequest().withCloudJobMetadata(
                new CloudJobMetadata[] { new CloudJobMetadata().withUuid(jobUuid.toString()) });
        final CloudJobMetadataReadResponse response = makeRequestAndRetry(
                new StorageInvokable<CloudJobMetadataReadResponse>() {
            @Override
            public CloudJobMetadataReadResponse invoke() throws StorageException {
                return fJobAccess.metadataRead(request);
            }
        });
        final List<CloudJobMetadata> metadataList = response.getJobMetadata();

        if (metadataList.isEmpty()) {
            throw new ReadJobStateException();
        }

        assert (metadataList.size() == 1);
        return metadataList.get(0).getState();
    }

    @Override
    public void updateCredentials(UserCredentials newCredentials) {
        // Only the login-token role is used, and the cast relies on that role's credentials being
        // LoginTokenCredentials. The new token is stored but not used at once; it is sent at the
        // next re-login after a session failure.
        assert (newCredentials.hasCredentialsForRole(CredentialRole.LOGIN_TOKEN));
        LoginTokenCredentials newTokenCreds = (LoginTokenCredentials) newCredentials.getCredentialsForRole(
                CredentialRole.LOGIN_TOKEN);
        fLoginToken.set(newTokenCreds.getLoginToken());
    }

    /**
     * Thrown by readJobState when the service returns no metadata for the uuid.
     */
    private static class ReadJobStateException extends StorageException {
        ReadJobStateException() {
            super(new mjs.GDSReadJobStateError());
        }
    }

    @Override
    public Uuid[] readTasksByJobID(final Uuid jobUuid) throws StorageException {
        // A template with only the job uuid set is sent, and the results are sorted by sequence.
        // The uuids therefore come back in task-number order, because putTask stores the task
        // number as the sequence.
        final CloudTaskMetadata metadata = new CloudTaskMetadata().withJobUuid(jobUuid.toString());
        final List<CloudTaskMetadata> taskMetadata = readAndSortTaskMetadataBySequence(metadata);

        final List<Uuid> toReturn = new ArrayList<Uuid>();

        for (CloudTaskMetadata temp : taskMetadata) {
            toReturn.add(UuidFactory.create(temp.getUuid()));
        }
        return toReturn.toArray(new Uuid[toReturn.size()]);
    }

    @Override
    public Uuid[][] readTasksByJobIDAndState(final Uuid jobUuid, final int[] states) throws StorageException {
        // One template per requested state is sent in a single request. The sorted metadata is
        // grouped by state, and each group keeps sequence order; the grouping and the states array
        // then go to StorageHelpers.createArrayOfUuids.
        final List<CloudTaskMetadata> metadata = new ArrayList<CloudTaskMetadata>();

        for (final int state : states) {
            metadata.add(new CloudTaskMetadata().withJobUuid(jobUuid.toString()).withState(state));
        }

        final List<CloudTaskMetadata> taskMetadata = readAndSortTaskMetadataBySequence(
                metadata.toArray(new CloudTaskMetadata[metadata.size()]));
        return StorageHelpers.createArrayOfUuids(states, filterTasksByState(taskMetadata));
    }

    @Override
    public Uuid[] readTasksByJobIDAndState(final Uuid jobUuid, final int state, final int count)
            throws StorageException {
        // Reuses the multi-state query with a single state and takes its only row. For example,
        // five matching tasks and count 3 yield the first three by sequence; a count at or above
        // the result length returns the row unchanged.
        final Uuid[] results = readTasksByJobIDAndState(jobUuid, new int[] {state})[0];
        if (results.length > count) {
            return Arrays.copyOf(results, count);
        } else {
            return results;
        }
    }

    @Override
    public Uuid[] readTasksByJobIDAndBeforeState(final Uuid jobUuid, final int beforeState)
            throws MJSException {
        // State 0 has no earlier states, so an empty array is returned without a request.
        if (beforeState == 0) {
            return StorageHelpers.EMPTY_UUID_ARRAY;
        }

        // Builds one template for each state from 0 up to beforeState minus one. For example,
        // beforeState 3 sends templates for states 0, 1 and 2. A negative value skips the loop and
        // sends an empty template array.
        final List<CloudTaskMetadata> metadata = new ArrayList<CloudTaskMetadata>();
        for (int i = 0; i < beforeState; i++) {
            metadata.add(new CloudTaskMetadata().withJobUuid(jobUuid.toString()).withState(i));
        }

        final List<CloudTaskMetadata> taskMetadata = readAndSortTaskMetadataBySequence(
                metadata.toArray(new CloudTaskMetadata[metadata.size()]));

        final List<Uuid> toReturn = new ArrayList<Uuid>();
        for (CloudTaskMetadata temp : taskMetadata) {
            toReturn.add(UuidFactory.create(temp.getUuid()));
        }
        return toReturn.toArray(new Uuid[taskMetadata.size()]);
    }

    @Override
    public Uuid[] readTasksByState(int state) throws StorageException {
        // Only the state is set, so the template is not limited to one job, and the results are
        // sorted by sequence across jobs.
        final CloudTaskMetadata metadata = new CloudTaskMetadata().withState(state);
        final List<CloudTaskMetadata> taskMetadata = readAndSortTaskMetadataBySequence(metadata);

        final List<Uuid> toReturn = new ArrayList<Uuid>();
        for (CloudTaskMetadata temp : taskMetadata) {
            toReturn.add(UuidFactory.create(temp.getUuid()));
        }
        return toReturn.toArray(new Uuid[taskMetadata.size()]);
    }

    /**
     * Sends the templates in one metadata read and sorts the list returned by the response in
     * place. The comparator calls compareTo on the sequence, so every returned task needs a
     * non-null sequence.
     */
    private List<CloudTaskMetadata> readAndSortTaskMetadataBySequence(
            CloudTaskMetadata... toReadMetadata) throws StorageException {

        final CloudTaskMetadataReadRequest request = new CloudTaskMetadataReadRequest()
                .withCloudTaskMetadata(toReadMetadata);

        final CloudTaskMetadataReadResponse response = makeRequestAndRetry(
                new StorageInvokable<CloudTaskMetadataReadResponse>() {
                    @Override
                    public CloudTaskMetadataReadResponse invoke() throws StorageException {
                        return fTaskAccess.metadataRead(request);
                    }
                });

        final List<CloudTaskMetadata> taskMetadata = response.getTaskMetadata();
        Collections.sort(taskMetadata,
                new Comparator<CloudTaskMetadata>() {
            @Override
            public int compare(CloudTaskMetadata first, CloudTaskMetadata secondSequence) {
                return first.getSequence().compareTo(secondSequence.getSequence());
            }
        });
        return taskMetadata;
    }

    /**
     * Takes a collection of metadata and filters it by task state.
     *
     * @return map where key is state and the value is a collection of Uuids of tasks in the corresponding state.
     */
    private Map<Integer, Collection<Uuid>> filterTasksByState(Collection<CloudTaskMetadata> taskMetadata) {
        // Lists are created the first time a state is seen and then appended in input order. With
        // input already sorted by sequence, each state's uuids stay sorted, and a state with no
        // tasks gets no key at all.
        final Map<Integer, Collection<Uuid>> toReturn = new HashMap<Integer, Collection<Uuid>>();
        for (final CloudTaskMetadata metadata : taskMetadata) {
            if (!toReturn.containsKey(metadata.getState())) {
                toReturn.put(metadata.getState(), new ArrayList<Uuid>());
            }
            toReturn.get(metadata.getState()).add(UuidFactory.create(metadata.getUuid()));
        }
        return toReturn;
    }

    /**
     * Takes a collection of metadata and filters it by job state.
     *
     * @return a map where the key is the state and the value is the job id and its type
     */
    private Map<Integer, Collection<JobIDAndMLType>> filterJobsByState(Collection<CloudJobMetadata> jobMetadata) {
        // Same grouping as for tasks, but each entry pairs the job uuid with its ML type so
        // callers can tell job types apart without another read.
        final Map<Integer, Collection<JobIDAndMLType>> toReturn = new HashMap<Integer, Collection<JobIDAndMLType>>();
        for (final CloudJobMetadata metadata : jobMetadata) {
            if (!toReturn.containsKey(metadata.getState())) {
                toReturn.put(metadata.getState(), new ArrayList<JobIDAndMLType>());
            }
            toReturn.get(metadata.getState()).add(new JobIDAndMLType(UuidFactory.create(metadata.getUuid()), 
                metadata.getType()));
        }
        return toReturn;
    }

    @Override
    public Uuid[] readJobsByState(int state) throws StorageException {
        // Jobs are ordered by queue number. When queue numbers are null, the sequence is used
        // instead; the assertion expects both to be null in that case. For example, queue numbers
        // 5 and 2 give the job with 2 first.
        final CloudJobMetadata toReadMetadata = new CloudJobMetadata().withState(state);

        final List<CloudJobMetadata> jobMetadata = readAndSortJobMetadata(
                new Comparator<CloudJobMetadata>() {
                    @Override
                    public int compare(CloudJobMetadata first, CloudJobMetadata other) {
                        final Integer firstQueueNum = first.getQueuenum();
                        final Integer otherQueueNum = other.getQueuenum();
                        if ((firstQueueNum != null) && (otherQueueNum != null)) {
                            return first.getQueuenum().compareTo(other.getQueuenum());
                        } else {
                            assert ((firstQueueNum == null) && (otherQueueNum == null));
                            // Fall back on sequence if queue numbers are null.
                            return first.getSequence().compareTo(other.getSequence());
                        }
                    }
                }, toReadMetadata);

        final List<Uuid> toReturn = new ArrayList<Uuid>();
        for (CloudJobMetadata temp : jobMetadata) {
            toReturn.add(UuidFactory.create(temp.getUuid()));
        }
        return toReturn.toArray(new Uuid[jobMetadata.size()]);
    }

    @Override
    public Uuid readFirstJobByState(int state) throws StorageException {
        // Orders by sequence, not by queue number as readJobsByState does, and returns the uuid of
        // the lowest sequence. Null means no job is in that state.
        final CloudJobMetadata metadata = new CloudJobMetadata().withState(state);
        final List<CloudJobMetadata> jobMetadata = readAndSortJobMetadataBySequence(metadata);

        if (jobMetadata.isEmpty()) {
            return null;
        } else {
            return UuidFactory.create(jobMetadata.get(0).getUuid());
        }
    }

    @Override
    public JobIDAndMLType[] readJobsAndTypes() throws StorageException {
       // An empty template with no fields set is sent, and every returned job is listed with its
       // type in sequence order.
       final List<CloudJobMetadata> jobMetadata = readAndSortJobMetadataBySequence(new CloudJobMetadata());

        final List<JobIDAndMLType> toReturn = new ArrayList<JobIDAndMLType>(jobMetadata.size());
        for (CloudJobMetadata temp : jobMetadata) {
            toReturn.add(new JobIDAndMLType(UuidFactory.create(temp.getUuid()), temp.getType()));
        }
        return toReturn.toArray(new JobIDAndMLType[jobMetadata.size()]); 
    }

    @Override
    public JobIDAndMLType[][] readJobsAndTypesByState(int[] states) throws StorageException {
        // One template per state is sent in a single request. The comparator uses queue numbers
        // when both jobs have one and otherwise falls back to sequence; no assertion is made about
        // mixed nulls.
        final List<CloudJobMetadata> toReadMetadata = new ArrayList<CloudJobMetadata>();
        for (int state : states) {
            toReadMetadata.add(new CloudJobMetadata().withState(state));
        }

        final List<CloudJobMetadata> jobMetadata = readAndSortJobMetadata(
                new Comparator<CloudJobMetadata>() {
                    @Override
                    public int compare(CloudJobMetadata first, CloudJobMetadata other) {
                        if ((first.getQueuenum() != null) && (other.getQueuenum() != null)) {
                            return first.getQueuenum().compareTo(other.getQueuenum());
                        } else {
                            // Fall back on sequence if queue numbers are null.
                            return first.getSequence().compareTo(other.getSequence());
                        }
                    }
                }, toReadMetadata.toArray(new CloudJobMetadata[toReadMetadata.size()]));

        // The state-keyed grouping keeps the sorted order within each state, and the states array
        // fixes the order of the returned rows.
        return JobIDAndMLType.convertToJobAndTypesArray(states,filterJobsByState(jobMetadata));
    }

    @Override
    public Uuid[] readJobsByJobStateWithTasksInState(int jobState, int taskState) throws StorageException {
        // First read in the jobs with the specified state then check if they have any task metadata in the specified
        // task state...
        final Uuid[] jobsInState = readJobsByState(jobState);
        // Returning early avoids sending a task request with no templates when no job is in the
        // state.
        if (jobsInState.length == 0) {
            return StorageHelpers.EMPTY_UUID_ARRAY;
        }

        final List<CloudTaskMetadata> toReadMetadata = new ArrayList<CloudTaskMetadata>();
        for (final Uuid jobUuid : jobsInState) {
            toReadMetadata.add(new CloudTaskMetadata().withJobUuid(jobUuid.toString()).withState(taskState));
        }

        final CloudTaskMetadataReadRequest request = new CloudTaskMetadataReadRequest()
                .withCloudTaskMetadata(toReadMetadata.toArray(new CloudTaskMetadata[toReadMetadata.size()]));
        final CloudTaskMetadataReadResponse response = makeRequestAndRetry(
                new StorageInvokable<CloudTaskMetadataReadResponse>() {
                    @Override
                    public CloudTaskMetadataReadResponse invoke() throws StorageException {
                        return fTaskAccess.metadataRead(request);
                    }
                });

        final List<CloudTaskMetadata> taskMetadata = response.getTaskMetadata();
        // A HashSet gives each job once even when several of its tasks match. The result therefore
        // follows neither queue nor sequence order.
        final Set<Uuid> toReturn = new HashSet<Uuid>();
        for (CloudTaskMetadata metadata : taskMetadata) {
            toReturn.add(UuidFactory.create(metadata.getJobUuid()));
        }
        return toReturn.toArray(new Uuid[toReturn.size()]);
    }

    /**
     * Orders jobs by sequence only. It is used where queue order does not matter, such as
     * readFirstJobByState and readJobsAndTypes.
     */
    private List<CloudJobMetadata> readAndSortJobMetadataBySequence(
            CloudJobMetadata... toReadMetadata) throws StorageException {
        return readAndSortJobMetadata(
                new Comparator<CloudJobMetadata>() {
                    @Override
                    public int compare(CloudJobMetadata first, CloudJobMetadata secondSequence) {
                        return first.getSequence().compareTo(secondSequence.getSequence());
                    }
                }, toReadMetadata);
    }

    /**
     * Sends all templates in one metadata read and sorts the list returned by the response in
     * place with the given comparator.
     */
    private List<CloudJobMetadata> readAndSortJobMetadata(
            Comparator<CloudJobMetadata> comparator,
            CloudJobMetadata... toReadMetadata) throws StorageException {
        final CloudJobMetadataReadRequest request = new CloudJobMetadataReadRequest()
                .withCloudJobMetadata(toReadMetadata);
        final CloudJobMetadataReadResponse response = makeRequestAndRetry(
                new StorageInvokable<CloudJobMetadataReadResponse>() {
                    @Override
                    public CloudJobMetadataReadResponse invoke() throws StorageException {
                        return fJobAccess.metadataRead(request);
                    }
                });
        final List<CloudJobMetadata> jobMetadata = response.getJobMetadata();
        Collections.sort(jobMetadata, comparator);
        return jobMetadata;
    }

    /**
     * The count is the size of the fetched metadata list, so the metadata of every task of the job
     * is transferred to count it.
     */
    @Override
    public int countTasksByJobID(Uuid jobUuid) throws StorageException {
        final CloudTaskMetadata metadata = new CloudTaskMetadata().withJobUuid(jobUuid.toString());
        return readTaskMetadata(metadata).size();
    }

    @Override
    public int countTasksByJobIDAndState(Uuid jobUuid, int state) throws StorageException {
        final CloudTaskMetadata metadata = new CloudTaskMetadata().withJobUuid(jobUuid.toString())
                .withState(state);
        return readTaskMetadata(metadata).size();
    }

    /**
     * Unlike readTasksByJobIDAndBeforeState, the filtering is done locally on all the job's tasks.
     * For example, tasks in states 0, 2 and 3 with beforeState 3 give a count of 2.
     */
    @Override
    public int countTasksByJobIDAndBeforeState(Uuid jobUuid, int beforeState) throws StorageException {
        final CloudTaskMetadata metadata = new CloudTaskMetadata().withJobUuid(jobUuid.toString());
        final List<CloudTaskMetadata> taskMetadata = readTaskMetadata(metadata);

        int count = 0;
        for (final CloudTaskMetadata temp : taskMetadata) {
            if (temp.getState() < beforeState) {
                count++;
            }
        }
        return count;
    }

    /**
     * Unlike readAndSortTaskMetadataBySequence, the list is returned in the order the service
     * sends it, which is enough for the count methods.
     */
    private List<CloudTaskMetadata> readTaskMetadata(final CloudTaskMetadata... toReadMetadata)
            throws StorageException {
        final CloudTaskMetadataReadRequest request = new CloudTaskMetadataReadRequest()
                .withCloudTaskMetadata(toReadMetadata);
        final CloudTaskMetadataReadResponse response = makeRequestAndRetry(
                new StorageInvokable<CloudTaskMetadataReadResponse>() {
                    @Override
                    public CloudTaskMetadataReadResponse invoke() throws StorageException {
                        return fTaskAccess.metadataRead(request);
                    }
                });
        return response.getTaskMetadata();
    }

    @Override
    public Uuid putTask(TaskImpl task) throws StorageException {
        // The task number is cast to int and stored as the sequence, which the task queries later
        // sort by. Job uuid and state are also set so that job- and state-based templates can find
        // the task.
        final Integer taskNum = (int) task.getNum();
        final CloudTaskMetadata metadata = new CloudTaskMetadata().withUuid(task.getID().toString())
                .withJobUuid(task.getJob().toString()).withState(task.getState()).withSequence(taskNum);
        final CloudTask toWriteTask;

        try {
            // Serialization and attaching the bytes share one catch, so either failure is logged
            // with the task number and reported as a task write error.
            final Pair<? extends InputStream, Integer> data = serializeToStream(task);
            toWriteTask = new CloudTask().withCloudTaskMetadata(metadata)
                    .withSerializedTask(data.getFirst(), data.getSecond());
        } catch (IOException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to write task " + taskNum + " to database.", e);
            throw new WorkUnitStorageException(StorageErrorCode.WriteTaskError, e);
        }

        final CloudTaskCreateRequest request = new CloudTaskCreateRequest().withCloudTasks(
                new CloudTask[] { toWriteTask });
        final CloudTaskCreateResponse response = makeRequestAndRetry(
                new StorageInvokable<CloudTaskCreateResponse>() {
                    @Override
                    public CloudTaskCreateResponse invoke() throws StorageException {
                        return fTaskAccess.create(request);
                    }
                });

        // Errors are checked before the created metadata is read, so an entry-level failure
        // becomes PutTaskException with the service's first message.
        final List<ErrorReturn> errors = response.getErrors();
        if (!errors.isEmpty()) {
            assert (errors.size() == 1);
            throw new PutTaskException(extractAndLogErrorMessage(errors.get(0),
                    "Failed to put task in storage."));
        }

        final List<CloudTaskMetadata> createdMetadata = response.getCreatedTaskMetadata();

        assert (createdMetadata.size() == 1) : "Only one task was created but it was not returned correctly";
        final CloudTaskMetadata returnedMetadata = createdMetadata.get(0);
        // The sequence must be present in the echo. The returned uuid comes from the service
        // response.
        assert (returnedMetadata.getSequence() != null) : "Task's sequence number was null";
        return UuidFactory.create(returnedMetadata.getUuid());
    }

    /**
     * Wraps the service message in the localized put-task error.
     */
    private static final class PutTaskException extends WorkUnitStorageException {
        PutTaskException(String errorMsg) {
            super(new mjs.GDSPutTaskError(errorMsg));
        }
    }

    @Override
    public void removeTask(Uuid taskUuid) throws StorageException {
        // Only the task uuid is set, and the response is ignored, as in removeJob.
        final CloudTaskMetadata metadata = new CloudTaskMetadata().withUuid(taskUuid.toString());
        final CloudTaskRemoveRequest request = new CloudTaskRemoveRequest().withCloudTaskMetadata(
                new CloudTaskMetadata[] {metadata});
        makeRequestAndRetry(new StorageInvokable<CloudTaskRemoveResponse>() {
            @Override
            public CloudTaskRemoveResponse invoke() throws StorageException {
                return fTaskAccess.remove(request);
            }
        });
    }

    @Override
    public int updateWorkUnit(final WorkUnitImpl workUnit) throws StorageException {
        // Dispatch is by runtime type. A job update also resends the ML type, while a task update
        // sends only uuid and state with the bytes, leaving the stored sequence and job link out
        // of the request.
        if (workUnit instanceof JobImpl) {
            final JobImpl job = (JobImpl) workUnit;
            try {
                final CloudJobMetadata metadata = new CloudJobMetadata().withUuid(job.getID().toString())
                        .withState(job.getState()).withType(job.getJobMLType());
                final Pair<? extends InputStream, Integer> serializedJob = serializeToStream(job);
                // The return value is the number of uuids the service reports as updated. It is 1
                // on success and 0 when the work unit no longer exists (see updateJob).
                return updateJob(new CloudJob().withCloudJobMetadata(metadata).withSerializedJob(
                        serializedJob.getFirst(), serializedJob.getSecond()));
            } catch (IOException e) {
                PackageInfo.LOGGER.log(Level.SEVERE, "Failed to update job.", e);
                throw new WorkUnitStorageException(StorageErrorCode.UpdateJobError, e);
            }
        } else if (workUnit instanceof TaskImpl) {
            final TaskImpl task = (TaskImpl) workUnit;
            try {
                final CloudTaskMetadata metadata = new CloudTaskMetadata()
                        .withUuid(task.getID().toString()).withState(task.getState());
                final Pair<? extends InputStream, Integer> serializedTask = serializeToStream(task);
                return updateTask(new CloudTask().withCloudTaskMetadata(metadata).withSerializedTask(
                        serializedTask.getFirst(), serializedTask.getSecond()));
            } catch (IOException e) {
                PackageInfo.LOGGER.log(Level.SEVERE, "Failed to update task.", e);
                throw new WorkUnitStorageException(StorageErrorCode.UpdateTaskError, e);
            }
        } else {
            // Any other WorkUnitImpl subclass is logged and rejected with an unchecked exception,
            // not a StorageException.
            PackageInfo.LOGGER.log(Level.SEVERE, "The WorkUnitImpl was not an instance of JobImpl or TaskImpl.");
            throw new IllegalStateException("The WorkUnitImpl was not an instance of JobImpl or TaskImpl.");
        }
    }

    /**
     * Sends the job as a one-element update. A RESOURCE_NOT_FOUND entry is tolerated, so updating
     * a deleted job returns 0 instead of failing; any other error code becomes UpdateJobException.
     */
    private int updateJob(final CloudJob toUpdate) throws StorageException {
        final CloudJobUpdateRequest request = new CloudJobUpdateRequest().withCloudJobs(
                new CloudJob[] { toUpdate });
        final CloudJobUpdateResponse response = makeRequestAndRetry(
                new StorageInvokable<CloudJobUpdateResponse>() {
                    @Override
                    public CloudJobUpdateResponse invoke() throws StorageException {
                        return fJobAccess.update(request);
                    }
                });

        final List<ErrorReturn> errors = response.getErrors();
        if (!errors.isEmpty()) {
            assert (errors.size() == 1);
            if (errors.get(0).getErrorCode() != CloudMJSErrorCode.RESOURCE_NOT_FOUND) {
                throw new UpdateJobException(extractAndLogErrorMessage(errors.get(0),
                        "Failed to update job in GDS storage."));
            }
        }

        // For example, a job that still exists yields one updated uuid and returns 1.
        return response.getUpdatedUuids().size();
    }

    /**
     * Wraps the service message in the localized update-job error.
     */
    private static final class UpdateJobException extends WorkUnitStorageException {
        UpdateJobException(String errorMsg) {
            super(new mjs.GDSUpdateJobError(errorMsg));
        }
    }

    /**
     * Mirrors updateJob for tasks: RESOURCE_NOT_FOUND gives a return of 0, and other errors become
     * UpdateTaskException.
     */
    private int updateTask(final CloudTask toUpdate) throws StorageException {
        final CloudTaskUpdateRequest request = new CloudTaskUpdateRequest().withCloudTasks(
                new CloudTask[] { toUpdate });
        final CloudTaskUpdateResponse response = makeRequestAndRetry(
                new StorageInvokable<CloudTaskUpdateResponse>() {
                    @Override
                    public CloudTaskUpdateResponse invoke() throws StorageException {
                        return fTaskAccess.update(request);
                    }
                });

        final List<ErrorReturn> errors = response.getErrors();
        if (!errors.isEmpty()) {
            assert (errors.size() == 1);
            if (errors.get(0).getErrorCode() != CloudMJSErrorCode.RESOURCE_NOT_FOUND) {
                throw new UpdateTaskException(extractAndLogErrorMessage(errors.get(0),
                        "Failed to update task in GDS storage."));
            }
        }

        return response.getUpdatedUuids().size();
    }

    /**
     * Wraps the service message in the localized update-task error.
     */
    private static final class UpdateTaskException extends WorkUnitStorageException {
        UpdateTaskException(String errorMsg) {
            super(new mjs.GDSUpdateTaskError(errorMsg));
        }
    }

    @Override
    public void close() throws StorageException {
        // Logout goes through the client directly, not through makeRequestAndRetry, so a session
        // failure here is not retried. The stored login token is left as it is.
        final CloudLogoutRequest logoutRequest = new CloudLogoutRequest();
        fClient.logout(logoutRequest);
    }

    /**
     * The id may name a job or a task. Jobs are looked up first, so reading a task costs two read
     * requests, and an id unknown as either raises WorkUnitNotFoundException.
     */
    @Override
    public WorkUnitImpl readWorkUnit(final Uuid id) throws StorageException {
        WorkUnitImpl toReturn;
        final List<CloudJob> cloudJobs = makeReadJobRequest(id);
        if (!cloudJobs.isEmpty()) {
            assert (cloudJobs.size() == 1);
            toReturn = readJob(cloudJobs.get(0));
        } else {
            final List<CloudTask> cloudTasks = makeReadTaskRequest(id);
            if (!cloudTasks.isEmpty()) {
                assert (cloudTasks.size() == 1);
                toReturn = readTask(cloudTasks.get(0));
            } else {
                throw new WorkUnitNotFoundException(StorageErrorCode.WorkUnitNotFound);
            }
        }
        assert (toReturn != null);
        return toReturn;
    }

    /**
     * Reads full job records, serialized bytes included, for one uuid. An empty list means no job
     * has that id.
     */
    private List<CloudJob> makeReadJobRequest(final Uuid jobUuid) throws StorageException {
        final CloudJobReadRequest request = new CloudJobReadRequest().withCloudJobMetadata(
                new CloudJobMetadata[] {
                new CloudJobMetadata().withUuid(jobUuid.toString()) });
        final CloudJobReadResponse response = makeRequestAndRetry(
                new StorageInvokable<CloudJobReadResponse>() {
                    @Override
                    public CloudJobReadResponse invoke() throws StorageException {
                        return fJobAccess.read(request);
                    }
                });
        return response.getJobs();
    }

    /**
     * The task counterpart of makeReadJobRequest. An empty list means no task has that id.
     */
    private List<CloudTask> makeReadTaskRequest(final Uuid taskUuid) throws StorageException {
        final CloudTaskReadRequest request = new CloudTaskReadRequest().withCloudTaskMetadata(
                new CloudTaskMetadata[] {
                        new CloudTaskMetadata().withUuid(taskUuid.toString()) });
        final CloudTaskReadResponse response = makeRequestAndRetry(
                new StorageInvokable<CloudTaskReadResponse>() {
                    @Override
                    public CloudTaskReadResponse invoke() throws StorageException {
                        return fTaskAccess.read(request);
                    }
                });
        return response.getTasks();
    }

    /**
     * Sequence, state and type are taken from the stored metadata and passed with the stream to
     * JobImpl.create. Try-with-resources closes the ObjectInputStream on every path.
     */
    private JobImpl readJob(final CloudJob toReadJob) throws WorkUnitNotFoundException,
        WorkUnitStorageException {

        final CloudJobMetadata metadata = toReadJob.getCloudJobMetadata();
        try {
            try (ObjectInputStream objectInputStream = new ObjectInputStream(toReadJob.getSerializedJob())) {
                return JobImpl.create(objectInputStream, metadata.getSequence(), metadata.getState(), metadata.getType());
            }
        } catch (InvalidClassException | ClassNotFoundException e) {
            PackageInfo.LOGGER.log(Level.SEVERE,
                    "Failed to deserialize job " + metadata.getSequence() + " (uuid: "
                            + metadata.getUuid() + " from database.", e);
            throw new VersionMismatchException(e);
        } catch (IOException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to read job from GDS storage.", e);
            throw new ReadJobsException(e);
        }
    }

    /**
     * Same deserialization path as readJob, but TaskImpl.create takes only sequence and state, and
     * the log line also names the owning job uuid.
     */
    private TaskImpl readTask(final CloudTask toReadTask) throws WorkUnitNotFoundException,
            WorkUnitStorageException {

        final CloudTaskMetadata metadata = toReadTask.getCloudTaskMetadata();
        try {
            try (ObjectInputStream objectInputStream = new ObjectInputStream(toReadTask.getSerializedTask())) {
                return TaskImpl.create(objectInputStream, metadata.getSequence(), metadata.getState());
            }
        } catch (InvalidClassException | ClassNotFoundException e) {
            PackageInfo.LOGGER.log(Level.SEVERE,
                    "Failed to deserialize task " + metadata.getSequence() + " (uuid: " 
                    + metadata.getUuid() + ") of job (uuid: "
                    + metadata.getJobUuid() + " from database.", e);
            throw new VersionMismatchException(e);
        } catch (IOException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to read task from GDS storage.", e);
            throw new ReadTasksException(e);
        }
    }

    /**
     * Reports stored bytes that could not be turned back into a job or task because of class
     * incompatibility.
     */
    private static class VersionMismatchException extends WorkUnitStorageException {

        private VersionMismatchException(Exception cause) {
            super(StorageErrorCode.VersionMismatchError, cause);
        }
    }

    /**
     * Nothing is cached here, so this method always throws.
     */
    @Override
    public int getCacheSize() {
        throw new UnsupportedOperationException();
    }

    // ===========================
    // Helpers
    // ===========================

    private <T> Pair<? extends InputStream, Integer> serializeToStream(final T object) throws IOException {
        // Closing the ObjectOutputStream flushes it before toByteArray is called, so the stream
        // and the size describe the same complete bytes.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
            oos.writeObject(object);
        }
        // The size is the byte count of the serialized form, used as the content length by
        // withSerializedJob and withSerializedTask.
        return new Pair<InputStream, Integer>(new ByteArrayInputStream(baos.toByteArray()), baos.size());
    }

    /**
     * Logs the caller's location text with the error code name and message, but returns only the
     * message for the exception that the caller builds.
     */
    private String extractAndLogErrorMessage(ErrorReturn errorReturn, String locationMessage) {
        final CloudMJSErrorCode errorCode = errorReturn.getErrorCode();
        final String errorMessage = errorReturn.getMessage();
        PackageInfo.LOGGER.log(Level.SEVERE, locationMessage + " Error code: " + errorCode.name()
                + ", Error message: " + errorMessage);
        return errorMessage;
    }

    /**
     * Allows at most two attempts: retryCount 1, then 0. A first SessionException triggers
     * retryLogin and the loop repeats; a second one ends in GDSSessionFailureException.
     */
    private <V> V makeRequestAndRetry(StorageInvokable<V> cloudCall) throws StorageException {
        for (int retryCount = 1; retryCount >= 0; retryCount--) {
            try {
                // A StorageException thrown by invoke that is not caught below propagates
                // unchanged without a retry.
                return cloudCall.invoke();
            } catch (SessionException ex) {
                if (retryCount > 0) {
                    PackageInfo.LOGGER.log(Level.INFO, "GDS session failed. Attempting to log in again.", ex);
                    retryLogin(ex);
                } else {
                    PackageInfo.LOGGER.log(Level.SEVERE, "GDS session failed.", ex);
                    throw new GDSSessionFailureException(ex);
                }
            } catch (QuotaExceededException ex) {
                PackageInfo.LOGGER.log(Level.SEVERE, "Exceeded GDS quota.", ex);
                throw new GDSQuotaExceededException(ex);
            } catch (ResourceNotFoundException | ResourceExistsException ex) {
                throw ex;
            } catch (ServiceException ex) {
                PackageInfo.LOGGER.log(Level.SEVERE, "Error thrown from GDS web service.", ex);
                throw new ServiceErrorPassThroughException(ex);
            }
        }
        // Unreachable: every pass of the loop either returns or throws on its last attempt
        throw new IllegalStateException();
    }

    /**
     * Sends the token currently held in fLoginToken, so a token replaced by updateCredentials is
     * the one used. A failed login ends the retry loop with GDSAuthenticationFailureException.
     */
    private void retryLogin(final SessionException ex) throws GDSAuthenticationFailureException {
        try {
            final CloudLoginRequest request = new CloudLoginRequest().withLoginToken(fLoginToken.get());
            fClient.login(request);
        } catch (AuthenticationException authEx) {
            // The session exception that triggered the retry is kept for the message, and the
            // authentication failure is kept as the cause.
            throw new GDSAuthenticationFailureException(ex, authEx);
        }
    }

    /**
     * Its message comes from the original SessionException, not from the failed login.
     */
    private static final class GDSAuthenticationFailureException extends StorageException {
        GDSAuthenticationFailureException(SessionException sessionException, Exception cause) {
            super(new mjs.GDSAuthenticationErrorOnRetry(sessionException.getLocalizedMessage()), cause);
        }
    }

    /**
     * Extends I18nRuntimeException rather than StorageException, unlike the other failures thrown
     * by makeRequestAndRetry.
     */
    private static final class GDSSessionFailureException extends I18nRuntimeException {
        GDSSessionFailureException(Exception cause) {
            super(new mjs.GDSSessionFailure(), cause);
        }
    }

    /**
     * Thrown on the first QuotaExceededException; no retry is attempted.
     */
    private static final class GDSQuotaExceededException extends StorageException {
        GDSQuotaExceededException(Exception cause) {
            super(new mjs.GDSQuotaExceeded(), cause);
        }
    }

    /**
     * Copies the service exception's localized message into the storage error and keeps the
     * exception as the cause.
     */
    private static final class ServiceErrorPassThroughException extends StorageException {
        ServiceErrorPassThroughException(Exception cause) {
            super(new webservices.ServiceError(cause.getLocalizedMessage()), cause);
        }
    }

    /**
     * Used by the data read, update and append paths when the service reports the data uuid as
     * unknown.
     */
    private static final class GDSDataNotFoundException extends DataNotFoundException {
        GDSDataNotFoundException(Exception cause) {
            super(new mjs.DataNotFound(), cause); 
        }
    }

    /**
     * Interface to allow for arbitrary code block to be executed in the body of makeRequestAndRetry method.
     * Used by makeRequestAndRetry to allow for automatic retry + re-login of code blocks that make service requests.
     */
    private interface StorageInvokable<V> {
        /**
         * Each anonymous implementation captures a request built before makeRequestAndRetry is
         * called, so invoking it again after a re-login resends that same request.
         */
        public V invoke() throws StorageException;
    }
}
