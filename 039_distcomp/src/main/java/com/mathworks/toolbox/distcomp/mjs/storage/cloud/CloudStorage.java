/*
 * Implements the DatabaseStorage contract on top of a remote cloud service client by turning each
 * data, job, task and queue operation into a request object for the client's data, job, task or
 * queue access object. Each remote call except the logout in close is wrapped in a
 * StorageInvokable and passed through makeRequestAndRetry, which repeats failing calls after a
 * configured delay and turns the first recorded failure into a storage exception. Jobs and tasks
 * are stored as Java-serialized blobs plus metadata (uuid, state, type, sequence) and rebuilt from
 * those blobs on read. The query methods read metadata only, sort it locally, and group it into
 * the arrays the interface returns. Data items are created in two steps, an empty record and then
 * its content, and the record is removed again if the content upload fails.
 */
package com.mathworks.toolbox.distcomp.mjs.storage.cloud;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.LoginTokenCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.storage.DataNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.DataStorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.IncorrectStateToDemoteJobException;
import com.mathworks.toolbox.distcomp.mjs.storage.IncorrectStateToPromoteJobException;
import com.mathworks.toolbox.distcomp.mjs.storage.PackageInfo;
import com.mathworks.toolbox.distcomp.mjs.storage.ReadJobsException;
import com.mathworks.toolbox.distcomp.mjs.storage.ReadTasksException;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageErrorCode;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageHelpers;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorageException;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitStateException;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.distcomp.util.i18n.I18nRuntimeException;
import com.mathworks.webservices.mjs.CloudMJSClient;
import com.mathworks.webservices.mjs.CloudMJSDataAccess;
import com.mathworks.webservices.mjs.CloudMJSJobAccess;
import com.mathworks.webservices.mjs.CloudMJSQueueAccess;
import com.mathworks.webservices.mjs.CloudMJSTaskAccess;
import com.mathworks.webservices.mjs.exception.ContentTooLargeException;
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
import java.util.logging.Level;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Class implementing the MCOS storage interface using the JAVA services API provided by cloud services.
 */
public final class CloudStorage implements DatabaseStorage {
    /**
     * Used directly only by close for logout. The four access objects below are taken from it
     * once, in the constructor, and every other request goes through them.
     */
    private final CloudMJSClient fClient;
    /**
     * Written only by updateCredentials through setToken. The class never reads the token back
     * itself.
     */
    private final SimpleCloudCredentialsProvider fLoginTokenProvider;
    private final CloudMJSDataAccess fDataAccess;
    private final CloudMJSJobAccess fJobAccess;
    private final CloudMJSTaskAccess fTaskAccess;
    private final CloudMJSQueueAccess fQueueAccess;
    /**
     * Supplies the number of attempts, the delay and the delay's time unit that
     * makeRequestAndRetry uses for every wrapped request.
     */
    private final CloudRetryConfiguration fCloudRetryConfiguration;
    
    /**
     * Delegates with a default-constructed CloudRetryConfiguration, so the retry count and delay
     * are whatever that class defaults to.
     */
    public CloudStorage(CloudMJSClient client, SimpleCloudCredentialsProvider loginTokenProvider) {
        this(client, loginTokenProvider, new CloudRetryConfiguration());
    }
    /**
     * The access objects are fetched eagerly and cached in final fields. A null client fails here
     * with a NullPointerException rather than on first use.
     */
    public CloudStorage(CloudMJSClient client, SimpleCloudCredentialsProvider loginTokenProvider, CloudRetryConfiguration cloudRetryConfiguration) {
        fClient = client;
        fDataAccess = client.getDataAccess();
        fJobAccess = client.getJobAccess();
        fTaskAccess = client.getTaskAccess();
        fQueueAccess = client.getQueueAccess();
        fLoginTokenProvider = loginTokenProvider;
        fCloudRetryConfiguration = cloudRetryConfiguration;
    }

    @Override
    public void updateData(final Uuid dataId, InputStream contentStream, long length)
            throws StorageException {
        // Passing false as the append flag makes the service replace the item's whole content. The
        // item must already exist, because a missing uuid comes back as GDSDataNotFoundException
        // rather than creating a new item; putJobData and putTaskData are the calls that create
        // items.
        appendOrUpdateData(dataId, contentStream, length, false);
    }

    @Override
    public long readData(final Uuid dataId, OutputStream output, long contentLength)
            throws StorageException {
        // contentLength is checked only by the assert. With assertions disabled, the length the
        // service reports is returned even if it differs from what the caller expected.
        long dataRead = makeReadDataRequest(dataId, output).getContentLength();
        assert dataRead == contentLength : "Amount of data returned from GDS does not equal requested amount.";
        return dataRead;
    }
    
    @Override
    public byte[] readData(final Uuid dataId)
            throws StorageException {
        // GDS read request read streams into the supplied output stream.  Write to a ByteArrayOutputStream and return a correctly populated
        // byte[] array.  The size of the byte[] array requested from GDS must fit within a signed integer.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The whole item is buffered in memory before it is copied out. The reported length is
        // used only by the assert, which flags items larger than Integer.MAX_VALUE bytes, the
        // largest a Java array can hold.
        long dataRead = makeReadDataRequest(dataId, output).getContentLength();
        assert dataRead <= Integer.MAX_VALUE;
        return output.toByteArray();
    }
    
    /**
     * Shared by both readData overloads. The service streams the content into output and reports
     * its length in the response. makeRequestAndRetry rethrows ResourceNotFoundException at once,
     * without retrying, and it is mapped here to GDSDataNotFoundException so callers see a storage
     * exception.
     */
    private CloudDataFullReadResponse makeReadDataRequest(final Uuid dataId, OutputStream output) throws StorageException {
        final CloudDataFullReadRequest request = new CloudDataFullReadRequest()
                .withUuid(dataId.toString())
                .withOutputStream(output);
        try {
            // The request is built once, outside the invokable, so every attempt sends the same
            // request object with the same output stream.
            return makeRequestAndRetry(new StorageInvokable<CloudDataFullReadResponse>() {
                @Override
                public CloudDataFullReadResponse invoke() {
                    return fDataAccess.fullRead(request);
                }
            });
        } catch (ResourceNotFoundException e) {
            throw new GDSDataNotFoundException(e);
        }
    }
  
    @Override
    public void removeData(Uuid dataId) throws StorageException {
        
        //
        // Construct the request to the web service
        //
        final CloudDataMetadata dataMetadata = new CloudDataMetadata().withUuid(dataId.toString());        
        // Removal takes an array of metadata, and only the uuid is filled in, for a single item.
        final CloudDataRemoveRequest request = new CloudDataRemoveRequest()
                .withCloudDataMetadata(new CloudDataMetadata[]{dataMetadata});
        
        //
        // Check if the data was successfully removed
        //
        List<String> removedUuids = makeRequestAndRetry(new StorageInvokable<CloudDataRemoveResponse>() {
            @Override
            public CloudDataRemoveResponse invoke() {
                return fDataAccess.remove(request);
            }
        }).getRemovedUuids();
        // The service's list of removed uuids is checked only by this assert. No
        // ResourceNotFoundException mapping is done here, so a missing item propagates as whatever
        // makeRequestAndRetry rethrows.
        assert removedUuids.size() == 1 : "Removed incorrect amount of data, requested 1, but removed: " + removedUuids.size();
    }

    @Override
    public Uuid copyData(Uuid sourceDataId) throws StorageException {
        //
        // Construct the request to the web service
        //
        final Uuid cloneDataUUID = UuidFactory.generate();
        // The clone's uuid is generated on the client before the request and sent as the clone
        // metadata, so the service stores the copy under this uuid.
        final CloudDataMetadata cloneDataMetadata = new CloudDataMetadata().withUuid(cloneDataUUID.toString());
        final CloudDataCloneRequest request = new CloudDataCloneRequest()
                .withOriginalDataUuid(sourceDataId.toString())
                .withCloneDataMetadata(new CloudDataMetadata[]{cloneDataMetadata});
        
        //
        // Check if the data was successfully put in the data source
        //
        CloudDataCloneResponse response = makeRequestAndRetry(new StorageInvokable<CloudDataCloneResponse>() {

            @Override
            public CloudDataCloneResponse invoke() {
                return fDataAccess.clone(request);
            }
        });
        List<CloudDataMetadata> uuidsClonedData = response.getClonedData();
        List<ErrorReturn> cloningErrors = response.getErrors();
        // The error list is checked before the clone list. A single reported error is logged, and
        // its message becomes the text of a CloneDataException.
        if (!cloningErrors.isEmpty()) {
            assert cloningErrors.size() == 1;
            throw new CloneDataException(extractAndLogErrorMessage(cloningErrors.get(0), "Failed to clone data."));
        } else {
            assert uuidsClonedData.size() == 1 : "Cloned incorrect amount of data, requested 1, got: " + uuidsClonedData.size();
            // The uuid the service returns is parsed only for the assert. The method returns the
            // uuid it generated itself.
            Uuid clonedUuid = UuidFactory.create(uuidsClonedData.get(0).getUuid());
            assert (clonedUuid.equals(cloneDataUUID)); 
            return cloneDataUUID;
        }
    }
    
