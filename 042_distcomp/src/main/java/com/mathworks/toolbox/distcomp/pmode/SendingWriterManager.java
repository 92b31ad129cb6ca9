package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.output.NullWriter;

/**
 * The purpose of SendingWriterManager is to facilitate the sending of message strings from a 
 * SendingWriter to a given Instance and ReturnGroup. The target is updated
 * by calling enable(), and sending can be disabled by calling disable().
 */
public class SendingWriterManager {
    private static final Writer sNULL_INSTANCE = new NullWriter();
    public static Writer getNullWriter() { return sNULL_INSTANCE; }
    
    private long fSequence ;
    private Instance fProcess;
    private AtomicBoolean fEnabled ;
    private ReturnGroup fReturnGroup;
    
    private BufferedWriter fBuffered ;
    private InnerWriter fInnerWriter = new InnerWriter();
    private final Object fTargetLock = new Object();
    
    public SendingWriterManager(ReturnGroup returnGroup) {
        // Text goes through the BufferedWriter into InnerWriter, which sends and empties its
        // buffer on every write, so output leaves when the BufferedWriter flushes or fills.
        fBuffered  = new BufferedWriter(fInnerWriter);
        fReturnGroup = returnGroup;
        fEnabled = new AtomicBoolean(false);
        }
    
    public SendingWriterManager(ReturnGroup returnGroup,long sequenceNumber,Instance process) {
        this(returnGroup);
        enable(sequenceNumber, process);
    }
    
    public Writer getSendingWriter() { return fBuffered; }
    
    /**
     * Flush any existing output, then start sending text for the given sequence number to the given process.
     */
    public synchronized void enable(long sequenceNumber, Instance process) {
        try {
            // Flushing first sends text written so far to the previous target, or drops it if
            // sending was disabled.
            fBuffered.flush();
        } catch (IOException e) {
            // suppress
        }
        this.fSequence = sequenceNumber;
        this.fProcess = process;
        // Set last, after the sequence and process, so a thread that sees true also sees the new
        // target.
        this.fEnabled.set(true);
    }

    /**
     * Remove all sending state information, and start silently discarding text.
     * Also force a flush of any existing output.
     */
    public synchronized void disable() {
        try {
            // Pending text goes to the current target before the target is cleared.
            fBuffered.flush();
        } catch (IOException e) {
            // suppress
        }
        synchronized (fTargetLock) {
            this.fSequence = -1;
            this.fProcess = null ;
            this.fEnabled.set(false);
        }
    }

    /**
     * Inner subclass that watches for writes and causes a flush after each one.
     */
    private class InnerWriter extends StringWriter {

        @Override
        public void write(char[] cbuf, int off, int len) {
            super.write(cbuf, off, len);
            flush();
        }
        
        @Override
        public void flush() {
            // An empty buffer sends nothing, so flushing with no text produces no message.
            if (this.getBuffer().length() > 0) {
                sendCommandOutput(this.getBuffer().toString());
                // Cleared after sending so each piece of text is sent once.
                this.getBuffer().setLength(0);
                }
            }
        @Override
        public void close() throws IOException {
            this.flush();
            super.close();  
        }
    }
    
    /**
     * Send the given text as command output when sending is enabled.
     */
    private void sendCommandOutput(String output) {
        // When disabled the text is dropped, not kept for the next enable.
        synchronized (fTargetLock) {
            if (this.fEnabled.get()) {
                // Everything is set up, so lets send this partial line
                assert fProcess != null : "Need process to return output to";
                MatlabOutputWriters.returnCommandOutput(output, fReturnGroup, fSequence, fProcess);
            }
        }
    }

    /**
     * Writes what it is given to both of its writers (a task's output goes to the client and to
     * the worker's own output).
     */
    public static class TeeWriter extends Writer {

        private final Writer fWriter1;
        private final Writer fWriter2;

        public TeeWriter(Writer writer1, Writer writer2) {
            fWriter1 = writer1;
            fWriter2 = writer2;
        }

        @Override
        public void write(char[] chars, int offset, int length) throws IOException {
            fWriter1.write(chars, offset, length);
            fWriter2.write(chars, offset, length);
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
}
