package com.mathworks.toolbox.shared.bigdata.spark;

import com.mathworks.toolbox.shared.bigdata.ReadFailureSummary;
import com.mathworks.toolbox.shared.bigdata.spark.compatibility.AccumulatorAdaptor;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.apache.hadoop.conf.Configuration;

import scala.Tuple2;

/**
 * Creates iterators that run a MATLAB function over Spark partitions on a MATLAB worker. Data
 * moves either as feval arguments or, when enabled, through a memory-mapped file for each worker
 * process, cached in fDataIpcBuffers.
 */
public final class BasicMatlabIteratorFactory implements MatlabIteratorFactory
{
    /**
     * A helper class for interacting with the feval API to enable MATLAB workers to iterate over Spark data.
     */
    private static final String MATLAB_CLASS_NAME = "matlab.bigdata.internal.spark.worker.IteratorWrapper";

    /*
     * Function names used to create, process, query and delete instances of IteratorWrapper.
     */
    private static final String CREATE_FUNCTION_NAME = MATLAB_CLASS_NAME + ".create";
    private static final String PROCESS_FUNCTION_NAME = MATLAB_CLASS_NAME + ".process";
    private static final String GET_READ_FAILURE_SUMMARY_FUNCTION_NAME = MATLAB_CLASS_NAME + ".getReadFailureSummary";
    private static final String CLOSE_FUNCTION_NAME = MATLAB_CLASS_NAME + ".close";

    private static final String GET_WORKER_PID_FUNCTION_NAME = "matlab.bigdata.internal.spark.worker.getWorkerPid";

    /**
     * A class and method name, which points to the "serializepart" method used for serializing Spark
     * data in blocks calculated from the parallel size. If specified, each serialization
     * operation will serialize one block of data at a time.
     */
    static final String SERIALIZE_FUNCTION_NAME_PROPERTY_NAME = "mathworks.SerializeFunctionName";

    /**
     * A class and method name, which points to the "deserializepart" method used for deserializing Spark
     * data in blocks calculated from the parallel size. If specified, each deserialization
     * operation will deserialize one block of data at a time.
     */
    static final String DESERIALIZE_FUNCTION_NAME_PROPERTY_NAME = "mathworks.DeserializeFunctionName";

    /**
     * A boolean to enable shared memory IPC. If specified, all IPC buffers (input and output)
     * will be mapped and shared between the MATLAB and Spark workers.
     */
    static final String SHARED_MEMORY_IPC_ENABLED_PROPERTY_NAME = "mathworks.SharedMemoryIpcEnabled";

    /**
     * The boolean to enable or disable wrapping tall array elements into a custom java
     * class which holds serialized MATLAB data.
     */
    public static final String USE_SERIALIZED_MATLAB_ARRAY_CLASS_PROPERTY_NAME = "mathworks.UseSerializedMatlabArrayClass";

    private static final boolean USE_SERIALIZED_MATLAB_ARRAY_CLASS_DEFAULT_VALUE = false;

    private String fSerializeFunctionName = null;
    private String fDeserializeFunctionName = null;

    private boolean fSharedMemoryIpcEnabled = true;

    private boolean fSerializedMatlabArrayClassEnabled;

    /**
     * Keyed by the worker process id reported by MATLAB, so all iterators created on the same
     * worker share its buffer file.
     */
    private final Map<Integer, MappedIpcBuffer> fDataIpcBuffers = new ConcurrentHashMap<Integer, MappedIpcBuffer>();