    @SuppressWarnings("serial")
    private static class CloneDataException extends DataStorageException {
        CloneDataException(String astrErrorMessage) {
            super(new mjs.GDSCloneDataError(astrErrorMessage));
        }
    }
    
    @Override
    public void appendToData(final Uuid dataId, InputStream output, long contentLength)
            throws StorageException {
        // Passing true as the append flag adds the stream's bytes to the end of the existing item
        // instead of replacing it.
        appendOrUpdateData(dataId, output, contentLength, true);
    }
    
    private void appendOrUpdateData(final Uuid dataUuid, InputStream output, long contentLength, boolean isAppender) throws StorageException {
        // The stream is handed to the request unread, together with the caller's length. The
        // length is not checked against the stream here.
        final CloudDataFullUpdateRequest request = new CloudDataFullUpdateRequest()
                .withAppend(isAppender)
                .withContent(output)
                .withContentLength(contentLength)
                .withUuid(dataUuid.toString());
        try {
            makeRequestAndRetry(new StorageInvokable<CloudDataFullUpdateResponse>() {
                @Override
                public CloudDataFullUpdateResponse invoke() {
                    return fDataAccess.fullUpdate(request);
                }
            });
        } catch (ResourceNotFoundException e) {
            // Maps a missing item to GDSDataNotFoundException, the same mapping the read path
            // uses.
            throw new GDSDataNotFoundException(e);
        }
    }
    
    @Override
    public void putTaskData(Uuid jobId, Uuid taskId, Uuid dataId, InputStream inputStream,
            long contentLength) throws StorageException {
        // Task data metadata records the task, its job and the data item's own uuid. Job data,
        // below, leaves the task uuid out.
        CloudDataMetadata dataMetadata = new CloudDataMetadata()
                .withTaskUuid(taskId.toString())
                .withJobUuid(jobId.toString())
                .withUuid(dataId.toString());
        putData(dataMetadata, dataId, inputStream, contentLength);
    }

    @Override
    public void putJobData(Uuid jobId, Uuid dataId, InputStream inputStream,
            long contentLength) throws StorageException {
        CloudDataMetadata dataMetadata = new CloudDataMetadata()
                .withJobUuid(jobId.toString())
                .withUuid(dataId.toString());
        putData(dataMetadata, dataId, inputStream, contentLength);
    }

    /**
     * Creation has two steps: first an item record with metadata only, then its content uploaded
     * through updateData. For example, if the create step succeeds but the upload fails with
     * GDSQuotaExceededException, removeData is tried and the quota exception is still the one
     * thrown.
     */
    private void putData(final CloudDataMetadata dataMetadata, final Uuid dataId, InputStream inputStream,
            long contentLength) throws StorageException {
        
        //
        // Construct the request to the web service
        //
        final CloudDataCreateRequest request = new CloudDataCreateRequest()
                .withCloudDataMetadata(new CloudDataMetadata[]{dataMetadata});
        
        //
        // Check if the data was successfully put in the data source
        //
        CloudDataCreateResponse response = makeRequestAndRetry(new StorageInvokable<CloudDataCreateResponse>() {

            @Override
            public CloudDataCreateResponse invoke() {
                return fDataAccess.create(request);
            }
        });
        List<CloudDataMetadata> uuidsCreatedData = response.getCreatedDataMetadata();
        List<ErrorReturn> dataCreationErrors = response.getErrors();
        // A reported creation error stops the method before any content is sent. The service's
        // message becomes a CreateDataException.
        if (!dataCreationErrors.isEmpty()) {
            assert dataCreationErrors.size() == 1;
            throw new CreateDataException(extractAndLogErrorMessage(dataCreationErrors.get(0), "Failed to create data in storage."));
        } else {
            assert uuidsCreatedData.size() == 1 : "Created incorrect amount of data, requested 1, got: " + uuidsCreatedData.size();
        }
        
        //
        // Store the provided data
        //  - Exceptions here cause storage of this data item to fail, so attempt to remove any created data before propagating the error.
        //
        try {
            // The content is uploaded as a full replacement, append false, of the record created
            // just above.
            updateData(dataId, inputStream, contentLength);
        } catch (StorageException e) {
            try {
                // Rollback of the empty record. If removal fails too, that failure is only logged,
                // so the caller always receives the upload's exception.
                removeData(dataId);
            } catch (StorageException sE) {
                PackageInfo.LOGGER.log(java.util.logging.Level.SEVERE, "Failed to remove data after error.", sE);
            }
            throw e;
        }
    }
    
    @SuppressWarnings("serial")
    private static final class CreateDataException extends DataStorageException {
        CreateDataException(String astrErrorMessage) {
            super(new mjs.GDSCreateDataError(astrErrorMessage));
        }
    }
    
    @Override
    public void removeDataForJobAndTasks(Uuid jobId) throws DataStorageException {
        // Not implemented
    }

    @Override
    public Uuid putJob(final JobImpl job) throws StorageException {
        //
        // Cache the UUID of the job
        //
        Uuid resultUuid = job.getID();
        
        //
        // Serialize job
        //
        Pair<? extends InputStream, Integer> jobAndLength;
        try {
            // The whole job is serialized to an in-memory byte array. A failure here is logged and
            // raised with StorageErrorCode.WriteJobError.
            jobAndLength = serializeToStream(job);
        } catch (IOException e) {
            PackageInfo.LOGGER.log(java.util.logging.Level.SEVERE, "Failed to write job to GDS storage.", e);
            throw new WorkUnitStorageException(StorageErrorCode.WriteJobError, e);
        }
                
        //
        // Construct the request to the web service
        //
        CloudJobMetadata jobMetadata = new CloudJobMetadata()
                .withUuid(job.getID().toString())
                .withType(job.getJobMLType())
                .withState(job.getState());
        // The metadata carries uuid, ML type and state but no sequence. Tasks, by contrast, send
        // their sequence in putTask.
        CloudJob cloudJob;
        try {
            cloudJob = new CloudJob()
                    .withCloudJobMetadata(jobMetadata)
                    .withSerializedJob(jobAndLength.getFirst(), jobAndLength.getSecond());
        } catch (IOException e) {
            // Attaching the stream can also throw IOException. That case raises JobWriteException,
            // which is distinct from the WriteJobError raised for a failed serialization.
            throw new JobWriteException(e);
        }
        final CloudJobCreateRequest request = new CloudJobCreateRequest()
                .withCloudJob(cloudJob);
        
        //
        // Check if the job was successfully put in the data source
        //
        try {
            CloudJobCreateResponse response = makeRequestAndRetry(new StorageInvokable<CloudJobCreateResponse>() {

                @Override
                public CloudJobCreateResponse invoke() throws StorageException {
                    return fJobAccess.create(request);
                }
            });
            // The service echoes the created job's metadata. Its uuid is parsed back into a Uuid
            // so the assert can compare it with the job's id.
            String createdJobUuid = response.getCloudJobMetadata().getUuid();
            resultUuid = UuidFactory.create(createdJobUuid);
            
            assert resultUuid.equals(job.getID()) : "Uuid of newly created job does not match uuid of original job.";
            
            return resultUuid;
        //
        // At the point a UUID is generated a valid job Id is assigned and this error should never be thrown.
        //
        } catch (ResourceExistsException e) {
            // makeRequestAndRetry rethrows ResourceExistsException on the first attempt without
            // retrying, so a duplicate uuid reaches this handler immediately.
            PackageInfo.LOGGER.log(java.util.logging.Level.SEVERE, "Failed to create job because a job with the same id already existed in GDS storage.", e);
            throw new JobAlreadyExistsException(e);
        }
    }
    
    @SuppressWarnings("serial")
    private static class JobWriteException extends WorkUnitStorageException {
        JobWriteException(Exception e) {
            super(new mjs.GDSJobWriteError(), e);
        }
    }
    
    @SuppressWarnings("serial")
    private static class JobAlreadyExistsException extends WorkUnitStorageException {
        JobAlreadyExistsException(Exception e) {
            super(new mjs.GDSJobAlreadyExists(), e);
        }
    }

    @Override
    public void removeJob(Uuid jobId) throws StorageException {
        //
        // Construct the request to the web service
        //
        final CloudJobRemoveRequest request = new CloudJobRemoveRequest()
                .withCloudJobMetadata(new CloudJobMetadata[]{new CloudJobMetadata().withUuid(jobId.toString())});
        
        //
        // Send the request
        //
        makeRequestAndRetry(new StorageInvokable<CloudJobRemoveResponse>() {

            @Override
            public CloudJobRemoveResponse invoke() throws StorageException {
                return fJobAccess.remove(request);
            }
        });
    }

    @Override
    public void addToQueue(Uuid jobUuid) throws StorageException {
        //
        // Construct the request to the web service
        //
        final CloudQueuePromoteRequest request = new CloudQueuePromoteRequest()
                .withJobUuid(jobUuid.toString());
        
        //
        // Send the request
        //
        makeRequestAndRetry(new StorageInvokable<CloudQueuePromoteResponse>() {

            @Override
            public CloudQueuePromoteResponse invoke() throws StorageException {
                return fQueueAccess.promoteJob(request);
            }
        });
    }
    
