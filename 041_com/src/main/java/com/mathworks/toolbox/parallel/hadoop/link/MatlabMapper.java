package com.mathworks.toolbox.parallel.hadoop.link;

import com.mathworks.toolbox.parallel.hadoop.MatlabConfiguration;
import com.mathworks.toolbox.parallel.hadoop.MatlabOutputFormat;
import com.mathworks.toolbox.parallel.hadoop.SerializationUtils;
import com.mathworks.toolbox.parallel.mapreduce.Endpoint;
import com.mathworks.toolbox.parallel.mapreduce.HadoopTaskAttemptID;
import com.mathworks.toolbox.parallel.mapreduce.KeyValueMessage;
import com.mathworks.toolbox.parallel.mapreduce.KeyValueSocket;
import com.mathworks.toolbox.shared.bigdata.hadoop.MatlabInputSplit;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.BytesWritable;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.Mapper;

/**
 * The Hadoop Mapper implementation for running MATLAB functions.
 */
public final class MatlabMapper
    extends Mapper<Void, InputSplit, BytesWritable, BytesWritable>
{
    private MatlabConfiguration        fConfig;       // MATLAB configuration in Hadoop configuration.
    private HadoopTaskAttemptID        fTaskAttemptID;   // Task ID in MDCE format

    private KeyValueSocket             fKeyValueSocket;  // MDCE Java socket for sending/receiving data
    private String                     fFinalOutputFolder; // Final output storage
    private HadoopMatlabWorker         fWorker;

    /**
     * Performs any required early initialization. See {@link Mapper#setup(Context)}.
     */
    @Override
    protected void setup(final Context context) throws IOException, InterruptedException
    {
        // Checked before MATLAB starts, so a missing output folder fails the task early and
        // cheaply.
        TaskUtils.throwIfOutputFolderDoesNotExist(context);

        final Configuration hadoopConf = context.getConfiguration();

        // Bind up our configuration and task ID.
        fConfig         = new MatlabConfiguration(hadoopConf);
        // The converted ID names the ipc endpoint and is passed to MATLAB as argument 2.
        fTaskAttemptID  = TaskUtils.convertTaskAttemptID(context.getTaskAttemptID(), HadoopTaskAttemptID.TaskType.MAP);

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
        // Each task takes its own worker. map() returns its Mvm to the pool.
        fWorker = MatlabWorkerSingleton.getOrCreateWorker();

        // Bind up the socket.
        fKeyValueSocket = new KeyValueSocket();
    }

    /**
     * Performs any required late cleanup. See {@link Mapper#cleanup(Context)}.
     */
    @Override
    protected void cleanup(final Context context) throws IOException, InterruptedException
    {
        // Only the socket is closed here. The worker is returned at the end of map(), not here.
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
        // Binding happens before MATLAB is launched, so the endpoint already exists when MATLAB
        // connects.
        fKeyValueSocket.bind(endpoint);
        return endpoint;
    }

    /**
     * @param aEndpoint The endpoint MATLAB should connect to
     * @param aSplit the input split to process
     * @return A Future containing the results
     * @throws IOException if we couldn't serialize the split
     * @throws InterruptedException if we were interrupted during MATLAB startup
     */
    private MatlabWorkerFevalFuture launchMatlab(final Endpoint aEndpoint, final InputSplit aSplit) throws IOException, InterruptedException {
        // Now that the endpoint is set up, establish the connection.
        return fWorker.feval(fConfig.getMapperFunction(),
            aEndpoint.toString(), // 0
            aEndpoint.getBaseFolderAsString(), // 1
            fTaskAttemptID.toString(), // 2
            serializeSplit(aSplit), // 3
            fFinalOutputFolder // 4
            , SerializationUtils.serializeConfiguration(fConfig.toConfiguration()) // 5
        );
    }

    /**
     * @param aKeyUnused Mapper has no input keys
     * @param aSplit The InputSplit should be a MatlabInputSplit, which defines
     * how to read from the partition.
     * @param aContext The context to which we should write output.
     * @throws IOException if the split could not be serialized,
     * or if results cannot be written properly
     * @throws InterruptedException if interrupted during output
     */
    @Override
    protected void map(final Void aKeyUnused, final InputSplit aSplit, final Context aContext) throws IOException, InterruptedException
    {
        // Java evaluates bindEndpoint() before launchMatlab runs, which guarantees
        // bind-then-launch ordering.
        final MatlabWorkerFevalFuture fevalFuture = launchMatlab( bindEndpoint(), aSplit );
        try {

        // Handle key/value messages which MATLAB sends to us.
        // Throw away special messages - we make our own handshake
        KeyValueMessage msg;
        // The key is held until the next KEY message. A VALUE that arrives before any KEY is
        // written with a null key.
        BytesWritable currentKey = null;
        while (!fevalFuture.isDone()) {
            // The one-second timeout lets the loop re-check isDone. A null result means the wait
            // timed out.
            msg = fKeyValueSocket.recv(1000, TimeUnit.MILLISECONDS);
            if (msg == null) continue;
            // A CLOSE from MATLAB ends receiving even while the evaluation is still running.
            if (msg.isCloseMessage()) break;

            switch (msg.getType()) {
                case KEY:
                    currentKey = convertToBytesWritable(msg.getContent());
                    break;
                case VALUE:
                    // Every VALUE pairs with the latest key, so one KEY followed by three VALUEs
                    // yields three output records.
                    aContext.write(currentKey, convertToBytesWritable(msg.getContent()));
                    break;
                default:
                    break;
            }
        }

        // Now tell MATLAB we're done
        // Under normal conditions, this CLOSE message should be confirmed
        // However, MATLAB may finish early, in which case we stop trying.
        while (!fevalFuture.isDone() && !fKeyValueSocket.sendClose(1000, TimeUnit.MILLISECONDS)) {
            // Retry until the close is sent or MATLAB finishes
        }

        // Propagate any MATLAB error.
        fevalFuture.get();
        } finally {
        // The worker is returned whether or not the MATLAB evaluation threw; one still busy
        // because receiving threw is closed instead, so no later task is handed it.
        if (fevalFuture.isDone()) {
            fWorker.returnToPool();
        } else {
            fWorker.close();
        }
        }
    }

    /**
     * Simple helper converting from ByteBuffer to BytesWritable
     * @param aByteBuffer the buffer to be converted
     * @return a copy of the contents of this buffer in BytesWritable form
     */
    private static BytesWritable convertToBytesWritable(final ByteBuffer aByteBuffer) {
        // Copies the bytes from position to limit and advances the buffer's position to its limit.
        final byte[] byteArray = new byte[aByteBuffer.remaining()];
        aByteBuffer.get(byteArray);
        return new BytesWritable(byteArray);
    }

    /**
     * @param aSplit the input split
     * @return a serialized-form byte array of the input split
     * @throws IOException if serialization fails
     */
    private byte[] serializeSplit(final InputSplit aSplit) throws IOException
    {
        final byte[] bytes;
        // Checked only when assertions are enabled. Otherwise the cast below throws
        // ClassCastException for any other split type.
        assert aSplit instanceof MatlabInputSplit;
        bytes = ((MatlabInputSplit) aSplit).getInfo().toByteArray();
        return bytes;
    }
}
