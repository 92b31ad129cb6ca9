/*
 * Runs a MATLAB function over streams of input chunks by driving a worker-side iteration through
 * feval calls. Each round pulls at most one chunk per input iterator, sends the chunks to the
 * worker and returns the key/value pair the worker reports. If shared-memory IPC is enabled and a
 * mapped file can be opened for the worker's process id, chunk bytes pass through that file and
 * only their lengths go through feval. Otherwise the chunks are passed to feval directly.
 * initialize must run before any iterator is created, because it supplies the
 * serialize/deserialize function names and the IPC flag that every iterator receives.
 */
package com.mathworks.toolbox.shared.bigdata.spark;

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

public final class BasicMatlabIteratorFactory implements MatlabIteratorFactory
{
    /**
     * Worker-side MATLAB functions called through feval: create is called from the iterator
     * constructor, process from doNext and close from close.
     */
    private static final String MATLAB_CLASS_NAME = "matlab.bigdata.internal.spark.worker.IteratorWrapper";
    private static final String CREATE_FUNCTION_NAME = MATLAB_CLASS_NAME + '.' + "create";
    private static final String PROCESS_FUNCTION_NAME = MATLAB_CLASS_NAME + '.' + "process";
    private static final String CLOSE_FUNCTION_NAME = MATLAB_CLASS_NAME + '.' + "close";
    private static final String GET_WORKER_PID_FUNCTION_NAME = "matlab.bigdata.internal.spark.worker.getWorkerPid";
    /**
     * Both names stay null until initialize reads them from the configuration, and are forwarded
     * unchanged to the worker's create call.
     */
    private String fSerializeFunctionName = null;
    private String fDeserializeFunctionName = null;

    static final String SERIALIZE_FUNCTION_NAME_PROPERTY_NAME = "mathworks.SerializeFunctionName";
    static final String DESERIALIZE_FUNCTION_NAME_PROPERTY_NAME = "mathworks.DeserializeFunctionName";
    static final String SHARED_MEMORY_IPC_ENABLED_PROPERTY_NAME = "mathworks.SharedMemoryIpcEnabled";
    static final boolean SHARED_MEMORY_IPC_ENABLED_DEFAULT_VALUE = true;

    /**
     * Starts at the default (true) and is replaced by the configured value in initialize.
     */
    private boolean fSharedMemoryIpcEnabled = SHARED_MEMORY_IPC_ENABLED_DEFAULT_VALUE;
    /**
     * Keyed by the worker's process id, so every iterator created on the same worker process
     * reuses one mapped file instead of opening a new one.
     */
    private final Map<Integer, MappedIpcBuffer> fDataIpcBuffers = new ConcurrentHashMap<>();

    @Override
    public void initialize(Configuration configuration)
    {
        fSerializeFunctionName = configuration.get(SERIALIZE_FUNCTION_NAME_PROPERTY_NAME);
        // These asserts only run when assertions are enabled; otherwise a missing property leaves
        // the name null.
        assert fSerializeFunctionName != null;
        fDeserializeFunctionName = configuration.get(DESERIALIZE_FUNCTION_NAME_PROPERTY_NAME);
        assert fDeserializeFunctionName != null;
        // getBoolean falls back to true when the property is absent.
        fSharedMemoryIpcEnabled = configuration.getBoolean(SHARED_MEMORY_IPC_ENABLED_PROPERTY_NAME, SHARED_MEMORY_IPC_ENABLED_DEFAULT_VALUE);
    }