    @Override
    public void initialize(Configuration configuration)
    {
        // Both function names are required; the asserts check this only when assertions are
        // enabled.
        fSerializeFunctionName = configuration.get(SERIALIZE_FUNCTION_NAME_PROPERTY_NAME);
        assert fSerializeFunctionName != null;

        fDeserializeFunctionName = configuration.get(DESERIALIZE_FUNCTION_NAME_PROPERTY_NAME);
        assert fDeserializeFunctionName != null;

        // Java evaluates this argument before the call, so the default is computed and the temp
        // file system is queried even when the property is set.
        fSharedMemoryIpcEnabled = configuration.getBoolean(
                SHARED_MEMORY_IPC_ENABLED_PROPERTY_NAME,
                shouldUseSharedMemoryIpcByDefault());

        fSerializedMatlabArrayClassEnabled = configuration.getBoolean(
            USE_SERIALIZED_MATLAB_ARRAY_CLASS_PROPERTY_NAME,
            USE_SERIALIZED_MATLAB_ARRAY_CLASS_DEFAULT_VALUE);
    }

    /**
     * Determines whether the current runtime platform should use mapped memory files for data
     * transfer by default. Shared memory is disabled by default on Windows and when the temp
     * folder's file system is smaller than 1 GiB.
     */
    private static boolean shouldUseSharedMemoryIpcByDefault()
    {
        if (isWindowsPlatform())
        {
            return false;
        }

        // 1024 * 1024 * 1024 = 1,073,741,824 bytes (1 GiB), which still fits in an int.
        // getTotalSpace returns 0 when the folder does not name a partition, so a missing temp
        // folder also disables shared memory.
        if (getTempFolderSize() < 1024 * 1024 * 1024)
        {
            // If the tmp folder is degenerately small, then prefer not to permit shared memory use
            return false;
        }

        return true;
    }

    /**
     * @return True if on 'Windows' platform
     */
    private static boolean isWindowsPlatform()
    {
        // Any os.name that starts with "Windows" counts, whatever follows it.
        return System.getProperty("os.name").startsWith("Windows");
    }

    /**
     * @return the total capacity of the temp folder's host file system in bytes
     */
    private static long getTempFolderSize()
    {
        // Uses the same "." fallback as getMappedIpcBufferPath, so the size check looks at the
        // file system that will hold the buffer files.
        final File tempFolder = new File(System.getProperty("java.io.tmpdir", "."));
        return tempFolder.getTotalSpace();
    }

    @Override
    public MatlabIterator<Object> createMatlabIterator(
            MatlabWorker matlabWorker,
            Object functionHandle,
            List<Iterator<Object>> inputIterators,
            List<Object> otherInputs,
            AccumulatorAdaptor<ReadFailureSummary, ReadFailureSummary> readFailureAccumulator) throws InterruptedException
    {

        // Pairs are off here. BasicMatlabIterator still produces a key, and the wrapper below
        // drops it.
        final MatlabIterator<Tuple2<Integer, Object>> iterator = new BasicMatlabIterator(
            matlabWorker,
            getMappedIpcBuffer(matlabWorker),
            functionHandle,
            false,
            inputIterators,
            otherInputs,
            readFailureAccumulator,
            fSerializeFunctionName,
            fDeserializeFunctionName,
            fSerializedMatlabArrayClassEnabled);

        // Delegate to the basic iterator to do the heavy-lifting
        return new MatlabIterator<Object>()
        {
            @Override
            public void close() throws Exception
            {
                iterator.close();
            }

            @Override
            public boolean hasNext()
            {
                return iterator.hasNext();
            }

            @Override
            public Object next()
            {
                // Only the value is returned; the key from MATLAB is discarded.
                return iterator.next()._2();
            }

            @Override
            public void remove()
            {
                iterator.remove();
            }
        };
    }

    @Override
    public MatlabIterator<Tuple2<Integer, Object>> createMatlabIteratorToPair(
            MatlabWorker matlabWorker,
            Object functionHandle,
            List<Iterator<Object>> inputIterators,
            List<Object> otherInputs,
            AccumulatorAdaptor<ReadFailureSummary, ReadFailureSummary> readFailureAccumulator) throws InterruptedException
    {
        return new BasicMatlabIterator(
            matlabWorker,
            getMappedIpcBuffer(matlabWorker),
            functionHandle,
            true,
            inputIterators,
            otherInputs,
            readFailureAccumulator,
            fSerializeFunctionName,
            fDeserializeFunctionName,
            fSerializedMatlabArrayClassEnabled);
    }

