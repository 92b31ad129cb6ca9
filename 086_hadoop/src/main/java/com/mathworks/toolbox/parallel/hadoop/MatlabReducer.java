/*
 * Runs a Hadoop reduce task by streaming its grouped key-value input to a MATLAB reducer function
 * over a local socket. run calls setup, then reduce, and always cleanup, so the socket is closed
 * even when reduce throws. setup checks the output folder, reads the task's configuration and
 * paths, and starts the shared MATLAB engine only if no earlier task in this JVM has. reduce binds
 * an endpoint, starts the MATLAB function asynchronously, sends each key followed by its values
 * and then a close message, waits for one reply and finally collects the function's result.
 */
package com.mathworks.toolbox.parallel.hadoop;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.toolbox.parallel.mapreduce.Endpoint;
import com.mathworks.toolbox.parallel.mapreduce.HadoopTaskAttemptID;
import com.mathworks.toolbox.parallel.mapreduce.KeyValueMessage;
import com.mathworks.toolbox.parallel.mapreduce.KeyValueSocket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapreduce.Reducer;

/**
 * Reducer implementation that launches a MATLAB process.
 */
class MatlabReducer extends Reducer<BytesWritable,BytesWritable,Void,Void> {
    /**
     * Wraps the job configuration; supplies the reducer function name and is serialized again as
     * the last argument to MATLAB.
     */
    private MatlabConfiguration fConfig;
    /**
     * Names the IPC endpoint and is passed to MATLAB and to the startup error handler.
     */
    private HadoopTaskAttemptID fTaskAttemptID;

    /**
     * Shared engine from MvmSingleton, reused by later tasks in this JVM, so cleanup closes only
     * the socket and leaves the engine running.
     */
    private MVM fMVM;
    private KeyValueSocket fKeyValueSocket;
    /**
     * The task attempt's work folder, as opposed to fFinalOutputFolder, which is where startup
     * error files are written.
     */
    private String fOutputFolder;
    private String fFinalOutputFolder;

    protected void setup(Context context) throws IOException, InterruptedException {
        TaskUtils.throwIfOutputFolderDoesNotExist(context);

        Configuration conf = context.getConfiguration();
        fConfig = new MatlabConfiguration(conf);
        fTaskAttemptID = TaskUtils.convertTaskAttemptID(context.getTaskAttemptID());
        fOutputFolder = MatlabOutputFormat.getWorkOutputPath(context).toString();
        fFinalOutputFolder = MatlabOutputFormat.getOutputPath(context).toString();

        // If initialize throws, handleMatlabStartupException writes an error file and always
        // rethrows, so the lines below run only with a started engine.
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

    protected void cleanup(Context context) throws IOException, InterruptedException {
        fKeyValueSocket.close();
    }

    private Endpoint bindEndpoint() throws IOException {
        // The endpoint name embeds the task attempt ID, so attempts running side by side on one
        // host bind distinct endpoints.
        Endpoint endpoint = new Endpoint("ipc://ml_" + fTaskAttemptID.toString());
        fKeyValueSocket.bind(endpoint);
        return endpoint;
    }

    /**
     * feval returns at once with a future that completes when the MATLAB function returns; nothing
     * here waits on it.
     */
    private FutureFevalResult launchMatlab(Endpoint endpoint) throws IOException {
        return fMVM.feval(fConfig.getReducerFunction(),
                          endpoint.toString(),
                          fTaskAttemptID.toString(),
                          fOutputFolder,
                          fFinalOutputFolder,
                          SerializationUtils.serializeConfiguration(fConfig.toConfiguration()));
    }

    private void reduce(Context context) throws IOException, InterruptedException {
        // The socket is bound before MATLAB is started, so the endpoint already exists when the
        // function connects to it.
        Endpoint endpoint = bindEndpoint();
        FutureFevalResult future = launchMatlab(endpoint);

        try {
            // Each key group is sent as one key message followed by one value message per value,
            // in the order Hadoop delivers them.
            while (context.nextKey()) {
                sendKey(context.getCurrentKey(), future);

                for (BytesWritable value : context.getValues()) {
                    sendValue(value, future);
                }
            }

            // After the close message, recvClose waits for any message back, or for MATLAB to
            // finish, before the result is fetched.
            sendClose(future);
            recvClose(future);
        } catch (MatlabFinishedEarlyException e) {
            // The key-value socket timed out while waiting to send a message.
            // We check if MATLAB finished early, failing if so, and otherwise ignoring.
        }

        // get blocks until the MATLAB function returns; an execution error, including one behind
        // an early exit caught above, is rethrown as MatlabFailureException.
        try {
            future.get();
        } catch (MvmExecutionException e) {
            throw MatlabFailureException.wrapException(e);
        }
    }

    public void run(Context context) throws IOException, InterruptedException {
        setup(context);
        try {
            reduce(context);
        } finally {
            cleanup(context);
        }
    }

    /**
     * A distinct IOException subtype lets reduce catch only the "MATLAB already finished" case
     * while other I/O errors propagate.
     */
    private static class MatlabFinishedEarlyException extends IOException {
        // Just a subtype of IOException
    }

    /**
     * Retries the send in one-second slices for as long as MATLAB is still running. For example,
     * if MATLAB exits without reading, each attempt times out, the loop sees the future done and
     * throws; if it is already done, nothing is sent at all.
     */
    private void doSend(KeyValueMessage message, Future future) throws IOException {
        while (! future.isDone()) {
            if (fKeyValueSocket.send(message, 1000L, TimeUnit.MILLISECONDS)) {
                return;
            }
        }
        throw new MatlabFinishedEarlyException();
    }

    private void sendKey(BytesWritable key, Future future) throws IOException {
        // BytesWritable's backing array can be longer than its content, so the limit trims the
        // buffer to getLength bytes.
        ByteBuffer keyBuffer = ByteBuffer.wrap(key.getBytes());
        keyBuffer.limit(key.getLength());
        doSend(KeyValueMessage.createKeyMessage(keyBuffer), future);
    }

    private void sendValue(BytesWritable value, Future future) throws IOException {
        ByteBuffer valueBuffer = ByteBuffer.wrap(value.getBytes());
        valueBuffer.limit(value.getLength());
        doSend(KeyValueMessage.createValueMessage(valueBuffer), future);
    }

    private void sendClose(Future future) throws IOException {
        doSend(KeyValueMessage.createCloseMessage(), future);
    }

    /**
     * The received message is not inspected: any message ends the wait, and a finished MATLAB call
     * ends it silently.
     */
    private void recvClose(Future future) throws IOException {
        while (! future.isDone()) {
            KeyValueMessage message = fKeyValueSocket.recv(1000L, TimeUnit.MILLISECONDS);
            if (message != null) {
                return;
            }
        }
    }
}