    @Override
    public MatlabIterator<Object> createMatlabIterator(MatlabWorker matlabWorker,
                                                       Object functionHandle,
                                                       List<Iterator<Object>> inputIterators,
                                                       List<Object> otherInputs) throws InterruptedException
    {
        // outputContainsPairs is false here; the worker still returns a key, which the adapter
        // below drops.
        final MatlabIterator<Tuple2<Integer, Object>> iterator =
                new BasicMatlabIterator(matlabWorker,
                        getMappedIpcBuffer(matlabWorker),
                        functionHandle,
                        false,
                        inputIterators,
                        otherInputs,
                        fSerializeFunctionName,
                        fDeserializeFunctionName);
        /*
         * Adapt to the Iterator interface of Spark.
         */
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
                // Returns only the value half of the pair, so callers of this iterator never see
                // the key.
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
    public MatlabIterator<Tuple2<Integer, Object>> createMatlabIteratorToPair(MatlabWorker matlabWorker,
                                                                              Object functionHandle,
                                                                              List<Iterator<Object>> inputIterators,
                                                                              List<Object> otherInputs) throws InterruptedException
    {
        // outputContainsPairs is true, so keys from the worker are passed through to the caller.
        return new BasicMatlabIterator(matlabWorker,
                getMappedIpcBuffer(matlabWorker),
                functionHandle,
                true,
                inputIterators,
                otherInputs,
                fSerializeFunctionName,
                fDeserializeFunctionName);
    }

    /**
     * Returns null when IPC is disabled or when setup fails; a null buffer makes
     * BasicMatlabIterator exchange chunks through feval arguments instead of the mapped file.
     */
    private MappedIpcBuffer getMappedIpcBuffer(MatlabWorker worker)
    {
        if(!fSharedMemoryIpcEnabled)
            return null;

        try
        {
            // The worker returns its process id as a MATLAB double, boxed as Double, so it is
            // narrowed to int here.
            final int pid =
                    (int)((Double)worker.feval(GET_WORKER_PID_FUNCTION_NAME)).doubleValue();

            MappedIpcBuffer dataBuffer = fDataIpcBuffers.get(pid);
            if(dataBuffer == null)
            {
                dataBuffer = new MappedIpcBuffer(getMappedIpcBufferPath(pid));
                fDataIpcBuffers.put(pid, dataBuffer);
            }

            return dataBuffer;
        }
        catch(Throwable e)
        {
            PackageLogger.LOGGER.log(Level.WARNING,
                    "Unable to initialize shared memory buffers for data communication. Falling back to feval data communication.",
                    e);
            return null;
        }
    }

    /**
     * Builds <tmpdir>/ipc_<pid>, using "." when java.io.tmpdir is unset. For example, pid 4242
     * with tmpdir /tmp gives /tmp/ipc_4242. The absolute form of this path is what the worker
     * receives in the create call.
     */
    private static Path getMappedIpcBufferPath(int pid)
    {
        final String tempFolder = System.getProperty("java.io.tmpdir", ".");
        return Paths.get(tempFolder, "ipc_" + pid).toAbsolutePath();
    }

    /**
     * Holds the worker-side reference id returned by create. Each next() issues process calls with
     * that id until the worker reports it is finished; close() sends close with the same id while
     * the iteration is still open.
     */
    private static class BasicMatlabIterator implements MatlabIterator<Tuple2<Integer, Object>>
    {

        /**
         * Stays true until a worker result reports finished or close() runs.
         */
        private boolean fHasNext = true;
        /**
         * Per-input counts reported by the worker. An entry of 1 or more makes
         * initializeNextChunks skip pulling a new chunk for that input on the next round.
         */
        private int[] fBufferSizes;

        private final int fReferenceId;
        private final MatlabWorker fMatlabWorker;
        private final MappedIpcBuffer fDataIpcBuffer;
        private final List<Iterator<Object>> fInputIterators;

        BasicMatlabIterator(MatlabWorker matlabWorker,
                            MappedIpcBuffer dataIpcBuffer,
                            Object functionHandle,
                            boolean outputContainsPairs,
                            List<Iterator<Object>> inputIterators,
                            List<Object> otherInputs,
                            String serializeFunctionName,
                            String deserializeFunctionName) throws InterruptedException
        {
            fMatlabWorker = matlabWorker;
            fDataIpcBuffer = dataIpcBuffer;
            // The list is copied, but the iterators inside it are the caller's and are advanced in
            // place.
            fInputIterators = new ArrayList<Iterator<Object>>(inputIterators);
            // All zeros, so the first round pulls a chunk from every input that has one.
            fBufferSizes = new int[fInputIterators.size()];
            final Object[] firstChunks = initializeNextChunks();
            // This runs after the chunks are pulled, so each flag says whether the chunk just
            // taken was that input's last.
            final boolean[] isLastOfInputVector = checkForIteratorEnd();
            final BasicMatlabIteratorResult result;
            try
            {
                result =
                        (BasicMatlabIteratorResult)fMatlabWorker.feval(
                                CREATE_FUNCTION_NAME,
                                functionHandle,
                                isLastOfInputVector,
                                firstChunks,
                                fDataIpcBuffer != null ? fDataIpcBuffer.getPath().toString() : null,
                                outputContainsPairs,
                                serializeFunctionName,
                                deserializeFunctionName,
                                otherInputs.toArray());
            }
            catch(Throwable e)
            {
                throw MatlabErrorException.handleUnexpectedError(e);
            }
            if(result.hasFailed())
            {
                throw MatlabErrorException.createFromMatlabError(result.getErrorReport(), result.getSerializedError());
            }
            // The key of the create result is the reference id used by every later process and
            // close call.
            fReferenceId = result.getKey();
            // create can already report the iteration as finished, in which case hasNext is false
            // from the start.
            fHasNext = !result.isFinished();
            // Replaces the all-zero array, so the next round pulls only for inputs whose reported
            // count is below 1.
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
            if(!fHasNext)
                throw new NoSuchElementException();

            /*
             * The Spark API declares next() does not return a null value, so keep processing until doNext()
             * yields a non-null output.
             */
            Tuple2<Integer, Object> output = null;
            while(output == null)
            {
                output = doNext();
            }
            return output;
        }

        /**
         * Does one round: pull chunks, call process, update the finished flag and buffer counts,
         * then return the output pair. It returns null when the worker produced no value in that
         * round.
         */
        private Tuple2<Integer, Object> doNext()
        {
            final Object[] nextChunks = initializeNextChunks();
            final boolean[] isLastOfInputVector = checkForIteratorEnd();
            final BasicMatlabIteratorResult result;
            try
            {
                result =
                        (BasicMatlabIteratorResult)fMatlabWorker.feval(
                                PROCESS_FUNCTION_NAME,
                                fReferenceId,
                                isLastOfInputVector,
                                nextChunks);
            }
            catch(Throwable e)
            {
                throw MatlabErrorException.handleUnexpectedError(e);
            }
            if(result.hasFailed())
            {
                throw MatlabErrorException.createFromMatlabError(result.getErrorReport(), result.getSerializedError());
            }
            fHasNext = !result.isFinished();
            fBufferSizes = result.getBufferSizes();
            Object value = result.getValue();
            // A null value means this round produced no output; next() then starts another round.
            if(value == null)
            {
                return null;
            }
            // In IPC mode the value is the byte length of the output the worker placed at offset 0
            // of the mapped file. For example, 1024.0 allocates a 1024-byte array and copies the
            // file's first 1024 bytes into it.
            if(fDataIpcBuffer != null)
            {
                try
                {
                    int bufferSize = (int)((Double)value).doubleValue();
                    ByteBuffer resultBuffer = ByteBuffer.allocate(bufferSize);
                    fDataIpcBuffer.read(resultBuffer);
                    value = resultBuffer.array();
                }
                catch(Throwable e)
                {
                    throw MatlabErrorException.handleUnexpectedError(e);
                }
            }
            // The output is copied out of the mapped file before returning, because the next
            // round's initializeNextChunks overwrites the file from offset 0.
            return new Tuple2<Integer, Object>(result.getKey(), value);
        }

        /**
         * Produces one entry per input, in input order, holding the pulled chunk or null. In IPC
         * mode each entry becomes the chunk's byte length (0 when nothing was pulled), and the
         * pulled chunks are written back-to-back into the mapped file. For example, with counts
         * [0, 2] and a 10-byte chunk A on input 0, input 1 is skipped, the result is [10, 0] and
         * the file starts with A's 10 bytes.
         */
        private Object[] initializeNextChunks()
        {
            List<ByteBuffer> buffers = new ArrayList<>(fInputIterators.size());
            final List<Object> output = new ArrayList<>(fInputIterators.size());
            for(Iterator<Object> iterator : fInputIterators)
            {
                // The index of the current input equals the number of entries added so far.
                final int nextIndex = output.size();
                Object nextChunk = null;
                if ( fBufferSizes[nextIndex] < 1 &&
                        iterator.hasNext() )
                {
                    nextChunk = iterator.next();
                }

                if(fDataIpcBuffer != null)
                {
                    int chunkSize = 0;
                    if(nextChunk != null)
                    {
                        // In IPC mode chunks must be byte arrays; any other type fails at the cast
                        // on the next line.
                        assert (nextChunk instanceof byte[]);
                        byte[] nextChunkAsByteArray = (byte[]) nextChunk;
                        chunkSize = nextChunkAsByteArray.length;
                        buffers.add(ByteBuffer.wrap(nextChunkAsByteArray));
                    }

                    nextChunk = chunkSize;
                }
                output.add(nextChunk);
            }

            if(fDataIpcBuffer != null)
            {
                try
                {
                    // All pulled chunks are written in a single call, so they sit contiguously
                    // from offset 0 in the same order as their lengths in the returned array.
                    fDataIpcBuffer.write(buffers);
                }
                catch(Throwable e)
                {
                    throw MatlabErrorException.handleUnexpectedError(e);
                }
            }

            return output.toArray();
        }

        /**
         * Marks each input whose iterator has no further elements.
         */
        private boolean[] checkForIteratorEnd()
        {
            final boolean[] output = new boolean[fInputIterators.size()];
            int inputIndex = 0;
            for(Iterator<Object> iterator : fInputIterators)
            {
                output[inputIndex] = !iterator.hasNext();
                inputIndex ++;
            }
            return output;
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }

        /**
         * Only sends close while the iteration is unfinished. After the worker reports finished,
         * or after a first close, this returns without any feval call.
         */
        @Override
        public void close()
        {
            if(!fHasNext)
            {
                return;
            }
            // The flag is cleared before the call, so a failing close is not retried by a later
            // close or by finalize.
            fHasNext = false;
            try
            {
                fMatlabWorker.feval(CLOSE_FUNCTION_NAME, fReferenceId);
            }
            catch(Throwable e)
            {
                throw MatlabErrorException.handleUnexpectedError(e);
            }
        }

        /**
         * Calls close when the iterator is garbage-collected, so an iteration that was never
         * closed still gets its worker-side close. super.finalize runs even if close throws.
         */
        @Override
        protected void finalize() throws Throwable
        {
            try
            {
                close();
            }
            finally
            {
                super.finalize();
            }
        }
    }

}
