package com.mathworks.toolbox.parallel.hadoop.link;

import com.mathworks.toolbox.parallel.hadoop.MatlabConfiguration;
import com.mathworks.toolbox.parallel.hadoop.MatlabOutputFormat;
import com.mathworks.toolbox.parallel.hadoop.SerializationUtils;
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
 * The Hadoop Reducer implementation for running MATLAB functions.
 */
public final class MatlabReducer
    extends Reducer<BytesWritable, BytesWritable, Void, Void>
{
    /**
     * A tiny internal exception capturing a MATLAB early finish
     */
    private static class MatlabFinishedEarlyException extends IOException {}

    private MatlabConfiguration        fConfig; // MATLAB configuration in Hadoop configuration.
    private HadoopTaskAttemptID        fTaskAttemptID;    // Task ID in MDCE format

    private KeyValueSocket             fKeyValueSocket;   // MDCE Java socket for sending/receiving data

    private String                     fOutputFolder;
    private String                     fFinalOutputFolder;
    private HadoopMatlabWorker         fWorker;

    /**
     * Performs any required early initialization. See {@link Reducer#setup(Context)}.
     */
    @Override
    protected void setup(final Context context) throws IOException, InterruptedException
    {
        // Checked before MATLAB starts, so a missing output folder fails the task early and
        // cheaply.
        TaskUtils.throwIfOutputFolderDoesNotExist(context);

        final Configuration hadoopConf = context.getConfiguration();

        fConfig         = new MatlabConfiguration(hadoopConf);
        fTaskAttemptID  = TaskUtils.convertTaskAttemptID(context.getTaskAttemptID(), HadoopTaskAttemptID.TaskType.REDUCE);

        // MATLAB receives two folders: this attempt's work output path (argument 3) and the job's
        // final output path (argument 4).
        fOutputFolder = MatlabOutputFormat.getWorkOutputPath(context).toString();
        fFinalOutputFolder = MatlabOutputFormat.getOutputPath(context).toString();

        // Start the MATLAB side.
        if (!MatlabWorkerSingleton.isInitialized()) {
            try {
                // Only the first task in this JVM starts the pool. Later tasks reuse it.
                MatlabWorkerSingleton.initialize(hadoopConf, context.getJobID().toString());
            } catch (Exception ex) {
                // This call always throws, so getOrCreateWorker is never reached after a startup
                // failure.
                TaskUtils.handleMatlabStartupException(ex, fTaskAttemptID);
            }
        }
        fWorker = MatlabWorkerSingleton.getOrCreateWorker();

        fKeyValueSocket = new KeyValueSocket();
    }

    /**
     * Performs any required late cleanup. See {@link Reducer#cleanup(Context)}.
     */
    @Override
    protected void cleanup(final Context context) throws IOException, InterruptedException
    {
        // run() calls this from a finally block, so the socket is closed even when reduce throws.
        fKeyValueSocket.close();
    }

    /**
     * Allocates and binds a new endpoint for streaming data with MATLAB.
     *
     * @return the endpoint to which the streaming server has bound
     * @throws IOException if the endpoint cannot be bound
     */
    private Endpoint bindEndpoint() throws IOException
    {
        // Allocate and bind a new endpoint named after the task attempt.
        final Endpoint endpoint = new Endpoint("ipc://ml_" + fTaskAttemptID.toString(), fWorker.getWorkerFolder());
        fKeyValueSocket.bind(endpoint);
        return endpoint;
    }

    /**
     * @param aEndpoint The endpoint MATLAB should connect to
     * @return A Future containing the results
     * @throws IOException if we couldn't serialize the configuration
     * @throws InterruptedException if we were interrupted during MATLAB startup
     */
    private MatlabWorkerFevalFuture launchMatlab(final Endpoint aEndpoint) throws IOException, InterruptedException {
        // Now that the endpoint is set up, establish the connection.
        return fWorker.feval(fConfig.getReducerFunction(),
            aEndpoint.toString(), // 0
            aEndpoint.getBaseFolderAsString(), // 1
            fTaskAttemptID.toString(), // 2
            fOutputFolder, // 3
            fFinalOutputFolder, // 4
            SerializationUtils.serializeConfiguration(fConfig.toConfiguration()) // 5
        );
    }

    /**
     * Streams all keys and values of this reduce task to MATLAB.
     *
     * @param currentContext The context from which keys and values are read.
     * @throws IOException if data cannot be sent to MATLAB
     * @throws InterruptedException if interrupted during input
     */
    @SuppressWarnings("unchecked")
    private void reduce(
        final Context currentContext
    ) throws IOException, InterruptedException
    {
        // Java evaluates bindEndpoint() first, so the endpoint is bound before MATLAB is launched.
        final MatlabWorkerFevalFuture fevalFuture = launchMatlab( bindEndpoint() );
        try {
        try {
            // One MATLAB evaluation receives every key of this task. run() calls this method once,
            // rather than once per key.
            while (currentContext.nextKey()) {
                // iterate through to the next key and value
                sendKey(currentContext.getCurrentKey(), fevalFuture);

                // Each key's values are sent immediately after its KEY message, in the order the
                // context yields them.
                for ( BytesWritable value : currentContext.getValues()) {
                    sendValue(value, fevalFuture);
                }
            }
            // CLOSE is sent only after all input has been sent. recvClose then waits for MATLAB's
            // reply.
            sendClose(fevalFuture);
            recvClose(fevalFuture);
        } catch (MatlabFinishedEarlyException ex) {
            // MATLAB finished early; its result is checked below
        }

        // Propagate any MATLAB error.
        fevalFuture.get();
        } finally {
        // The worker is returned whether or not the MATLAB evaluation threw; one still busy
        // because sending threw is closed instead, so no later task is handed it.
        if (fevalFuture.isDone()) {
            fWorker.returnToPool();
        } else {
            fWorker.close();
        }
        }
    }

    /**
     * Runs setup, the reduction and cleanup for this task.
     *
     * @param context the context
     * @throws IOException if the reduction fails
     * @throws InterruptedException if the process is interrupted during execution
     */
    public void run(final Context context) throws IOException, InterruptedException
    {
        // setup runs outside the try, so a setup failure skips cleanup; the socket may not exist
        // yet.
        setup(context); // Start up the Housekeeping
        try {
            reduce(context); // Run the reduce function
        } finally {
            cleanup(context); //Tear down the housekeeping
        }
    }

    /**
     * Helper function for attempting to send a key/value message. This function
     * takes care of entering a loop and periodically checking association with the
     * MATLAB worker process.
     *
     * @param aKeyValueMessage the message to send
     * @param future the Future being tracked
     * @throws IOException if send fails for some reason other than a timeout
     */
    private void doSend(KeyValueMessage aKeyValueMessage, Future future) throws IOException
    {
        // Retries in one-second steps for as long as MATLAB runs, with no overall limit. Once the
        // evaluation is done, the message is abandoned.
        while (!future.isDone()) {
            if (fKeyValueSocket.send(aKeyValueMessage, 1000, TimeUnit.MILLISECONDS)) {
                return;
            }
            // Send timed out after 1000 milliseconds; retry
        }
        // MATLAB isn't listening any more!
        throw new MatlabFinishedEarlyException();
    }

    /**
     * Helper function for attempting to send a Key. This function
     * takes care of entering a loop and periodically checking association with the
     * MATLAB worker process.
     *
     * @param aKey the key received
     * @param future the future we're waiting on
     * @throws IOException if send fails for some reason other than a timeout
     */
    private void sendKey(BytesWritable aKey, Future future) throws IOException
    {
        // getBytes returns the backing array, which can be longer than the data. The limit trims
        // it, e.g. a capacity of 16 with a length of 10 sends 10 bytes.
        final ByteBuffer outBuf = ByteBuffer.wrap(aKey.getBytes());
        outBuf.limit(aKey.getLength());
        KeyValueMessage currentMessage = KeyValueMessage.createKeyMessage(outBuf);
        doSend(currentMessage, future);
    }

    /**
     * Helper function for attempting to send a Value. This function
     * takes care of entering a loop and periodically checking association with the
     * MATLAB worker process.
     *
     * @param aValue the value
     * @param future the future we're waiting on
     * @throws IOException if send fails for some reason other than a timeout
     */
    private void sendValue(BytesWritable aValue, Future future) throws IOException
    {
        // getBytes returns the backing array, which can be longer than the data. The limit trims
        // it to getLength().
        final ByteBuffer outBuf = ByteBuffer.wrap(aValue.getBytes());
        outBuf.limit(aValue.getLength());
        KeyValueMessage currentMessage = KeyValueMessage.createValueMessage(outBuf);
        doSend(currentMessage, future);
    }

    /**
     * Helper function for attempting to send a Close. This function
     * takes care of entering a loop and periodically checking association with the
     * MATLAB worker process.
     *
     * @param future the future we're waiting on
     * @throws IOException if send fails for some reason other than a timeout
     */
    private void sendClose(Future future) throws IOException
    {
        KeyValueMessage currentMessage = KeyValueMessage.createCloseMessage();
        doSend(currentMessage, future);
    }

    /**
     * Waits until either a message confirming the close is received
     * or the MATLAB evaluation has finished.
     *
     * @param future the future we're waiting on
     * @throws IOException if receive fails for some reason other than a timeout
     */
    private void recvClose(Future future) throws IOException
    {
        // Any received message counts as the confirmation; its type is not checked. If MATLAB
        // finishes first, the method returns without one.
        while (! future.isDone()) {
            KeyValueMessage currentMessage = fKeyValueSocket.recv(1000, TimeUnit.MILLISECONDS);
            if (currentMessage != null) {
                // Close confirmed
                return;
            }
        }
    }
}