    @Override
    public void removeFromQueue(Uuid jobUuid) throws StorageException {
        //
        // Construct the request to the web service
        //
        final CloudQueueDemoteRequest request = new CloudQueueDemoteRequest()
                .withJobUuid(jobUuid.toString());
        
        //
        // Send the request
        //
        makeRequestAndRetry(new StorageInvokable<Object>() {

            @Override
            public Object invoke() throws StorageException {
                return fQueueAccess.demoteJob(request);
            }
        });
    }

    @Override
    public void promoteJob(Uuid jobId) throws StorageException,
            WorkUnitStateException {
        //
        // If the job isn't in state 1 we should throw an IncorrectStateToPromoteJobException exception.
        //
        int jobState = readJobState(jobId);
        if (jobState != 1) {
            throw new IncorrectStateToPromoteJobException();
        }
        
        //
        // Construct the request to the web service
        //
        final CloudQueuePromoteRequest request = new CloudQueuePromoteRequest()
                .withJobUuid(jobId.toString());
        
        //
        // Send the request
        //
        makeRequestAndRetry(new StorageInvokable<CloudQueuePromoteResponse>() {

            @Override
            public CloudQueuePromoteResponse invoke() throws StorageException {
                return fQueueAccess.promoteJob(request);
            }
        });
    }

    @Override
    public void demoteJob(Uuid jobId) throws StorageException,
            WorkUnitStateException {
        //
        // If the job isn't in state 1 we should throw an IncorrectStateToDemoteJobException exception.
        //
        int jobState = readJobState(jobId);
        if (jobState != 1) {
            throw new IncorrectStateToDemoteJobException();
        }
        
        //
        // Construct the request to the web service
        //
        final CloudQueueDemoteRequest request = new CloudQueueDemoteRequest()
                .withJobUuid(jobId.toString());
        
        //
        // Send the request
        //
        makeRequestAndRetry(new StorageInvokable<CloudQueueDemoteResponse>() {

            @Override
            public CloudQueueDemoteResponse invoke() throws StorageException {
                return fQueueAccess.demoteJob(request);
            }
        });
    }
    
    /**
     * Reads the metadata of the one job and returns its state. An empty metadata list becomes
     * ReadJobStateException. Other service failures arrive as the exceptions makeRequestAndRetry
     * raises.
     */
    private int readJobState(Uuid jobId) throws StorageException {
        //
        // Construct the request to the web service
        //
        final CloudJobMetadataReadRequest request = new CloudJobMetadataReadRequest()
                .withCloudJobMetadata(new CloudJobMetadata[]{new CloudJobMetadata().withUuid(jobId.toString())});
        
        //
        // Send the request
        //
        List<CloudJobMetadata> responseMetadata = makeRequestAndRetry(new StorageInvokable<CloudJobMetadataReadResponse>() {
            @Override
            public CloudJobMetadataReadResponse invoke() throws StorageException {
                return fJobAccess.metadataRead(request);
            }
        }).getJobMetadata();
        
        //
        // Throw an error if we failed to read the state of the job
        //
        if (responseMetadata.isEmpty()) {
            throw new ReadJobStateException();
        }
        
        //
        // Extract the state from the response
        //
        assert responseMetadata.size() == 1;
        // Only the first entry is used, since exactly one job uuid was requested.
        return responseMetadata.get(0).getState();
    }
    
    @Override
    public void updateCredentials(final UserCredentials credentials) {
        // The assert is the only check that a login token is present. The cast below assumes the
        // credentials stored for that role are LoginTokenCredentials.
        assert credentials.hasCredentialsForRole(CredentialRole.LOGIN_TOKEN);
        final LoginTokenCredentials tokenCredentials = (LoginTokenCredentials) credentials.getCredentialsForRole(CredentialRole.LOGIN_TOKEN);
        // Only replaces the token in the provider given at construction. No request is sent to the
        // service here.
        fLoginTokenProvider.setToken(tokenCredentials.getLoginToken());
    }

    @SuppressWarnings("serial")
    private static class ReadJobStateException extends StorageException {
        ReadJobStateException() {
            super(new mjs.GDSReadJobStateError());
        }
    }
    
    @Override
    public Uuid[] readTasksByJobID(Uuid jobUuid) throws StorageException {
        //
        // Construct the single requested job
        //
        final CloudTaskMetadata taskMetadata = new CloudTaskMetadata()
                .withJobUuid(jobUuid.toString());
        
        //
        // Send the request to GDS
        //
        @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
        List<CloudTaskMetadata> taskMetadatas = readAndSortTaskMetadataBySequence(taskMetadata);
        
        //
        // Construct the response expected by the caller
        //
        List<Uuid> uuids = new ArrayList<Uuid>();
        for (CloudTaskMetadata returnedTaskMetadata : taskMetadatas) {
            uuids.add(UuidFactory.create(returnedTaskMetadata.getUuid()));
        }
        return uuids.toArray(new Uuid[uuids.size()]);
    }

    @Override
    public Uuid[][] readTasksByJobID(Uuid[] jobUuids) throws StorageException {
        //
        // Construct the requested jobs
        //
        List<CloudTaskMetadata> taskRequests = new ArrayList<CloudTaskMetadata>();
        for (Uuid jobUuid : jobUuids) {
            // One filter per job, all sent in a single request. For example, jobs A and B give two
            // filters and one metadata read.
            taskRequests.add(new CloudTaskMetadata().withJobUuid(jobUuid.toString()));
        }
        
        //
        // Send the request to GDS
        //
        List<CloudTaskMetadata> taskMetadatas = readAndSortTaskMetadataBySequence(taskRequests.toArray(new CloudTaskMetadata[taskRequests.size()]));
        
        //
        // Construct the response expected by the caller
        //
        Map<Uuid, Collection<Uuid>> returnedData = mapTasksByJobIds(taskMetadatas);
        return StorageHelpers.createArrayOfUuids(jobUuids, returnedData);
    }
    
    @Override
    public Uuid[][] readTasksByJobIDAndState(final Uuid jobId, int[] states) throws StorageException {
        //
        // Construct the requested jobs
        //
        List<CloudTaskMetadata> taskRequests = new ArrayList<CloudTaskMetadata>();
        for (int state : states) {
            // One filter per requested state, all for the same job. For example, states {0, 2}
            // send two filters in one request.
            taskRequests.add(new CloudTaskMetadata().withJobUuid(jobId.toString()).withState(state));
        }
        
        //
        // Send the request to GDS
        //
        List<CloudTaskMetadata> taskMetadatas = readAndSortTaskMetadataBySequence(taskRequests.toArray(new CloudTaskMetadata[taskRequests.size()]));
        
        //
        // Construct the response expected by the caller
        //
        Map<Integer, Collection<Uuid>> returnedData = mapTasksByState(taskMetadatas);
        // Rows follow the order of the states array. The matching lists come from mapTasksByState,
        // keyed by state value.
        return StorageHelpers.createArrayOfUuids(states, returnedData);
    }

    @Override
    public Uuid[][][] readTasksByJobIDAndState(Uuid[] jobUuids, int[][] states) throws StorageException {
        //
        // Construct the requested jobs
        //
        List<CloudTaskMetadata> taskRequests = new ArrayList<CloudTaskMetadata>();
        // Flattens the pairs into one request. For example, jobs [A, B] with states [[0, 1], [2]]
        // give the three filters (A,0), (A,1) and (B,2). states needs at least jobUuids.length
        // rows, or states[i] fails with an index error.
        for (int i = 0; i < jobUuids.length; i++) {
            for (int stateAssociatedWithJob = 0; stateAssociatedWithJob < states[i].length; stateAssociatedWithJob++) {
                taskRequests.add(new CloudTaskMetadata().withJobUuid(jobUuids[i].toString()).withState(states[i][stateAssociatedWithJob]));
            }
        }
        
        //
        // Send the request to GDS
        //
        List<CloudTaskMetadata> taskMetadatas = readAndSortTaskMetadataBySequence(taskRequests.toArray(new CloudTaskMetadata[taskRequests.size()]));
        
        //
        // Construct the response expected by the caller
        //
        Map<Uuid, Map<Integer, Collection<Uuid>>> returnedData = mapTasksByJobIdAndState(taskMetadatas);
        return StorageHelpers.createArrayOfUuidsFromTasksAndStates(jobUuids, states, returnedData);
    }
    
    @Override
    public Uuid[] readTasksByJobIDAndState(Uuid jobUuid, int state, int maxNumberOfTaskUuids) 
            throws StorageException {
        // Reuses the multi-state reader with a single state and takes its first row. That row is
        // sorted by sequence, so truncation keeps the lowest sequences: with 5 matches and a limit
        // of 3, the first three are kept; with a limit of 5 or more, all are returned.
        Uuid[] tasksMatchingCriteria = readTasksByJobIDAndState(jobUuid, new int[]{state})[0];
        if (tasksMatchingCriteria.length > maxNumberOfTaskUuids) {
            tasksMatchingCriteria = Arrays.copyOf(tasksMatchingCriteria, maxNumberOfTaskUuids);
        }
        return tasksMatchingCriteria;
    }

