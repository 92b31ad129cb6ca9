package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * Buffers text written through getSendingWriter. While enabled, it forwards the text as command
 * output for the current sequence to the current process; while disabled, the text is dropped at
 * send time.
 */
public class SendingWriterManager {
    private long fSequence;
    private Instance fProcess;
    /**
     * This is atomic because sendCommandOutput reads it under the InnerWriter lock, not this
     * object's monitor.
     */
    private AtomicBoolean fEnabled;

    private ReturnGroup fReturnGroup;
    private BufferedWriter fBuffered;
    private InnerWriter fInnerWriter = new InnerWriter();
    private final Object fTargetLock = new Object();

    public SendingWriterManager(ReturnGroup returnGroup) {
        fBuffered = new BufferedWriter(fInnerWriter);
        fReturnGroup = returnGroup;

        fEnabled = new AtomicBoolean(false);
    }

    public SendingWriterManager(ReturnGroup returnGroup, long sequence, Instance process) {
        this(returnGroup);

        this.enable(sequence, process);
    }

    /**
     * Use this with care!  (Especially when the next initialization gets done,
     * since it'll be sharing the InnerWriter, which might have been flushed and closed.)
     */
    public synchronized Writer getSendingWriter() {
        // Every call wraps the same fBuffered. Closing one returned writer closes the shared
        // buffer for all of them. Everything is also echoed to System.out as UTF-8.
        return new TeeWriter(fBuffered, new OutputStreamWriter(System.out, Charset.forName("UTF-8")));
    }

    /**
     * Tells the writer to pass all the output it's getting (more or less, as long as they keep outputting stuff)
     * to the specified process.  If that process changes in the meantime, the writer will send its output to that process
     * (flushing first).  Also flushes immediately before being enabled.
     */
    public synchronized void enable(long sequence, Instance process) {
        try {
            // Both layers are drained before the target changes, so pending text goes to the
            // previous sequence and process, or is dropped if sending was disabled.
            fBuffered.flush();
            // fBuffered.flush only moves text into InnerWriter, whose flush may hold it back.
            // hardFlush forces it out.
            fInnerWriter.hardFlush();
        } catch (IOException ioe) {
            // Ignore and continue
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "SendingWriterManager.enable() encountered a problem", ioe);
        }

        fSequence = sequence;
        fProcess = process;
        fEnabled.set(true);
    }
    

    /**
     * Tells the writer to stop sending output, i.e. to stanch the bleeding into the Ether.  Also flushes immediately.
     * Otherwise, we could end up accidentally sending some of the operation's output to the next operation's requester.
     */
    public synchronized void disable() {
        try {
            fBuffered.flush();
            fInnerWriter.hardFlush();
        } catch (IOException ioe) {
            // Ignore and continue
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "SendingWriterManager.disable() encountered a problem", ioe);
        }

        synchronized (fTargetLock) {
            fSequence = -1;
            fProcess = null;
            fEnabled.set(false);
        }

    }


    /**
     * Writes go to fWriter1 first. If that write throws, fWriter2 does not receive the data.
     */
    public static class TeeWriter extends Writer {

        private final Writer fWriter1;
        private final Writer fWriter2;

        public TeeWriter(Writer writer1, Writer writer2) {
            fWriter1 = writer1;
            fWriter2 = writer2;
        }

        @Override
        public void write(@NotNull char[] chars, int offset, int length) throws IOException {
            fWriter1.write(chars, offset, length);
            fWriter2.write(chars, offset, length);
        }

        @Override
        public void write(int c) throws IOException {
            fWriter1.write(c);
            fWriter2.write(c);
        }

        @Override
        public void write(char[] chars) throws IOException {
            fWriter1.write(chars);
            fWriter2.write(chars);
        }

        @Override
        public void flush() throws IOException {
            fWriter1.flush();
            fWriter2.flush();
        }

        @Override
        public void close() throws IOException {
            fWriter1.close();
            fWriter2.close();
        }

    }

    private class InnerWriter extends StringWriter {
        private long fLastSendTime = System.currentTimeMillis();
        private static final long SEND_INTERVAL_MILLIS = 1000;
        /**
         * Text is sent when more than 1000 ms have passed since the last send or the buffer
         * exceeds 16384 chars. This is checked only on write or flush, so a quiet tail waits for
         * the next write or a hardFlush.
         */
        private static final int SEND_THRESHOLD_CHARS = 16 * 1024;

        @Override
        public void write(char[] chars, int i, int i1) {
            // BufferedWriter hands its chunks to this overload, so every chunk it passes on gets a
            // throttled send check.
            super.write(chars, i, i1);
            this.flush();
        }

        /** Flushes down into the buffer, not down to the ultimate target. */
        @Override
        public void flush() {

            synchronized (this.lock) {
                if (
                    // Make sure updates come at least once in a while
                    // to provide real-time feedback, but don't overdo it
                    // with a giant flood of output-flushing
                    (((System.currentTimeMillis() > fLastSendTime + SEND_INTERVAL_MILLIS)) ||
                    // Also, responding to the case in which the output gets
                    // really big with no flush in between
                    (getBuffer().length() > SEND_THRESHOLD_CHARS))
                ) {
                    this.hardFlush();
                }

            }

        }

        private void hardFlush() {

            synchronized (this.lock) {
                StringBuffer buffer = getBuffer();
                if (buffer.length() > 0) {

                    sendCommandOutput(buffer.toString());
                    // The buffer is emptied only after sending, all under the lock, so no text
                    // written concurrently is lost or sent twice.
                    buffer.setLength(0);
                    fLastSendTime = System.currentTimeMillis();
                }

            }

        }

        /**
         * Sends any remaining buffered output before closing.
         */
        @Override
        public void close() throws IOException {
            // The final hardFlush sends leftovers only if sending is still enabled.
            this.hardFlush();
            super.close();
        }


    }

    private void sendCommandOutput(String output) {
        // While disabled, the text has already been removed from the buffer and is discarded here.
        synchronized (fTargetLock) {
            if (fEnabled.get()) {
                assert fProcess != null : "Need process to return output to";

                MatlabOutputWriters.returnCommandOutput(output, fReturnGroup, fSequence, fProcess);
            }
        }

    }

}
