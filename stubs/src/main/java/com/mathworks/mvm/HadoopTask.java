/*
 * Stand-in for the host engine's Hadoop task functions (parallel.internal.hadoop.*, engine code that
 * is not rebuilt), which the Hadoop worker (hadoop.worker.MvmWrapper) calls through the engine's
 * serialized feval: the function name, then each argument serialized and Base64 encoded; the answer
 * comes back the same way. No user map or reduce function runs: the map function sends the
 * key-value pairs of its file split (a line is a key, a tab and the value) unchanged to the task's
 * endpoint, the reduce function writes the pairs it is sent, a "key<TAB>value" line each, to a file
 * in the task's output folder. Both close the exchange as the task's Java side expects: the map
 * function ends with a close and waits for the task's close, the reduce function answers the
 * task's close with its own. Every other function (configure) does nothing.
 */
package com.mathworks.mvm;

import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.toolbox.parallel.mapreduce.Endpoint;
import com.mathworks.toolbox.parallel.mapreduce.KeyValueMessage;
import com.mathworks.toolbox.parallel.mapreduce.KeyValueSocket;
import com.mathworks.toolbox.parallel.mapreduce.SerializationUtils;
import com.mathworks.toolbox.shared.bigdata.hadoop.FileSplitInfo;
import com.mathworks.toolbox.shared.bigdata.hadoop.SplitInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.TaskAttemptID;
import org.apache.hadoop.mapreduce.lib.input.FileSplit;
import org.apache.hadoop.mapreduce.lib.input.KeyValueLineRecordReader;
import org.apache.hadoop.mapreduce.task.TaskAttemptContextImpl;

final class HadoopTask {

    static final String SERIALIZED_FEVAL = "parallel.internal.hadoop.serializedFeval";
    private static final String MAP = "parallel.internal.hadoop.evaluateMapTask";
    private static final String REDUCE = "parallel.internal.hadoop.evaluateReduceTask";
    private static final long WAIT_MILLIS = 1000;

    private HadoopTask() {
    }

    /** Runs the named function on a thread of its own, as the engine runs a request while the caller streams. */
    static FutureFevalResult<Object> start(final Object[] serializedArgs) {
        final String function = (String) serializedArgs[0];
        final Object[] args = new Object[serializedArgs.length - 1];
        for (int i = 1; i < serializedArgs.length; i++) {
            args[i - 1] = SerializationUtils.deserialize(SerializationUtils.decodeFromString((String) serializedArgs[i]));
        }
        final FutureTask<Object> task = new FutureTask<>(() -> {
            if (MAP.equals(function)) {
                map(args);
            } else if (REDUCE.equals(function)) {
                reduce(args);
            }
            return SerializationUtils.encodeToString(SerializationUtils.serialize(null));
        });
        final Thread thread = new Thread(task, function);
        thread.setDaemon(true);
        thread.start();
        return new FutureFevalResult<Object>() {
            public Object get() throws InterruptedException, MvmExecutionException {
                try {
                    return task.get();
                } catch (ExecutionException e) {
                    throw engineError(e);
                }
            }
            public Object get(long timeout, TimeUnit unit) throws InterruptedException, MvmExecutionException, TimeoutException {
                try {
                    return task.get(timeout, unit);
                } catch (ExecutionException e) {
                    throw engineError(e);
                }
            }
            public boolean cancel(boolean interrupt) { return task.cancel(interrupt); }
            public boolean isCancelled() { return task.isCancelled(); }
            public boolean isDone() { return task.isDone(); }
        };
    }

    private static MvmExecutionException engineError(final ExecutionException e) {
        final MvmException cause = new MvmException(String.valueOf(e.getCause()));
        cause.initCause(e.getCause());
        return new MvmExecutionException(cause);
    }

    /** Arguments: endpoint, its base folder, task attempt, split, output folder, configuration. */
    private static void map(final Object[] args) throws Exception {
        final Configuration conf = com.mathworks.toolbox.parallel.hadoop.SerializationUtils.deserializeConfiguration((String) args[5]);
        final FileSplitInfo split = (FileSplitInfo) SplitInfo.fromByteArray((byte[]) args[3]);
        try (KeyValueLineRecordReader reader = new KeyValueLineRecordReader(conf);
             KeyValueSocket socket = new KeyValueSocket()) {
            reader.initialize(new FileSplit(new Path(split.getIri()), split.getOffset(), split.getLength(), null),
                              new TaskAttemptContextImpl(conf, new TaskAttemptID()));
            socket.connect(new Endpoint((String) args[0], new File((String) args[1])));
            while (reader.nextKeyValue()) {
                send(socket, KeyValueMessage.createKeyMessage(content(reader.getCurrentKey())));
                send(socket, KeyValueMessage.createValueMessage(content(reader.getCurrentValue())));
            }
            send(socket, KeyValueMessage.createCloseMessage());
            while (!recv(socket).isCloseMessage()) {
                // the task sends nothing else before its close
            }
        }
    }

    /** Arguments: endpoint, its base folder, task attempt, work output folder, final output folder, configuration. */
    private static void reduce(final Object[] args) throws Exception {
        final Configuration conf = com.mathworks.toolbox.parallel.hadoop.SerializationUtils.deserializeConfiguration((String) args[5]);
        final Path file = new Path((String) args[3], "part-" + args[2]);
        try (KeyValueSocket socket = new KeyValueSocket();
             OutputStream out = file.getFileSystem(conf).create(file)) {
            socket.connect(new Endpoint((String) args[0], new File((String) args[1])));
            byte[] key = new byte[0];
            for (KeyValueMessage message = recv(socket); !message.isCloseMessage(); message = recv(socket)) {
                if (message.isKeyMessage()) {
                    key = bytes(message.getContent());
                } else if (message.isValueMessage()) {
                    out.write(key);
                    out.write('\t');
                    out.write(bytes(message.getContent()));
                    out.write('\n');
                }
            }
            send(socket, KeyValueMessage.createCloseMessage());
        }
    }

    private static ByteBuffer content(final Text text) {
        return ByteBuffer.wrap(text.getBytes(), 0, text.getLength());
    }

    private static byte[] bytes(final ByteBuffer buffer) {
        final byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    private static void send(final KeyValueSocket socket, final KeyValueMessage message) throws IOException {
        while (!socket.send(message, WAIT_MILLIS, TimeUnit.MILLISECONDS)) {
            // the task reads on; try again
        }
    }

    private static KeyValueMessage recv(final KeyValueSocket socket) throws IOException {
        KeyValueMessage message = socket.recv(WAIT_MILLIS, TimeUnit.MILLISECONDS);
        while (message == null) {
            message = socket.recv(WAIT_MILLIS, TimeUnit.MILLISECONDS);
        }
        return message;
    }
}