    /**
     * maxState is exclusive, so only states 0 through maxState - 1 are asked for.
     */
    @Override
    public Uuid[] readTasksByJobIDAndBeforeState(Uuid jobUuid, int maxState) 
            throws MJSException {
        //
        // No states exist before state 0, if no states are requested, return an empty array.
        //
        if (maxState == 0) {
            // Returns the shared empty constant without making a service call.
            return StorageHelpers.EMPTY_UUID_ARRAY;
        }

        //
        // Construct the requested states
        //
        List<CloudTaskMetadata> taskRequests = new ArrayList<CloudTaskMetadata>();
        // For example, maxState 3 sends filters for states 0, 1 and 2 in one request. Results from
        // all three states come back merged in sequence order, not grouped by state.
        for (int state = 0; state < maxState; state++) {
            taskRequests.add(new CloudTaskMetadata().withJobUuid(jobUuid.toString()).withState(state));
        }
        
        //
        // Send the request to GDS
        //
        List<CloudTaskMetadata> taskMetadatas = readAndSortTaskMetadataBySequence(taskRequests.toArray(new CloudTaskMetadata[taskRequests.size()]));
        
        //
        // Construct the response expected by the caller
        //
        List<Uuid> uuids = new ArrayList<Uuid>();
        for (CloudTaskMetadata returnedTaskMetadata : taskMetadatas) {
            uuids.add(UuidFactory.create(returnedTaskMetadata.getUuid()));
        }
        return uuids.toArray(new Uuid[taskMetadatas.size()]);
    }
    
    @Override
    public Uuid[] readTasksByState(int state) throws StorageException {
        //
        // Construct the single requested state
        //
        final CloudTaskMetadata taskMetadata = new CloudTaskMetadata().withState(state);
        
        //
        // Send the request to GDS
        //
        @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
        List<CloudTaskMetadata> taskMetadatas = readAndSortTaskMetadataBySequence(taskMetadata);
        
        //
        // Construct the response expected by the caller
        //
        List<Uuid> uuids = new ArrayList<Uuid>();
        for (CloudTaskMetadata returnedTaskMetadata : taskMetadatas) {
            uuids.add(UuidFactory.create(returnedTaskMetadata.getUuid()));
        }
        return uuids.toArray(new Uuid[taskMetadatas.size()]);
    }
    
    /**
     * All filters go to the service in one request. The list it returns is sorted in place by each
     * task's sequence number, and every task reader except the count methods and
     * readJobsByJobStateWithTasksInState depends on that ordering.
     */
    private List<CloudTaskMetadata> readAndSortTaskMetadataBySequence(CloudTaskMetadata... taskMetadata) throws StorageException {
        //
        // Construct the request to send to GDS
        //
        final CloudTaskMetadataReadRequest request = new CloudTaskMetadataReadRequest()
                .withCloudTaskMetadata(taskMetadata);
        
        //
        // Send the request to GDS
        //
        List<CloudTaskMetadata> taskMetadatas = makeRequestAndRetry(new StorageInvokable<CloudTaskMetadataReadResponse>() {
            @Override
            public CloudTaskMetadataReadResponse invoke() throws StorageException {
                return fTaskAccess.metadataRead(request);
            }
        }).getTaskMetadata();
        
        //
        // Sort the returned metadata by order of sequence number (rationalize the return data).
        //
        Collections.sort(taskMetadatas, new Comparator<CloudTaskMetadata>() {

            @Override
            public int compare(CloudTaskMetadata firstItem, CloudTaskMetadata secondItem) {
                // getSequence returns an object, compared with compareTo, so a task whose sequence
                // is null would throw NullPointerException here.
                return firstItem.getSequence().compareTo(secondItem.getSequence());
            }
            
        });
        
        return taskMetadatas;
    }
    
    /**
     * Groups task uuids by state, creating each list the first time a state appears. The lists
     * keep the input order, which is sequence order for every caller here.
     */
    private Map<Integer, Collection<Uuid>> mapTasksByState(Collection<CloudTaskMetadata> taskMetadatas) {
        //
        // Map all tasks with their state
        //
        Map<Integer, Collection<Uuid>> returnedData = new HashMap<Integer, Collection<Uuid>>();
        for (CloudTaskMetadata taskMetadata : taskMetadatas) {
            if (!returnedData.containsKey(taskMetadata.getState())) {
                returnedData.put(taskMetadata.getState(), new ArrayList<Uuid>()); 
            }
            returnedData.get(taskMetadata.getState()).add(UuidFactory.create(taskMetadata.getUuid()));
        }
        
        return returnedData;
    }
    
    /**
     * Groups task uuids by the job uuid parsed from each task's metadata. Jobs that matched no
     * task get no entry in the map.
     */
    private Map<Uuid, Collection<Uuid>> mapTasksByJobIds(Collection<CloudTaskMetadata> taskMetadatas) {
        //
        // Map all tasks with their job
        //
        Map<Uuid, Collection<Uuid>> returnedData = new HashMap<Uuid, Collection<Uuid>>();
        for (CloudTaskMetadata taskMetadata : taskMetadatas) {
            Uuid jobUuid = UuidFactory.create(taskMetadata.getJobUuid());
            if (!returnedData.containsKey(jobUuid)) {
                returnedData.put(jobUuid, new ArrayList<Uuid>()); 
            }
            returnedData.get(jobUuid).add(UuidFactory.create(taskMetadata.getUuid()));
        }
        
        return returnedData;
    }
    
    /**
     * A two-level map of job, then state, then task uuids, with both inner levels created lazily.
     * The lists keep the input's sequence order.
     */
    private Map<Uuid, Map<Integer, Collection<Uuid>>> mapTasksByJobIdAndState(Collection<CloudTaskMetadata> taskMetadatas) {
        //
        // Map all tasks with their job and state
        //
        Map<Uuid, Map<Integer, Collection<Uuid>>> returnedData = new HashMap<Uuid, Map<Integer, Collection<Uuid>>>();
        for (CloudTaskMetadata taskMetadata : taskMetadatas) {
            Uuid jobUuid = UuidFactory.create(taskMetadata.getJobUuid());
            Uuid taskUuid = UuidFactory.create(taskMetadata.getUuid());
            //
            // Add new job map if it does not yet exist
            //
            if (!returnedData.containsKey(jobUuid)) {
                returnedData.put(jobUuid, new HashMap<Integer, Collection<Uuid>>());
            }
            
            //
            // Add new task collection in this state if it does not yet exist
            //
            if (!returnedData.get(jobUuid).containsKey(taskMetadata.getState())) {
                returnedData.get(jobUuid).put(taskMetadata.getState(), new ArrayList<Uuid>()); 
            }
            
            //
            // Register this task with the job and state
            //
            returnedData.get(jobUuid).get(taskMetadata.getState()).add(taskUuid);
        }
        
        return returnedData;
    }
    
    /**
     * Groups job ids and ML types by state. The lists keep the order the caller's comparator gave
     * the input.
     */
    private Map<Integer, Collection<JobIDAndMLType>> mapJobsByState(Collection<CloudJobMetadata> jobMetadatas) {
        //
        // Map all jobs with their state
        //
        Map<Integer, Collection<JobIDAndMLType>> returnedData = new HashMap<Integer, Collection<JobIDAndMLType>>();
        for (CloudJobMetadata jobMetadata : jobMetadatas) {
            if (!returnedData.containsKey(jobMetadata.getState())) {
                returnedData.put(jobMetadata.getState(), new ArrayList<JobIDAndMLType>()); 
            }
            returnedData.get(jobMetadata.getState()).add(new JobIDAndMLType(
                    UuidFactory.create(jobMetadata.getUuid()), jobMetadata.getType()));
        }
        
        return returnedData;
    }
    
    @Override
    public Uuid[] readJobsByState(int state) throws StorageException {
        //
        // Construct the single requested state
        //
        final CloudJobMetadata jobMetadata = new CloudJobMetadata().withState(state);
        
        //
        // Send the request to GDS
        //
        List<CloudJobMetadata> jobMetadatas = readAndSortJobMetadata(new Comparator<CloudJobMetadata>() {
            // Sorts by queue number when both jobs have one. Otherwise it falls back to sequence,
            // and the assert expects both queue numbers to be null in that case.
            public int compare(CloudJobMetadata first, CloudJobMetadata second) {
                Integer firstQueueNum = first.getQueuenum();
                Integer secondQueueNum = second.getQueuenum();
                if (firstQueueNum == null || secondQueueNum == null) {
                    assert firstQueueNum == null && secondQueueNum == null;
                    return first.getSequence().compareTo(second.getSequence());
                } else {
                    return first.getQueuenum().compareTo(second.getQueuenum());
                }
            }
        }, jobMetadata);
        
        //
        // Construct the response expected by the caller
        //
        List<Uuid> uuids = new ArrayList<Uuid>();
        for (CloudJobMetadata returnedJobMetadata : jobMetadatas) {
            uuids.add(UuidFactory.create(returnedJobMetadata.getUuid()));
        }
        return uuids.toArray(new Uuid[jobMetadatas.size()]);
    }
    
    /**
     * Returns the job in the given state that has the lowest sequence number, or null when no job
     * is in that state.
     */
    @Override
    public Uuid readFirstJobByState(final int state) throws StorageException {
        //
        // Construct the single requested state
        //
        final CloudJobMetadata jobMetadata = new CloudJobMetadata().withState(state);
        
        //
        // Send the request to GDS
        //
        List<CloudJobMetadata> jobMetadatas = readAndSortJobMetadataBySequence(jobMetadata);

        return jobMetadatas.isEmpty() ? null : UuidFactory.create(jobMetadatas.get(0).getUuid());
    }
    
