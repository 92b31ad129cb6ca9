package com.mathworks.toolbox.parallel.hadoop;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.toolbox.parallel.mapreduce.Endpoint;
import com.mathworks.toolbox.parallel.mapreduce.HadoopTaskAttemptID;
import com.mathworks.toolbox.parallel.mapreduce.InputFileSplit;
import com.mathworks.toolbox.parallel.mapreduce.KeyValueMessage;
import com.mathworks.toolbox.parallel.mapreduce.KeyValueSocket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.lib.input.FileSplit;

/**
 * The MatlabMapper is a Mapper that delegates map calls to MATLAB
 */
class MatlabMapper extends Mapper<Void,InputSplit,BytesWritable,BytesWritable> {

    /** User configuration */
    private MatlabConfiguration fConfig;

    /** The TaskAttemptID */
    private HadoopTaskAttemptID fTaskAttemptID;

    /** The MVM instance used to evaluate map tasks */
    private MVM fMVM;

    /**
     * Generic socket used to send and receive all key-value pairs.
     */
    private KeyValueSocket fKeyValueSocket;

    /** The location of the final output folder */
    private String fFinalOutputFolder;

    /**
     * Sets up the mapper, which boots up MATLAB if it is not running.
     */
    @Override
    protected void setup(Context context) throws IOException, InterruptedException {
        // Fail early if the output folder does not exist.
        TaskUtils.throwIfOutputFolderDoesNotExist(context);

        final Configuration conf = context.getConfiguration();
        fConfig = new MatlabConfiguration(conf);
        fTaskAttemptID = TaskUtils.convertTaskAttemptID(context.getTaskAttemptID());
        fFinalOutputFolder = MatlabOutputFormat.getOutputPath(context).toString();
        // Only the first task in a reused JVM starts MATLAB. Later tasks share the same MVM.
        if (MvmSingleton.getMVM() == null) {
            try {
                MvmSingleton.initialize(conf, context.getJobID());
            } catch (Exception e) {
                TaskUtils.handleMatlabStartupException(e, fTaskAttemptID, fFinalOutputFolder, conf);
            }
        }
        fMVM = MvmSingleton.getMVM();
        fKeyValueSocket = new KeyValueSocket();
    }

    /**
     * Cleans up the mapper, which closes the key-value socket.
     */
    @Override
    protected void cleanup(Context context) throws IOException, InterruptedException {
        fKeyValueSocket.close(); // Free the 0MQ context
    }

    private Endpoint bindEndpoint() throws IOException {
        // The endpoint is named by the task attempt ID, so concurrent attempts on one host bind
        // distinct IPC endpoints.
        final Endpoint endpoint = new Endpoint("ipc://ml_" + fTaskAttemptID.toString());
        fKeyValueSocket.bind(endpoint);
        return endpoint;
    }

    private FutureFevalResult launchMatlab(Endpoint endpoint, InputSplit inputSplit) throws IOException {
        final FutureFevalResult future = fMVM.feval(fConfig.getMapperFunction(),
                endpoint.toString(),
                fTaskAttemptID.toString(),
                fConfig.getInputSplitType().toString(),
                serializeSplit(inputSplit),
                fFinalOutputFolder,
                SerializationUtils.serializeConfiguration(fConfig.toConfiguration()));
        return future;
    }

    /* The actual mapper task sends and receives key-value records from the MATLAB workers */
    @Override
    protected void map(
            Void dummyKey,
            InputSplit inputSplit,
            Context context) throws IOException, InterruptedException {
        // Bound before feval, so the endpoint exists before MATLAB is given its address.
        final Endpoint endpoint = bindEndpoint();
        final FutureFevalResult future = launchMatlab(endpoint, inputSplit);
        // Defer checking for an error until later
        // To ensure that MATLAB terminates, send the MATLAB worker a 'done'
        // message when either (1) a MATLAB worker error is detected, or (2)
        // all key-value pairs have been sent.
        BytesWritable key = null;
        while (!future.isDone()) {
            // A null result means nothing arrived within 1 s. Looping re-checks whether MATLAB has
            // already finished.
            KeyValueMessage message = fKeyValueSocket.recv(1000, TimeUnit.MILLISECONDS);
            if (message == null) {
                continue;
            }
            if (message.isCloseMessage()) {
                break;
            }

            switch (message.getType()) {
                // A key stays current until the next KEY, so consecutive VALUEs share it. A VALUE
                // before any KEY is written with a null key.
                case KEY -> key = convertToBytesWritable(message.getContent());
                case VALUE -> {
                    final BytesWritable value = convertToBytesWritable(message.getContent());
                    context.write(key, value);
                }
                default -> {}
            }
        }
        // sendClose returns false when nothing accepts the message within 1 s. Sending stops once
        // MATLAB has finished.
        while (!future.isDone() && !fKeyValueSocket.sendClose(1000, TimeUnit.MILLISECONDS)) {
            // Send MATLAB a "close" message until it attaches and terminates.
            // The sendClose has its own wait so the while loop will not spin.
        }
        try {
            // MATLAB errors surface only here, after the close handshake, so MATLAB is never left
            // waiting.
            future.get();
        } catch (MvmExecutionException e) {
            throw MatlabFailureException.wrapException(e);
        }
    }

    /**
     * Converts a ByteBuffer into a BytesWritable
     * @param buffer The ByteBuffer to convert
     * @return A BytesWritable representing the given ByteBuffer
     */
    private static BytesWritable convertToBytesWritable(ByteBuffer buffer) {
        // Copies the bytes from the current position to the limit and advances the buffer's
        // position.
        final byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        return new BytesWritable(data);
    }

    /**
     * Serializes an input split (using its toString) as a string.
     * @param inputSplit The input split to serialize
     * @return A serialized representation of the given InputSplit, as a String
     * @throws IOException If the serialization was unsuccessful
     */
    private String serializeSplit(InputSplit inputSplit) throws IOException {
        switch (fConfig.getInputSplitType()) {
            case FILE: {
                // FILE splits come from FileInputFormat.getSplits in MatlabInputFormat, which
                // makes this cast hold.
                final FileSplit fileSplit = (FileSplit)inputSplit;
                return new InputFileSplit(fileSplit.getPath().toString(), fileSplit.getStart(), fileSplit.getLength()).toString();
            }
            default: {
                throw new IllegalStateException();
            }
        }
    }
}
