package com.mathworks.toolbox.distcomp.mjs.cwo;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAccessLocal;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * CWOStreamingWriter is a writer for writing large or streamed output to a task's
 * command window output stream. Characters are encoded as UTF-16LE.
 */
public class CWOStreamingWriter extends OutputStreamWriter {

    private TaskCWOStreamIdentifier fTaskCWOStreamId;
    private TaskAccessLocal fTaskAccess;
    
    /**
     * Private so that instances come only from create, which registers the stream with the task
     * first. The superclass encodes characters to UTF-16LE bytes before they reach the native
     * stream.
     */
    private CWOStreamingWriter(TaskCWOStreamIdentifier taskCWOStreamId, TaskAccessLocal taskAccess, OutputStream nativeStream) throws IOException, MJSException {
        super(nativeStream, Charset.forName("UTF-16LE"));
        fTaskCWOStreamId = taskCWOStreamId;
        fTaskAccess = taskAccess;
    }

    /**
     * Create a streaming writer onto the command window output of a task.
     * @param jobID The ID used for the stream identifier
     * @param taskAccess The task access to add the stream to
     * @param numBytesForBlockingWrite The number of bytes to buffer before blocking happens.
     * @return The Writer which will write to the task's output stream
     * @throws MJSException
     * @throws IOException
     */
    public static synchronized Writer create(Uuid jobID, TaskAccessLocal taskAccess, final int numBytesForBlockingWrite) throws MJSException, IOException {
        // Each writer gets a freshly generated stream UUID paired with the job ID, so several
        // writers on one task have distinct identifiers.
        TaskCWOStreamIdentifier oid = new TaskCWOStreamIdentifier(jobID, UuidFactory.generate());
        NotifyingWritablePipedStream nativeStream = new NotifyingWritablePipedStream(oid, taskAccess, numBytesForBlockingWrite);
        InputStream readableStream = new ReadablePipedStream(nativeStream);
        // The readable end is registered with the task before the writer is returned, so the task
        // can read from the very first write.
        taskAccess.addCommandWindowOutputStreamToTask(new TaskCWOStreamIdentifier[] {oid}, new InputStream[] {readableStream});
        return new CWOStreamingWriter(oid, taskAccess, nativeStream);
    }
    
    @Override
    public void write(int c) throws IOException {
        super.write(c);
    }

    @Override
    public void write(char[] cbuf) throws IOException {
        super.write(cbuf, 0, cbuf.length);
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        super.write(cbuf, off, len);
    }

    @Override
    public void close() throws IOException {
        // Closing the superclass first flushes pending encoded bytes and closes the native stream,
        // which waits for its buffer to empty. Only then is the stream removed from the task. A
        // failure to remove it is logged and not rethrown, so close still completes.
        super.close();
        try {
            Log.LOGGER.log(DistcompLevel.SIX, "Removing CWO output stream from task: " + fTaskCWOStreamId);
            fTaskAccess.removeCommandWindowOutputStreamFromTask(new TaskCWOStreamIdentifier[] {fTaskCWOStreamId});
        } catch (MJSException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to remove output stream from task because: ", e);
        }
    }
}