    @Override
    public JobIDAndMLType[] readJobsAndTypes() throws StorageException {
        //
        // Get all jobs
        //
        List<CloudJobMetadata> jobMetadatas = readAndSortJobMetadataBySequence(new CloudJobMetadata());
        
        //
        // Construct the response expected by the caller
        //
        List<JobIDAndMLType> jobUuidAndMLType = new ArrayList<JobIDAndMLType>(jobMetadatas.size());
        
        for (CloudJobMetadata returnedJobMetadata : jobMetadatas) {
            jobUuidAndMLType.add(new JobIDAndMLType(
                    UuidFactory.create(returnedJobMetadata.getUuid()), returnedJobMetadata.getType()));
        }
        return jobUuidAndMLType.toArray(new JobIDAndMLType[jobMetadatas.size()]);
    }
    
    @Override
    public JobIDAndMLType[][] readJobsAndTypesByState(int[] states) throws StorageException {
        //
        // Construct the requested states
        //
        List<CloudJobMetadata> jobRequests = new ArrayList<CloudJobMetadata>();
        for (int state : states) {
            jobRequests.add(new CloudJobMetadata().withState(state));
        }
        
        //
        // Send the request to GDS
        //
        List<CloudJobMetadata> jobMetadatas = readAndSortJobMetadata(new Comparator<CloudJobMetadata>() {
            public int compare(CloudJobMetadata first, CloudJobMetadata second) {
                // Unlike readJobsByState, a pair where only one job has a queue number is allowed
                // here, and that pair is compared by sequence.
                if (first.getQueuenum() != null && second.getQueuenum() != null) {
                    return first.getQueuenum().compareTo(second.getQueuenum());
                } else {
                    return first.getSequence().compareTo(second.getSequence());
                }
            }
        }, jobRequests.toArray(new CloudJobMetadata[jobRequests.size()]));
        
        //
        // Construct the response expected by the caller
        //
        Map<Integer, Collection<JobIDAndMLType>> returnedData = mapJobsByState(jobMetadatas);
        // Rows follow the order of the states array, filled from the per-state map of ids and
        // types.
        return JobIDAndMLType.convertToJobAndTypesArray(states, returnedData);
    }
    
    @Override
    public Uuid[] readJobsByJobStateWithTasksInState(int jobState, final int taskState) 
            throws StorageException {
        //
        // Read jobs matching the job state criteria
        //
        Uuid[] jobUuids = readJobsByState(jobState);
        
        //
        // Return empty array if there are no jobs in the requested state
        //
        if (jobUuids.length == 0) {
            // Skips the task request when no job is in the state.
            return StorageHelpers.EMPTY_UUID_ARRAY;
        }
        
        //
        // Construct the tasks to query for based on the supplied jobs and the task state
        //
        List<CloudTaskMetadata> taskMetadata = new ArrayList<CloudTaskMetadata>();
        // One filter per job, all with the same task state. For example, three jobs send three
        // filters in one request.
        for (Uuid jobUuid : jobUuids) {
            taskMetadata.add(new CloudTaskMetadata().withJobUuid(jobUuid.toString()).withState(taskState));
        }
        
        final CloudTaskMetadataReadRequest request = new CloudTaskMetadataReadRequest()
                .withCloudTaskMetadata(taskMetadata.toArray(new CloudTaskMetadata[taskMetadata.size()]));
        // Calls the service directly and leaves the result unsorted, because only the job uuids of
        // the returned tasks are used.
        List<CloudTaskMetadata> taskMetadatas = makeRequestAndRetry(new StorageInvokable<CloudTaskMetadataReadResponse>() {
            @Override
            public CloudTaskMetadataReadResponse invoke() throws StorageException {
                return fTaskAccess.metadataRead(request);
            }
        }).getTaskMetadata();
        
        //
        // Cache all job uuids
        //
        Set<Uuid> jobUuidsReturned = new HashSet<Uuid>();
        // The set collapses duplicates. For example, if job A has three matching tasks and job B
        // has one, the result is {A, B} in no defined order. A job with no task in the state is
        // left out.
        for (CloudTaskMetadata returnedTaskMetadata : taskMetadatas) {
            jobUuidsReturned.add(UuidFactory.create(returnedTaskMetadata.getJobUuid()));
        }
        
        //
        // Construct the response expected by the caller (any job with at least one task in the correct state)
        //
        return jobUuidsReturned.toArray(new Uuid[jobUuidsReturned.size()]);
        
    }
    
    /**
     * The sequence-only comparator used wherever job order does not depend on queue numbers.
     */
    private List<CloudJobMetadata> readAndSortJobMetadataBySequence(CloudJobMetadata... jobMetadata) throws StorageException {
        //
        // Sort by sequence number
        //
        Comparator<CloudJobMetadata> comparisonMechanism = new Comparator<CloudJobMetadata>() {
            public int compare(CloudJobMetadata first, CloudJobMetadata second) {
                return first.getSequence().compareTo(second.getSequence());
            }
        };
        return readAndSortJobMetadata(comparisonMechanism, jobMetadata);
    }
    
    /**
     * Sends all filters in one request and sorts the returned list in place with the caller's
     * comparator. Callers choose between sequence order and queue-number order.
     */
    private List<CloudJobMetadata> readAndSortJobMetadata(Comparator<CloudJobMetadata> comparisonMechanism, CloudJobMetadata... jobMetadata) throws StorageException {
        //
        // Construct the request to send to GDS
        //
        final CloudJobMetadataReadRequest request = new CloudJobMetadataReadRequest()
                .withCloudJobMetadata(jobMetadata);
        
        //
        // Send the request to GDS
        //
        List<CloudJobMetadata> jobMetadatas = makeRequestAndRetry(new StorageInvokable<CloudJobMetadataReadResponse>() {
            @Override
            public CloudJobMetadataReadResponse invoke() throws StorageException {
                return fJobAccess.metadataRead(request);
            }
        }).getJobMetadata();
        
        //
        // Rationalize the returned information, sorting with the supplied comparator.
        //
        Collections.sort(jobMetadatas, comparisonMechanism);
        
        return jobMetadatas;
    }
    
    @Override
    public int countTasksByJobID(Uuid jobUuid) throws StorageException {
        //
        // Create the request to get all tasks associated with this job
        //
        final CloudTaskMetadata taskMetadata = new CloudTaskMetadata().withJobUuid(jobUuid.toString());
        
        //
        // Get the metadata for all tasks in GDS and return the number
        //
        return readTaskMetadata(taskMetadata).size();
    }

    @Override
    public int countTasksByJobIDAndState(Uuid jobUuid, int state)
            throws StorageException {
        //
        // Construct the requested job and state
        //
        final CloudTaskMetadata taskMetadata = new CloudTaskMetadata().withJobUuid(jobUuid.toString()).withState(state);
        
        //
        // Get the metadata for all tasks in GDS and return the number
        //
        return readTaskMetadata(taskMetadata).size();
    }
    
    /**
     * Filters locally instead of sending one filter per state. For example, tasks in states 0, 1
     * and 3 counted against a state of 2 give 2, and a state of 0 always gives 0.
     */
    @Override
    public int countTasksByJobIDAndBeforeState(Uuid jobUuid, int state) 
            throws StorageException {
        //
        // Construct the requested job
        //
        final CloudTaskMetadata taskMetadata = new CloudTaskMetadata().withJobUuid(jobUuid.toString());
        
        //
        // Get the metadata for all tasks for the job and count those with a state < the requested state
        //
        Collection<CloudTaskMetadata> taskMetadatas = readTaskMetadata(taskMetadata);
        int numberMatchingState = 0;
        for (CloudTaskMetadata taskMetadatum : taskMetadatas) {
            if (taskMetadatum.getState() < state) {
                numberMatchingState++;
            }
        }
        
        return numberMatchingState;
    }
    
    /**
     * Returns the metadata in the order the service sends it, unsorted. Only the count methods use
     * it, and they need sizes only.
     */
    private List<CloudTaskMetadata> readTaskMetadata(CloudTaskMetadata... taskMetadata) throws StorageException {
        //
        // Construct the request to send to GDS
        //
        final CloudTaskMetadataReadRequest request = new CloudTaskMetadataReadRequest()
                .withCloudTaskMetadata(taskMetadata);
        
        //
        // Send the request to GDS
        //
        return makeRequestAndRetry(new StorageInvokable<CloudTaskMetadataReadResponse>() {
            @Override
            public CloudTaskMetadataReadResponse invoke() throws StorageException {
                return fTaskAccess.metadataRead(request);
            }
        }).getTaskMetadata();
    }
    
