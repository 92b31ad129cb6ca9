package com.mathworks.toolbox.distcomp.mjs.cwo;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessLocal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * A Writer that encodes characters into a pipe whose reading end is registered with the task.
 * Closing it unregisters that stream.
 */
public class CWOStreamingWriter extends OutputStreamWriter {
    private TaskCWOStreamIdentifier fTaskCWOStreamId;
    private TaskAccessLocal fTaskAccess;

    private CWOStreamingWriter(TaskCWOStreamIdentifier taskCWOStreamId,
                               TaskAccessLocal taskAccess, OutputStream out)
        throws IOException, MJSException {
        // UTF-16LE gives two bytes per char, e.g. "a" becomes 0x61 0x00.
        super(out, Charset.forName("UTF-16LE"));
        fTaskCWOStreamId = taskCWOStreamId;
        fTaskAccess = taskAccess;
    }

    /**
     * Static synchronized, so creations are serialized on the class. The reading end is registered
     * with the task before the writer is returned.
     */
    public synchronized static Writer create(Uuid taskUuid, TaskAccessLocal taskAccess,
                                             int pipeBufferSize)
        throws MJSException, IOException {
        // Here a new stream associated with a task is created. The returned writer will wrap the
        // stream itself

        // Create a new Task identifier with a newly generated stream identifier for the output stream
        TaskCWOStreamIdentifier taskCWOStreamId =
            new TaskCWOStreamIdentifier(taskUuid, UuidFactory.generate());

        // Notifications of bytes available for the given taskId and taskCWOStreamId will be passed
        // to the taskAccess
        NotifyingWritablePipedStream taskOutputStream =
            new NotifyingWritablePipedStream(taskCWOStreamId, taskAccess,
                                             pipeBufferSize);

        // Reading end of the pipe
        ReadablePipedStream taskInputStream = new ReadablePipedStream(taskOutputStream);

        // Register the reading end with the task
        taskAccess.addCommandWindowOutputStreamToTask(new TaskCWOStreamIdentifier[]{taskCWOStreamId},
                                                      new InputStream[]{taskInputStream});

        // Notifications from the pipe go to taskAccess, the same object that received the reading
        // end.
        return new CWOStreamingWriter(taskCWOStreamId, taskAccess, taskOutputStream);
    }

    public void write(int c) throws IOException {
        super.write(c);
    }

    public void write(char[] cbuf) throws IOException {
        super.write(cbuf, 0, cbuf.length);
    }

    public void write(char[] cbuf, int off, int len) throws IOException {
        super.write(cbuf, off, len);
    }

    /**
     * super.close flushes into the pipe, which waits for the reader to drain, before the reading
     * end is unregistered. A failure to unregister is only logged.
     */
    public void close() throws IOException {
        super.close();
       try {
           Log.LOGGER.log(DistcompLevel.SIX, "Removing CWO output stream from task: " + fTaskCWOStreamId);
           fTaskAccess.removeCommandWindowOutputStreamFromTask(new TaskCWOStreamIdentifier[]{fTaskCWOStreamId});
       } catch (final MJSException e) {
           Log.LOGGER.log(DistcompLevel.ONE, "Failed to remove output stream from task because: ", e);
       }
    }
}