    /**
     * Returns null to mean "send data through feval". Any failure, including the PID query or
     * mapping the file, is logged and also yields null, so the task goes on without shared memory.
     */
    private MappedIpcBuffer getMappedIpcBuffer(MatlabWorker worker)
    {
        if (!fSharedMemoryIpcEnabled)
        {
            return null;
        }

        try
        {
            // MATLAB returns the PID as a double, e.g. 12345.0 becomes 12345.
            final int pid = ((Double) worker.feval(GET_WORKER_PID_FUNCTION_NAME)).intValue();
            // Reuse the buffer already mapped for this worker process if there is one.
            MappedIpcBuffer dataBuffer = fDataIpcBuffers.get(pid);
            if (dataBuffer == null)
            {
                dataBuffer = new MappedIpcBuffer(getMappedIpcBufferPath(pid));
                fDataIpcBuffers.put(pid, dataBuffer);
            }

            return dataBuffer;
        }
        catch (Throwable e)
        {
            PackageLogger.LOGGER.log(
                Level.WARNING,
                "Unable to initialize shared memory buffers for data communication. Falling back to "
                + "feval data communication.", e);

            return null;
        }
    }

    private static Path getMappedIpcBufferPath(int pid)
    {
        final String tempFolder = System.getProperty("java.io.tmpdir", ".");
        // One file per worker: tmpdir /tmp and PID 12345 give /tmp/ipc_12345. The path is made
        // absolute because its string form is handed to MATLAB, and this gives a full path even
        // with the "." fallback.
        return Paths.get(tempFolder, "ipc_" + pid).toAbsolutePath();
    }

    /**
     * An implementation of {@link MatlabIterator} interface for iterating over Spark data.
     */
    private static class BasicMatlabIterator implements MatlabIterator<Tuple2<Integer, Object>>
    {
        private boolean fHasNext = true;

        /**
         * One entry per input, as last reported by MATLAB. A value below 1 means a new chunk is
         * read from that input on the next step. A positive value means no chunk is read for it on
         * that step.
         */
        private int[] fBufferSizes;

        private final IteratorHandle fIteratorHandle;
        private final MappedIpcBuffer fDataIpcBuffer;
        private final List<Iterator<Object>> fInputIterators;
        private final AccumulatorAdaptor<ReadFailureSummary, ReadFailureSummary> fReadFailureAccumulator;
        private final boolean fSerializedMatlabArrayClassEnabled;