    @Override
    public Uuid putTask(TaskImpl task) throws StorageException {
        //
        // Serialize task
        //
        Integer taskSeqNum = (int) task.getNum();
        CloudTask cloudTask;
        // Unlike job creation, the sequence is sent with the metadata. The task readers sort by
        // this value later.
        CloudTaskMetadata taskMetadata = new CloudTaskMetadata()
                .withUuid(task.getID().toString())
                .withJobUuid(task.getJob().toString())
                .withState(task.getState())
                .withSequence(taskSeqNum);
        try {
            // The whole task is serialized to memory. A failure in serializing or in attaching the
            // stream is logged with the task's number and raised with
            // StorageErrorCode.WriteTaskError.
            Pair<? extends InputStream, Integer> taskAndLength = serializeToStream(task);
            cloudTask = new CloudTask()
                    .withCloudTaskMetadata(taskMetadata)
                    .withSerializedTask(taskAndLength.getFirst(), taskAndLength.getSecond());
        } catch (IOException e) {
            PackageInfo.LOGGER.log(java.util.logging.Level.SEVERE, "Failed to write task " + taskSeqNum + " to database.", e);
            throw new WorkUnitStorageException(StorageErrorCode.WriteTaskError, e);
        }
        
        //
        // Construct the request to put the task
        //
        final CloudTaskCreateRequest request = new CloudTaskCreateRequest()
                .withCloudTasks(new CloudTask[]{cloudTask});
        
        //
        // Check if the task was successfully put in GDS
        //
        CloudTaskCreateResponse response = makeRequestAndRetry(new StorageInvokable<CloudTaskCreateResponse>() {
            @Override
            public CloudTaskCreateResponse invoke() throws StorageException {
                return fTaskAccess.create(request);
            }
        });
        List<ErrorReturn> taskCreationErrors = response.getErrors();
        // A reported creation error is logged, and its message becomes a PutTaskException. The
        // created-metadata list is not read in that case.
        if (!taskCreationErrors.isEmpty()) {
            assert taskCreationErrors.size() == 1;
            throw new PutTaskException(extractAndLogErrorMessage(taskCreationErrors.get(0), "Failed to put task in storage."));
        }
        List<CloudTaskMetadata> createdTaskMetadata = response.getCreatedTaskMetadata();
        assert createdTaskMetadata.size() == 1 : "Only one task was created but it was not returned correctly";
        CloudTaskMetadata createdMetadata = createdTaskMetadata.get(0);
        assert createdMetadata.getSequence() != null : "Task's sequence number was null";
        
        // Returns the uuid the service reports for the new task.
        return UuidFactory.create(createdMetadata.getUuid());
    }
    
    @SuppressWarnings("serial")
    private static final class PutTaskException extends WorkUnitStorageException {
        PutTaskException(String aErrorMessage) {
            super(new mjs.GDSPutTaskError(aErrorMessage));
        }
    }
    
    @Override
    public void removeTask(Uuid taskId) throws StorageException {
        //
        // Construct the request to the web service
        //
        final CloudTaskMetadata taskMetadata = new CloudTaskMetadata().withUuid(taskId.toString());

        // The task is named only by its uuid. As with removeJob, the response is discarded.
        final CloudTaskRemoveRequest request = new CloudTaskRemoveRequest().
                withCloudTaskMetadata(new CloudTaskMetadata[]{taskMetadata});
        
        //
        // Send the request
        //
        makeRequestAndRetry(new StorageInvokable<CloudTaskRemoveResponse>() {

            @Override
            public CloudTaskRemoveResponse invoke() throws StorageException {
                return fTaskAccess.remove(request);
            }
        });
    }
    
    @Override
    public int updateWorkUnit(WorkUnitImpl workUnit) throws StorageException {
        //
        // If a JobImpl update, serialize JobImpl and ask GDS to update it
        //
        if (workUnit instanceof JobImpl) {
            JobImpl job = (JobImpl) workUnit;
            try {
                // The same metadata fields as putJob: uuid, state and ML type.
                CloudJobMetadata jobMetadata = new CloudJobMetadata()
                        .withUuid(job.getID().toString())
                        .withState(job.getState())
                        .withType(job.getJobMLType());
                Pair<? extends InputStream, Integer> jobAndLength = serializeToStream(job);
                return updateJob(new CloudJob().withCloudJobMetadata(jobMetadata)
                        .withSerializedJob(jobAndLength.getFirst(), jobAndLength.getSecond()));               
            } catch (IOException ioE) {
                PackageInfo.LOGGER.log(java.util.logging.Level.SEVERE, "Failed to update job.", ioE);
                throw new WorkUnitStorageException(StorageErrorCode.UpdateJobError, ioE);
            }
        }
        //
        // If a TaskImpl update, serialize TaskImpl and ask GDS to update it
        //
        else if (workUnit instanceof TaskImpl) {
            TaskImpl task = (TaskImpl) workUnit;
            try {
                // Only uuid and state are sent. The job uuid and sequence given in putTask are not
                // resent on update.
                CloudTaskMetadata taskMetadata = new CloudTaskMetadata()
                        .withUuid(task.getID().toString())
                        .withState(task.getState());
                Pair<? extends InputStream, Integer> taskAndLength = serializeToStream(task);
                return updateTask(new CloudTask().withCloudTaskMetadata(taskMetadata)
                        .withSerializedTask(taskAndLength.getFirst(), taskAndLength.getSecond()));
            } catch (IOException ioE) {
                PackageInfo.LOGGER.log(java.util.logging.Level.SEVERE, "Failed to update task.", ioE);
                throw new WorkUnitStorageException(StorageErrorCode.UpdateTaskError, ioE);
            }
        }
        //
        // The WorkUnitImpl was neither a JobImpl nor TaskImpl, so throw illegal state exception
        //
        else {
            // Neither branch matched, so no request is made and an unchecked IllegalStateException
            // is thrown.
            PackageInfo.LOGGER.log(java.util.logging.Level.SEVERE, "The WorkUnitImpl was not an instance of JobImpl or TaskImpl.");
            throw new IllegalStateException("The WorkUnitImpl was not an instance of JobImpl or TaskImpl.");
        }
    }
    
    /**
     * Sends a single job in an update request and returns the number of uuids the service reports
     * as updated.
     */
    private int updateJob(CloudJob job) throws StorageException {
        //
        // Construct the request to the web service
        //
        final CloudJobUpdateRequest request = new CloudJobUpdateRequest()
                .withCloudJobs(new CloudJob[]{job});
        
        //
        // Check if the job was successfully updated in the data source
        //
        CloudJobUpdateResponse response = makeRequestAndRetry(new StorageInvokable<CloudJobUpdateResponse>() {

            @Override
            public CloudJobUpdateResponse invoke() throws StorageException {
                return fJobAccess.update(request);
            }
        });
        List<ErrorReturn> jobUpdateErrors = response.getErrors();
        if (!jobUpdateErrors.isEmpty()) {
            assert jobUpdateErrors.size() == 1;
            //
            // Job already deleted.
            //
            if (jobUpdateErrors.get(0).getErrorCode() == CloudMJSErrorCode.RESOURCE_NOT_FOUND) {
                return response.getUpdatedUuids().size();
            } else {    // Some other error, throw exception
                throw new UpdateJobException(extractAndLogErrorMessage(jobUpdateErrors.get(0), "Failed to update job in GDS storage."));
            }
        } else {
            return response.getUpdatedUuids().size();
        }
    }
    
    @SuppressWarnings("serial")
    private static final class UpdateJobException extends WorkUnitStorageException {
        UpdateJobException(String aErrorMessage) {
            super(new mjs.GDSUpdateJobError(aErrorMessage));
        }
    }

    /**
     * Mirrors updateJob for tasks. It shares the same not-found rule and returns the updated
     * count.
     */
    private int updateTask(CloudTask task) throws StorageException {
        //
        // Construct the request to the web service
        //
        final CloudTaskUpdateRequest request = new CloudTaskUpdateRequest()
                .withCloudTasks(new CloudTask[]{task});
        
        //
        // Check if the task was successfully updated in the data source
        //
        CloudTaskUpdateResponse response = makeRequestAndRetry(new StorageInvokable<CloudTaskUpdateResponse>() {

            @Override
            public CloudTaskUpdateResponse invoke() throws StorageException {
                return fTaskAccess.update(request);
            }
        });
        List<ErrorReturn> taskUpdateErrors = response.getErrors();
        if (!taskUpdateErrors.isEmpty()) {
            assert taskUpdateErrors.size() == 1;
            //
            // Task already deleted.
            //
            if (taskUpdateErrors.get(0).getErrorCode() == CloudMJSErrorCode.RESOURCE_NOT_FOUND) {
                // Any error code other than RESOURCE_NOT_FOUND reaches the throw below, after its
                // message is logged.
                return response.getUpdatedUuids().size();
            }
            throw new UpdateTaskException(extractAndLogErrorMessage(taskUpdateErrors.get(0), "Failed to update task in GDS storage."));
        } else {
            return response.getUpdatedUuids().size();
        }
    }
    
    @SuppressWarnings("serial")
    private static final class UpdateTaskException extends WorkUnitStorageException {
        UpdateTaskException(String aErrorMessage) {
            super(new mjs.GDSUpdateTaskError(aErrorMessage));
        }
    }
    
    @Override
    public void close() throws StorageException {
        CloudLogoutRequest request = new CloudLogoutRequest();
        // Called directly on the client, not through makeRequestAndRetry, so a logout failure is
        // neither retried nor mapped to a storage exception.
        fClient.logout(request);
    }
    
