package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class provides a generic way to access the large data fields in a job or
 * task, so that a single piece of generic code can produce a large data item.
 */
public class WorkUnitLargeDataAccessor {

    /**
     * Only static helpers and accessor factories live here, so instances are never created.
     */
    private WorkUnitLargeDataAccessor() { }
    
    /**
     * Generic method for getting a large data for a job. The class is given
     * a JobImpl and a LargeDataAccessor so that it knows how to get the specified data.
     *
     * @param job The JobImpl that holds the data
     * @param item The LargeDataAccessor which knows how to access the specified data of a
     * JobImpl object.
     * @return A LargeData that contains the requested data.
     * @throws MJSException if there is a problem retrieving the specified data.
     */
    public static LargeData getJobLargeData(
            final JobImpl                     job,
            final LargeDataAccessor<JobImpl> item) throws MJSException {
        // The size is read once, before the try. The same value sizes the buffer and bounds the
        // copy. An exception from getDataSize propagates unwrapped, because it is outside the
        // catch.
        final long size = item.getDataSize(job);
        // try-with-resources closes the buffer stream whether the copy succeeds or throws. A
        // failure during close is caught below with the rest.
        try (ByteBufferOutputStream outputStream = new ByteBufferOutputStream(size)) {
            item.getDataViaStream(job, outputStream, size);
            // The item is taken while the stream is still open; close runs after this value is
            // computed.
            return outputStream.getByteBufferItem();

        } catch (MJSException | IOException ex) {
            // Accessor and stream failures are both rethrown as ReadDataException, so callers
            // handle one exception type for every large-data field.
            throw new ReadDataException(ex);
        }
    }

    /**
     * Job implementation of the LargeDataAccessor that knows how to access the JobScopeData for a
     * job implementation.
     */
    public static LargeDataAccessor<JobImpl>  createJobScopeDataAccessor() {
        // Each call returns a new stateless accessor. The length passed in is the size that
        // getDataSize returned for the same job in getJobLargeData.
        return new LargeDataAccessor<JobImpl>() {
            @Override
            public long getDataSize(final JobImpl job) {
                return job.getJobScopeDataSize();
            }
            @Override
            public void getDataViaStream(
                    final JobImpl       job,
                    final OutputStream stream,
                    final long         length) throws MJSException {
                job.getJobScopeData(stream, length);
            }
        };
    }

    /**
     * Job implementation of the LargeDataAccessor that knows how to access the AttachedFilePath data
     * for the Job.
     */
    public static LargeDataAccessor<JobImpl> createAttachedFilePathDataAccessor() {
        return new LargeDataAccessor<JobImpl>() {
            @Override
            public long getDataSize(final JobImpl job) {
                return job.getAttachedFilePathsSize();
            }
            @Override
            public void getDataViaStream(
                    final JobImpl       job,
                    final OutputStream stream,
                    final long         length) throws MJSException {
                job.getAttachedFilePaths(stream, length);
            }
        };
    }

    /**
     * Job implementation of the LargeDataAccessor that reads the file dependency data for a job,
     * sized by getFileDepDataSize.
     */
    public static LargeDataAccessor<JobImpl> createFileDepDataAccessor() {
        return new LargeDataAccessor<JobImpl>() {
            @Override
            public long getDataSize(final JobImpl job) {
                return job.getFileDepDataSize();
            }

            @Override
            public void getDataViaStream(
                    final JobImpl job,
                    final OutputStream stream,
                    final long length) throws MJSException {
                job.getFileDepData(stream, length);
            }
        };
    }

    /**
     * Generic method for getting large data for the Task. The class is given
     * a TaskImpl and a LargeDataAccessor so that it knows how to get the specified data.
     *
     * @param task The TaskImpl that holds the data
     * @param item The LargeDataAccessor which knows how to access the specified data of a
     * TaskImpl object.
     * @return A LargeData that contains the requested data.
     * @throws MJSException if there is a problem retrieving the specified data.
     */
    public static LargeData getTaskLargeData(
        final TaskImpl              task,
        final LargeDataAccessor<TaskImpl> item) throws MJSException {
        // Same order as getJobLargeData: size first, then a buffer of that size, then the copy.
        // Exceptions from getDataSize escape unwrapped here as well.
        final long size = item.getDataSize(task);
        try (ByteBufferOutputStream outstream = new ByteBufferOutputStream(size)) {
            item.getDataViaStream(task, outstream, size);
            return outstream.getByteBufferItem();
        } catch (MJSException | IOException ex) {
            throw new ReadDataException(ex);
        }
    }

    /**
     * Task implementation of the LargeDataAccessor that knows how to access the CommandWindowOutput
     * for a Task.
     */
    public static LargeDataAccessor<TaskImpl> createCommandWindowOutputDataAccessor() {
        // The task accessors below follow one pattern: getDataSize and getDataViaStream read the
        // same task field, so the buffer size matches the data streamed.
        return new LargeDataAccessor<TaskImpl>() {
            @Override
            public long getDataSize(final TaskImpl task) {
                return task.getCommandWindowOutputSize();
            }
            @Override
            public void getDataViaStream(
                    final TaskImpl    task,
                    final OutputStream stream,
                    final long         length) throws MJSException {
                task.getCommandWindowOutput(stream, length);
            }
        };
    }

    /**
     * Task implementation of the LargeDataAccessor that knows how to access the InputData for a
     * Task.
     */
    public static LargeDataAccessor<TaskImpl> createInputDataAccessor() {
        return new LargeDataAccessor<TaskImpl>() {
            @Override
            public long getDataSize(final TaskImpl task) {
                return task.getInputDataSize();
            }
            @Override
            public void getDataViaStream(
                    final TaskImpl    task,
                    final OutputStream stream,
                    final long         length) throws MJSException {
                task.getInputData(stream, length);
            }
        };
    }

    /**
     * Task implementation of the LargeDataAccessor that knows how to access the OutputData for a
     * Task.
     */
    public static LargeDataAccessor<TaskImpl> createOutputDataAccessor() {
        return new LargeDataAccessor<TaskImpl>() {
            @Override
            public long getDataSize(final TaskImpl task) {
                return task.getOutputDataSize();
            }
            @Override
            public void getDataViaStream(
                    final TaskImpl    task,
                    final OutputStream stream,
                    final long         length) throws MJSException {
                task.getOutputData(stream, length);
            }
        };
    }

    /**
     * Task implementation of the LargeDataAccessor that knows how to access the LogOutput for a
     * Task.
     */
    public static LargeDataAccessor<TaskImpl> createLogOutputDataAccessor() {
        return new LargeDataAccessor<TaskImpl>() {
            @Override
            public long getDataSize(final TaskImpl task) {
                return task.getLogOutputSize();
            }
            @Override
            public void getDataViaStream(
                    final TaskImpl    task,
                    final OutputStream stream,
                    final long         length) throws MJSException {
                task.getLogOutput(stream, length);
            }
        };
    }

    /**
     * Task implementation of the LargeDataAccessor that knows how to access the MLFunction string for
     * a Task.
     */
    public static LargeDataAccessor<TaskImpl> createMLFunctionDataAccessor() {
        return new LargeDataAccessor<TaskImpl>() {
            @Override
            public long getDataSize(final TaskImpl task) {
                return task.getMLFunctionSize();
            }
            @Override
            public void getDataViaStream(
                    final TaskImpl    task,
                    final OutputStream stream,
                    final long         length) throws MJSException {
                task.getMLFunction(stream, length);
            }
        };
    }
}