        /**
         * Constructor. Calls the MATLAB-side initialization function to create the iterator state.
         *
         * @param matlabWorker The object to use when communicating with the MATLAB worker process.
         * @param dataIpcBuffer The mapped IPC buffer for transferring data.
         * @param functionHandle The MATLAB function handle to invoke on every value.
         * @param outputContainsPairs A boolean value indicating whether the MATLAB-side output is
         *        an iterator of pairs.
         * @param inputIterators The iterators that provide input data read from Spark.
         * @param otherInputs a list of MATLAB values corresponding to other parameters, that are to
         *        be passed to the function.
         * @param readFailureAccumulator the accumulator to which read failure summary
         *        should be added.
         * @param serializeFunctionName The class and method name, which points to the "serializepart"
         *        method used for serializing Spark data in blocks calculated from the parallel size.
         * @param deserializeFunctionName  The class and method name, which points to the "deserializepart"
         *        method used for deserializing Spark data in blocks calculated from the parallel size.
         * @param isSerializedMatlabArrayClassEnabled is a boolean value indicating whether the data
         *        from the MATLAB worker should be wrapped in a SerializedMatlabArray.
         */
        @SuppressWarnings("unchecked")
        BasicMatlabIterator(
                MatlabWorker matlabWorker,
                MappedIpcBuffer dataIpcBuffer,
                Object functionHandle,
                boolean outputContainsPairs,
                List<Iterator<Object>> inputIterators,
                List<Object> otherInputs,
                AccumulatorAdaptor<ReadFailureSummary, ReadFailureSummary> readFailureAccumulator,
                String serializeFunctionName,
                String deserializeFunctionName,
                boolean isSerializedMatlabArrayClassEnabled) throws InterruptedException
        {
            fDataIpcBuffer = dataIpcBuffer;
            // Copied so the number of inputs stays fixed; fBufferSizes and the end flags are
            // indexed by position in this list.
            fInputIterators = new ArrayList<Iterator<Object>>(inputIterators);
            fReadFailureAccumulator = readFailureAccumulator;
            // Starts as all zeros, so the first step reads one chunk from every non-empty input.
            // It must be sized before initializeNextChunks runs, because that method indexes it.
            fBufferSizes = new int[fInputIterators.size()];
            fSerializedMatlabArrayClassEnabled = isSerializedMatlabArrayClassEnabled;

            // Chunks are taken before the end flags are computed, so an input holding a single
            // chunk is flagged as last in the same call that delivers it. The function handle is
            // appended after the input chunks and uses the same transport. With a mapped buffer it
            // must therefore be a byte array too.
            final Object[] firstChunks = initializeNextChunks(functionHandle);
            final boolean[] isLastOfInputVector = checkForIteratorEnd();

            final BasicMatlabIteratorResult result;
            try
            {
                result = (BasicMatlabIteratorResult) matlabWorker.feval(
                    CREATE_FUNCTION_NAME,
                    serializeFunctionName,
                    deserializeFunctionName,
                    isLastOfInputVector,
                    firstChunks,
                    fDataIpcBuffer != null ? fDataIpcBuffer.getPath().toString() : null,
                    outputContainsPairs,
                    otherInputs.toArray());
            }
            catch (Throwable e)
            {
                throw MatlabErrorException.handleUnexpectedError(e);
            }

            if (result.hasFailed())
            {
                throw MatlabErrorException.createFromMatlabError(result.getErrorReport(), result.getSerializedError());
            }

            fIteratorHandle = new IteratorHandle(result.getKey(), matlabWorker);
            // create may already report the end, e.g. when every input is empty. Then next()
            // throws at once, and the MATLAB object is released only by close().
            fHasNext = !result.isFinished();
            fBufferSizes = result.getBufferSizes();
        }

        @Override
        public boolean hasNext()
        {
            return fHasNext;
        }

        @Override
        public Tuple2<Integer, Object> next()
        {
            if (!fHasNext)
            {
                // Callers are supposed to call hasNext(), but we'll behave the way the java iterator usually
                // does.
                throw new NoSuchElementException();
            }

            Tuple2<Integer, Object> output = null;
            // Each pass sends another round of chunks to MATLAB. A null result means MATLAB took
            // them but has no complete output yet.
            while (output == null)
            {
                // Attempt to retrieve the next item from the iterator.
                // NOTE: the method returning "null" has a special meaning that this is not a real iterator
                // item. see documentation on that method.
                output = doNext();
            }

            // Read failures are queried before close(). close() drops the worker reference that
            // the query needs, so fetching them afterwards would fail.
            if (!fHasNext)
            {
                accumulateReadFailures();

                // This is the last iteration step, so close the iterator right away.
                close();
            }

            return output;
        }