    @Override
    public WorkUnitImpl readWorkUnit(Uuid workItemId) throws StorageException {
        //
        // Mind the order of these checks, task  jobs may find a task returning an empty collection but a task won't find a job.
        //
        List<CloudJob> readJobs = makeReadJobRequest(new Uuid[]{workItemId});
        WorkUnitImpl readWorkUnit;
        if (!readJobs.isEmpty()) {
            assert readJobs.size() == 1;
            readWorkUnit = readJob(readJobs.get(0));
        } else {
            List<CloudTask> readTasks = makeReadTaskRequest(new Uuid[]{workItemId});
            if (!readTasks.isEmpty()) {
                assert readTasks.size() == 1;
                readWorkUnit = readTask(readTasks.get(0));
            } else {
                // Neither read found the id, so no work unit of either kind exists for it.
                throw new WorkUnitNotFoundException(StorageErrorCode.WorkUnitNotFound);
            }
        }
        
        assert readWorkUnit != null;
        return readWorkUnit;
    }
    
    /**
     * Reads the requested work item data from GDS.  
     *
     * @param workItemIds Array of ids to read.
     * @return Array of work item impls read.
     */
    @Override
    public WorkUnitImpl[] readWorkUnit(Uuid[] workItemIds) throws StorageException {
        //
        // Mind the order of these checks, task  jobs may find a task returning an empty collection but a task won't find a job.
        //
        List<CloudJob> readJobs = makeReadJobRequest(workItemIds);
        WorkUnitImpl[] returnedWorkItems;
        // The batch is read as tasks only when the job read returns nothing at all. The result
        // holds only the ids found by whichever read succeeded.
        if (!readJobs.isEmpty()) {
            returnedWorkItems = readJobs(readJobs);
        } else {
            List<CloudTask> readTasks = makeReadTaskRequest(workItemIds);
            if (!readTasks.isEmpty()) {
                returnedWorkItems = readTasks(readTasks);      
            } else {
                throw new WorkUnitNotFoundException(StorageErrorCode.WorkUnitNotFound);
            }
        }
        
        assert returnedWorkItems != null;
        return returnedWorkItems;
    }

    /**
     * Reads the full jobs for all ids in one request. It returns them in the order of the
     * requested ids, with ids the service did not return left out.
     */
    private List<CloudJob> makeReadJobRequest(Uuid[] workItemIds) throws StorageException {
        //
        // Construct the request to read the submitted job
        //
        List<CloudJobMetadata> jobMetadata = new ArrayList<CloudJobMetadata>();
        for (Uuid workItemId : workItemIds) {
            jobMetadata.add(new CloudJobMetadata().withUuid(workItemId.toString()));
        }
        final CloudJobReadRequest request = new CloudJobReadRequest().withCloudJobMetadata(
                jobMetadata.toArray(new CloudJobMetadata[jobMetadata.size()]));
        
        //
        // Try to read the job data from GDS (assume missing job means it is a task instead)
        //
        List<CloudJob> readJobs = makeRequestAndRetry(new StorageInvokable<CloudJobReadResponse>() {
            @Override
            public CloudJobReadResponse invoke() throws StorageException {
                return fJobAccess.read(request);
            }
        }).getJobs();
        
        //
        // Restore order of read jobs (not guaranteed to match the requested order)
        //
        CloudJob[] orderedJobs = new CloudJob[workItemIds.length];
        // Places each job back at the index of its uuid in the request. For example, if ids [X, Y]
        // come back as Y then X, the array becomes [X, Y]. With duplicate ids, indexOf returns the
        // first slot, so a later duplicate overwrites an earlier one there.
        for (CloudJob readJob : readJobs) {
            Uuid jobUuid = UuidFactory.create(readJob.getCloudJobMetadata().getUuid());
            orderedJobs[Arrays.asList(workItemIds).indexOf(jobUuid)] = readJob;
        }
        // Slots for ids with no job stay null and are dropped. An all-null array gives the empty
        // list that readWorkUnit treats as "not a job".
        return withoutNulls(orderedJobs);
    }
    
    /**
     * The task counterpart of makeReadJobRequest, with the same one-request read and the same
     * order restoring.
     */
    private List<CloudTask> makeReadTaskRequest(Uuid[] workItemIds) throws StorageException {
        //
        // Construct the request to see if the submitted uuid is for a task
        //
        List<CloudTaskMetadata> taskMetadata = new ArrayList<CloudTaskMetadata>();
        for (Uuid workItemId : workItemIds) {
            taskMetadata.add(new CloudTaskMetadata().withUuid(workItemId.toString()));
        }
        final CloudTaskReadRequest taskRequest = new CloudTaskReadRequest().withCloudTaskMetadata(
                taskMetadata.toArray(new CloudTaskMetadata[taskMetadata.size()]));

        //
        // Try to read the task from GDS
        //
        List<CloudTask> readTasks = makeRequestAndRetry(new StorageInvokable<CloudTaskReadResponse>() {
            @Override
            public CloudTaskReadResponse invoke() throws StorageException {
                return fTaskAccess.read(taskRequest);
            }
        }).getTasks();
        
        //
        // Restore order of read tasks (not guaranteed to match the requested order)
        //
        CloudTask[] orderedTasks = new CloudTask[workItemIds.length];
        for (CloudTask readTask : readTasks) {
            Uuid taskUuid = UuidFactory.create(readTask.getCloudTaskMetadata().getUuid());
            orderedTasks[Arrays.asList(workItemIds).indexOf(taskUuid)] = readTask;
        }
        return withoutNulls(orderedTasks);
    }    
    
    /**
     * Copies the non-null entries in their original order into a new list, which is empty when
     * every entry is null.
     */
    private static <T> List<T> withoutNulls(T[] items) {
        List<T> result = new ArrayList<T>(items.length);
        for (T item : items) {
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }
    
    /**
     * Rebuilds a JobImpl from the serialized bytes. The service metadata supplies the sequence,
     * widened to long, and also the state and ML type.
     */
    private JobImpl readJob(CloudJob cloudJob)
            throws WorkUnitNotFoundException, WorkUnitStorageException {
        //
        // Extract relevant information from job metadata
        //
        CloudJobMetadata jobMetadata = cloudJob.getCloudJobMetadata();
        
        //
        // Read the job information from the stream
        //
        try (ObjectInputStream inputStream = new ObjectInputStream(cloudJob.getSerializedJob())) {
            // The service's state and type are passed in separately from the serialized bytes, so
            // the metadata the service holds is used for them.
            return JobImpl.create(inputStream, (long) jobMetadata.getSequence(), jobMetadata.getState(), jobMetadata.getType());
        } catch (InvalidClassException | ClassNotFoundException e) {
            PackageInfo.LOGGER.log(java.util.logging.Level.SEVERE, "Failed to deserialize job " + jobMetadata.getSequence() + " (uuid: "
                    + jobMetadata.getUuid() + " from database.", e);
            // InvalidClassException is a subtype of IOException, so this catch must stay above the
            // IOException one. Both it and a missing class mean the stored bytes do not match the
            // local class definitions.
            throw new VersionMismatchException(e);
        } catch (IOException e) {
            PackageInfo.LOGGER.log(java.util.logging.Level.SEVERE, "Failed to read job from GDS storage.", e);
            throw new ReadJobsException(e);
        }
    }
    
    /**
     * Converts the jobs one by one in list order. The first one that fails to deserialize aborts
     * the whole batch.
     */
    private JobImpl[] readJobs(List<CloudJob> cloudJobs)
            throws WorkUnitNotFoundException, WorkUnitStorageException {
        //
        // Read each job individually and cache the results.
        //
        JobImpl[] jobs = new JobImpl[cloudJobs.size()];
        for (int i = 0; i < cloudJobs.size(); i++) {
            jobs[i] = readJob(cloudJobs.get(i));
        }
        return jobs;
    }
    
    /**
     * Rebuilds a TaskImpl from its serialized bytes, with the sequence and state taken from the
     * service metadata. Failures are mapped the same way as in readJob.
     */
    private TaskImpl readTask(CloudTask cloudTask)
            throws WorkUnitNotFoundException, WorkUnitStorageException {
        //
        // Extract relevant information from the task metadata.
        //
        CloudTaskMetadata taskMetadata = cloudTask.getCloudTaskMetadata();
        
        //
        // Convert data source storage stream to object
        //
        try (ObjectInputStream inputStream = new ObjectInputStream(cloudTask.getSerializedTask())) {
            return TaskImpl.create(inputStream, taskMetadata.getSequence(), taskMetadata.getState());
        } catch (InvalidClassException | ClassNotFoundException e) {
            PackageInfo.LOGGER.log(java.util.logging.Level.SEVERE, "Failed to deserialize task " + taskMetadata.getSequence() + " (uuid: "
                    + taskMetadata.getUuid() + ") of job (uuid: " + taskMetadata.getJobUuid() + " from database.", e);
            throw new VersionMismatchException(e);
        } catch (IOException e) {
            PackageInfo.LOGGER.log(java.util.logging.Level.SEVERE, "Failed to read task from GDS storage.", e);
            throw new ReadTasksException(e);
        }
    }
    
    /**
     * Same rules as readJobs: list order is kept, and the first failure aborts the batch.
     */
    private TaskImpl[] readTasks(List<CloudTask> cloudTasks)
            throws WorkUnitNotFoundException, WorkUnitStorageException {
        //
        // Read each task individually and cache the results.
        //
        TaskImpl[] tasks = new TaskImpl[cloudTasks.size()];
        for (int i = 0; i < cloudTasks.size(); i++) {
            tasks[i] = readTask(cloudTasks.get(i));
        }
        return tasks;
    }
    
    @SuppressWarnings("serial")
    private static class VersionMismatchException extends WorkUnitStorageException {
        private VersionMismatchException(Exception e) {
            super(StorageErrorCode.VersionMismatchError, e);
        }
    }

    @Override
    public int getCacheSize() {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Serializes the provided item and creates an input stream and the size of the byte array for use in the web service request.
     * 
     * @param item
     *          The item to be serialized.
     * @return
     *          An object containing the input stream and the size of a byte array large enough to hold the serialized data.
     * @throws IOException 
     */
    private <T> Pair<? extends InputStream, Integer> serializeToStream(T item) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The stream is closed before the bytes are taken, which flushes everything
        // ObjectOutputStream buffered into baos. Reading baos inside the try could return
        // truncated data.
        try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(baos)) {
            objectOutputStream.writeObject(item);
        }
        // baos.size() is the byte count of the array just copied. The pair gives the web request
        // both the stream and its exact length.
        return new Pair<InputStream, Integer>(new ByteArrayInputStream(baos.toByteArray()), baos.size());
    }
    
    /**
     * Extract information on any error occurring from the data source and log the message appropriately.
     * @param error
     *          Object containing the error information returned from the GDS call.
     */
    private String extractAndLogErrorMessage(ErrorReturn error, String errorMessage) {
        //
        // Extract the error code and message.
        //
        CloudMJSErrorCode errorCode = error.getErrorCode();
        // The log line joins the caller's text, the error code's name and the service message.
        // Only the service message is returned for the caller's exception.
        String errorDescription = error.getMessage();
        PackageInfo.LOGGER.log(java.util.logging.Level.SEVERE, errorMessage + " Error code: " + errorCode.name() + ", Error message: " + errorDescription);
        
        //
        // Return the description of the error 
        //
        return errorDescription;
    }
    
    /**
     * Perform the requested action on the data source making multiple attempts in the case of failures.
     * 
     * @param requestAction
     *          The action to perform.
     * @return
     *          The response from the web service call.
     * @throws StorageException 
     */
    private <V> V makeRequestAndRetry(StorageInvokable<V> requestAction) throws StorageException {
        // Holds only the first failure across all attempts. That first failure decides which
        // exception is finally thrown, even if later attempts fail in other ways.
        ItemLatch<Exception> exceptionThrown = new ItemLatch<Exception>();
        boolean interruptOccurred = false;
        // The configured retry count is the total number of attempts. For example, 3 means three
        // calls, with a delay after each failed one, so the third failure is also followed by a
        // delay.
        for (int i = 0; i < fCloudRetryConfiguration.getNumRetries(); i++) {
            if (i > 0) {
                //
                // Do not log the warning for the first attempt
                //
                PackageInfo.LOGGER.log(Level.WARNING, "Attempting to make web service call to GDS again. Attempt: " + (i + 1));
            }
            // Only the four exception types caught below are retried. A missing or already existing
            // resource, and anything else thrown by invoke, leaves this method at once, with no
            // further attempt, so the caller's own handling of it runs. The specific types are
            // listed ahead of ServiceException; if they derive from it, moving that catch higher
            // would not compile.
            try {
                V successfulRequestResult = requestAction.invoke();
                
                // Restores any interrupt swallowed during an earlier delay before the successful
                // result is returned.
                maybeLogAndInterruptThread(interruptOccurred);
                return successfulRequestResult;
            } catch (SessionException e) {
                PackageInfo.LOGGER.log(Level.WARNING, "GDS session failed.");
                exceptionThrown.setItem(e);
            } catch (ContentTooLargeException e) {
                PackageInfo.LOGGER.log(Level.WARNING, "Failed to send data to GDS because it is too large.");
                exceptionThrown.setItem(e);
            } catch (QuotaExceededException e) {
                PackageInfo.LOGGER.log(Level.WARNING, "Exceeded GDS quota.");
                exceptionThrown.setItem(e);
            } catch (ResourceNotFoundException | ResourceExistsException e) {
                // Restores any interrupt that was swallowed during an earlier delay before
                // rethrowing the not-found or already-exists exception unchanged.
                maybeLogAndInterruptThread(interruptOccurred);
                throw e;
            } catch (ServiceException e) {
                PackageInfo.LOGGER.log(Level.WARNING, "Error thrown from GDS web service.");
                exceptionThrown.setItem(e);
            }
            
            //
            // Wait the appropriate amount of time before making another request
            //
            try {
                // The delay is converted to milliseconds through the configured TimeUnit. For
                // example, a delay of 2 in seconds sleeps 2000 ms.
                Thread.sleep(fCloudRetryConfiguration.getRetryDelayUnits().toMillis(fCloudRetryConfiguration.getRetryDelay()));
            } catch (InterruptedException e) {
                //
                // The expectation of this method is that all retries are expended before exiting.  If interrupted log, do not re-raise interrupt, and continue.
                //
                PackageInfo.LOGGER.log(Level.INFO, "Interrupted while attempting to invoke web service request. "
                        + "Continuing to retry, will set interrupt flag on success or failure.");
                // The interrupt is only recorded so the attempts can go on.
                // maybeLogAndInterruptThread sets the flag again on the exit paths that call it.
                interruptOccurred = true;
            }
        }
        
        maybeLogAndInterruptThread(interruptOccurred);
        
        //
        // Throw the first exception received, mapped to the matching storage error.
        //
        assert exceptionThrown.hasItem() : "Method failed to return even though no Exception was recorded.";
        Exception exceptionRecieved = exceptionThrown.getItem();
        PackageInfo.LOGGER.log(java.util.logging.Level.SEVERE, "Failed to make web service call to GDS.", exceptionRecieved);
        // Maps the first recorded failure to a storage exception. For example, a session failure
        // on attempt 1 followed by service errors on later attempts still ends as
        // GDSSessionFailureException.
        if (exceptionRecieved instanceof SessionException) {
            // This exception extends I18nRuntimeException, so it is unchecked and leaves the
            // method outside the StorageException contract that callers catch.
            throw new GDSSessionFailureException(exceptionRecieved);
        }
        else if (exceptionRecieved instanceof ContentTooLargeException) {
            throw new GDSContentTooLargeException(exceptionRecieved);
        }
        else if (exceptionRecieved instanceof QuotaExceededException) {
            throw new GDSQuotaExceededException(exceptionRecieved);
        }
        else {
            // Any other ServiceException is passed through with its localized message in a generic
            // service error.
            throw new ServiceErrorPassThroughException(exceptionRecieved);
        }
    }
    
    /**
     * Sets the interrupt flag again on the current thread when an interrupt was swallowed during a
     * delay, so code further up can still see it.
     */
    private void maybeLogAndInterruptThread(boolean interruptOccurred) {
        if (interruptOccurred) {
            PackageInfo.LOGGER.log(Level.INFO, "Setting interrupt state following previous interruption.");
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * Intermediate container for a generic method.  Abstracts the invocation of a GDS REST client call on a
     * previously built request to a stand alone object that can be passed around.
     */
    private interface StorageInvokable<V> {
        /**
         * Wraps one pre-built client call so that makeRequestAndRetry can repeat it without
         * knowing which access object or request it uses.
         */
        V invoke() throws StorageException;
    }
    
    /**
     * Class used to encapsulate an item to be used one time in a single thread.
     * 
     */
    private static final class ItemLatch<T> {
        /**
         * Null means empty. setItem keeps only the first non-null value, so a null argument leaves
         * the latch empty and a later value can still be stored.
         */
        private T fItem = null;
        public void setItem(T item) {
            if (fItem == null) {    
                fItem = item;   // Does not update item if it has already been set
            }
        }
        public boolean hasItem() {
            return fItem != null;
        }
        public T getItem() {
            return fItem;
        }
    }
    
    @SuppressWarnings("serial")
    private static final class GDSSessionFailureException extends I18nRuntimeException {
        GDSSessionFailureException(final Exception e) {
            super(new mjs.GDSSessionFailure(), e);
        }
    }
    
    @SuppressWarnings("serial")
    private static final class GDSContentTooLargeException extends StorageException {
        GDSContentTooLargeException(final Exception e) {
            super(new mjs.GDSContentTooLarge(e.getLocalizedMessage()), e);
        }
    }
    
    @SuppressWarnings("serial")
    private static final class GDSQuotaExceededException extends StorageException {
        GDSQuotaExceededException(final Exception e) {
            super(new mjs.GDSQuotaExceeded(), e);
        }
    }
    
    @SuppressWarnings("serial")
    private static final class ServiceErrorPassThroughException extends StorageException {
        ServiceErrorPassThroughException(final Exception e) {
            super(new webservices.ServiceError(e.getLocalizedMessage()), e);
        }
    }
    
    @SuppressWarnings("serial")
    private static final class GDSDataNotFoundException extends DataNotFoundException {
        GDSDataNotFoundException(final Exception e) {
            super(new mjs.DataNotFound(), e);
        }
    }
}