        /**
         * Performs the next MATLAB function invocation to advance this iterator by one element.
         *
         * @return null if the output value is not a complete result yet and we should advance
         *         again, ie, if we're getting values from a mapped IPC buffer and we buffered
         *         more than one result per input value to amortize MATLAB-spark communication
         *         overhead. If we're not using a mapped IPC buffer, or if this iteration is
         *         complete, then this method will always return non-null.
         */
        private Tuple2<Integer, Object> doNext()
        {
            // Same order as in the constructor: take the chunks first, then compute the end flags.
            final Object[] nextChunks = initializeNextChunks();
            final boolean[] isLastOfInputVector = checkForIteratorEnd();

            final BasicMatlabIteratorResult result;
            try
            {
                // Call the 'process' function in the MATLAB helper class which returns the tuple.
                result = (BasicMatlabIteratorResult) fIteratorHandle.getMatlabWorker().feval(
                    PROCESS_FUNCTION_NAME,
                    fIteratorHandle.getReferenceId(),
                    isLastOfInputVector,
                    nextChunks);
            }
            catch (Throwable e)
            {
                throw MatlabErrorException.handleUnexpectedError(e);
            }

            // Check for errors and return the result
            if (result.hasFailed())
            {
                throw MatlabErrorException.createFromMatlabError(result.getErrorReport(), result.getSerializedError());
            }

            // State is updated before the value is examined, so even a null (buffering) result
            // records the end flag and the new buffer sizes.
            fHasNext = !result.isFinished();
            fBufferSizes = result.getBufferSizes();

            Object value = result.getValue();

            if (value == null)
            {
                // Regardless of whether this is the final iterator step, if we're here, there were no
                // results because our MATLAB function is currently filling up a mapped memory buffer.
                // Callers should pull the next value in a newly-spawned iteration to find the next real
                // result.
                return null;
            }

            if (fDataIpcBuffer != null)
            {
                try
                {
                    // The mapped IPC buffer doesn't know anything about where different results
                    // begin & end, so we'll convert the byte number provided by MATLAB
                    // into a ByteBuffer here, and pass that to the mapped IPC buffer to
                    // copy the data from the native process to this Java process.
                    final int bufferSize = ((Double) value).intValue();
                    final ByteBuffer resultBuffer = ByteBuffer.allocate(bufferSize);
                    fDataIpcBuffer.read(resultBuffer);
                    // array() returns the whole backing array of bufferSize bytes, whatever
                    // position read() left the buffer at.
                    value = resultBuffer.array();
                }
                catch (Throwable e)
                {
                    throw MatlabErrorException.handleUnexpectedError(e);
                }
            }

            // Wrap the returned value in a SerializedMatlabArray when that class is enabled.
            if (fSerializedMatlabArrayClassEnabled)
            {
                // Applied after the IPC read, so with shared memory the wrapper holds the byte
                // array and not the size.
                value = new SerializedMatlabArray(value);
            }

            // For non-pair output the key is still set here; the factory's wrapper discards it.
            return new Tuple2<Integer, Object>(result.getKey(), value);
        }

        /**
         * Builds one argument per input, in input order, followed by additionalChunks. With a
         * mapped buffer each argument becomes a byte count and all bytes go out in one write. For
         * example, inputs giving a 100-byte chunk and nothing yield [100, 0] and a single 100-byte
         * write.
         */
        private Object[] initializeNextChunks(Object... additionalChunks)
        {
            final List<ByteBuffer> buffers = new ArrayList<ByteBuffer>(fInputIterators.size());
            final List<Object> output = new ArrayList<Object>(fInputIterators.size());

            for (Iterator<Object> iterator : fInputIterators)
            {
                final int nextIndex = output.size();

                // check if this is the first call or if there is space left in the buffer
                Object nextChunk = null;
                // An input that is exhausted, or that MATLAB still holds data for, contributes
                // null. The buffer sizes from MATLAB must have at least one entry per input.
                if ((fBufferSizes[nextIndex] < 1) && iterator.hasNext())
                {
                    nextChunk = iterator.next();
                }

                // initialize this chunk
                output.add(initializeChunk(nextChunk, buffers));
            }

            // Initialize any additional chunks (used by init)
            for (Object additionalChunk : additionalChunks)
            {
                output.add(initializeChunk(additionalChunk, buffers));
            }

            if (fDataIpcBuffer != null)
            {
                try
                {
                    // The bytes are written in the same order as the sizes placed in output.
                    fDataIpcBuffer.write(buffers);
                }
                catch (Throwable e)
                {
                    throw MatlabErrorException.handleUnexpectedError(e);
                }
            }

            return output.toArray();
        }

        private Object initializeChunk(Object chunk, List<ByteBuffer> ipcBuffers)
        {
            if (fDataIpcBuffer != null)
            {
                // A null chunk becomes size 0 and adds no bytes, which keeps the byte positions
                // aligned with the sizes.
                int chunkSize = 0;

                if (chunk != null)
                {
                    // Chunks must be byte arrays here, or SerializedMatlabArray when that class is
                    // enabled; anything else fails the cast below.
                    if ((fSerializedMatlabArrayClassEnabled) &&
                         (chunk instanceof SerializedMatlabArray))
                    {
                        final SerializedMatlabArray array = (SerializedMatlabArray) chunk;
                        chunk = array.getData();
                    }

                    assert chunk instanceof byte[];
                    final byte[] nextChunkAsByteArray = (byte[]) chunk;
                    chunkSize = nextChunkAsByteArray.length;

                    // Create a flat-buffer containing the byte arrays for fast writing to the shared
                    // memory.
                    ipcBuffers.add(ByteBuffer.wrap(nextChunkAsByteArray));
                }

                // If there is shared memory set up for ipc data transfer, make the chunk size be
                // the integer length of the byte array.
                chunk = chunkSize;
            }

            // Without a mapped buffer the chunk, including null, is passed to MATLAB unchanged.
            return chunk;
        }

        /**
         * True for an input that has nothing left after this step's chunk was taken. Call this
         * only after initializeNextChunks.
         */
        private boolean[] checkForIteratorEnd()
        {
            final boolean[] output = new boolean[fInputIterators.size()];

            int inputIndex = 0;
            for (Iterator<Object> iterator : fInputIterators)
            {
                output[inputIndex] = !iterator.hasNext();
                ++inputIndex;
            }

            return output;
        }

        /**
         * Called when the iterator has finished: queries MATLAB for the read failure summary and
         * accumulates it.
         */
        private void accumulateReadFailures()
        {
            final ReadFailureSummary result;
            try
            {
                result = (ReadFailureSummary) fIteratorHandle.getMatlabWorker().feval(
                    GET_READ_FAILURE_SUMMARY_FUNCTION_NAME,
                    fIteratorHandle.getReferenceId());
            }
            catch (Throwable e)
            {
                throw MatlabErrorException.handleUnexpectedError(e);
            }

            fReadFailureAccumulator.add(result);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void close()
        {
            fIteratorHandle.close();
        }

        /**
         * Simple wrapper around a reference ID.
         */
        private static class IteratorHandle implements AutoCloseable
        {
            private final int fReferenceId;
            /**
             * Not final, because null marks the handle as closed.
             */
            private MatlabWorker fMatlabWorker;

            IteratorHandle(int referenceId, MatlabWorker matlabWorker)
            {
                fReferenceId = referenceId;
                fMatlabWorker = matlabWorker;
            }

            int getReferenceId()
            {
                return fReferenceId;
            }

            MatlabWorker getMatlabWorker()
            {
                return fMatlabWorker;
            }

            /**
             * Closes (cleans up) the MATLAB object that represents this iterator. Calling this more
             * than once has no further effect once it has succeeded.
             */
            @Override
            public void close()
            {
                if (fMatlabWorker == null)
                {
                    // Already closed
                    return;
                }

                try
                {
                    // If this feval throws, fMatlabWorker stays set, so a later close() or
                    // finalize() tries again.
                    fMatlabWorker.feval(CLOSE_FUNCTION_NAME, fReferenceId);
                }
                catch (Throwable e)
                {
                    throw MatlabErrorException.handleUnexpectedError(e);
                }

                // We release this worker, so that we basically have a "close()" method that
                // can be called prior to garbage collection (if necessary) and not just by finalize().
                fMatlabWorker = null;
            }

            @Override
            protected void finalize() throws Throwable
            {
                try
                {
                    // An exception from close() leaves finalize(). The JVM ignores exceptions
                    // thrown by finalize, and the finally block still runs super.finalize().
                    close();
                }
                finally
                {
                    super.finalize();
                }
            }
        }

    }
}
