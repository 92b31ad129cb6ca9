package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.StringUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.Vector;

/**
 * Wrapper class to redirect command window output from ML instance 
 * to buffered writers, and pass the written text on to the 
 * registered output listeners as stdout or stderr.
 * 
 * Warning: this class flushes the writers used by the native
 * side of MATLAB.  You cannot write a line, then attempt to finish
 * writing a second without testing to see that the native thread
 * has finished running.
 */
class MatlabOutputWriters {

    /**
     * Stream ids that tell each InnerWriter whether to call stdout or stderr on the listeners.
     */
    private static final int STDOUT = 1;
    private static final int STDERR = 2;

    private BufferedWriter fOutBuf;
    private BufferedWriter fErrBuf;
    private StringWriter fOutWriter;
    private StringWriter fErrWriter;
    /**
     * Vector gives synchronized add and remove from command threads.
     */
    private List<MatlabOutputListener> fListenerList = new Vector<MatlabOutputListener>();
    
    // Singleton instance
    private static MatlabOutputWriters sInstance = null;

    /**
     *  Private constructor sets up the two writers. 
     */
    private MatlabOutputWriters() {
        fOutWriter = new InnerWriter(STDOUT);
        fErrWriter = new InnerWriter(STDERR);
        // Each BufferedWriter holds up to sMAX_STR_LENGTH_TRANSMITTED characters before passing
        // them to its InnerWriter; a full buffer or an explicit flush sends text on.
        fOutBuf = new BufferedWriter(fOutWriter, SessionConstants.sMAX_STR_LENGTH_TRANSMITTED);
        fErrBuf = new BufferedWriter(fErrWriter, SessionConstants.sMAX_STR_LENGTH_TRANSMITTED);
    }
    
    /**
     * Flush all pending output 
     * @throws IOException if flushing either writer fails
     */
    public void flushAllPendingOutput() throws IOException {
        // Flushing a BufferedWriter writes into its InnerWriter, whose write forwards the text to
        // the listeners at once.
        fOutBuf.flush();
        fErrBuf.flush();
    }
    
    /**
     * Flush all pending output, when process guarantees no exceptions will occur
     */
    public void flushAllPendingOutputNoException() {
        try {
            flushAllPendingOutput();
        } catch (IOException ioe) {
            // An IOException is only reported through the assertion; with assertions disabled it
            // is ignored.
            assert(false) : "An exception occurred during output flushing";
        }
    }
    
    public void addOutputListener(MatlabOutputListener listener) {
        fListenerList.add(listener);
    }
    
    public void removeOutputListener(MatlabOutputListener listener) {
        assert fListenerList.contains(listener) : "attempt to remove a listener that wasn't already present";
        fListenerList.remove(listener);
    }

    /**
     * Register the writers with the native command window
     * and clear all listeners.
     */
    public void setup() {
        // Listeners are cleared so none left from earlier use receive output from the newly
        // registered writers.
        NativeMatlab.nativeLabCmdWinSetup(fOutBuf, fErrBuf);
        fListenerList.clear();
    }

    /**
     * Unregister the streams
     */
    public void teardown() {
        NativeMatlab.nativeLabCmdWinRemove();
        fListenerList.clear();
    }
    
    public static MatlabOutputWriters getInstance() {
        // Created lazily on first use.
        if (sInstance == null) {
            sInstance = new MatlabOutputWriters();
        }
        return sInstance;
    }
    
    /**
     * [Synchronously] return a command output string to the Client
     * @param str Output string for processing
     * @param returnGroup ReturnGroup to mail back on
     * @param sequenceNumber Sequence number for identifying return packet
     * @param sourceProcess Source return packet
     * EXPERT USE ONLY. May block command processing (and cause deadlocks).
     */
    static void returnCommandOutput(String str, 
                                    ReturnGroup returnGroup,
                                    long sequenceNumber, 
                                    Instance sourceProcess) {
        // Deal trivially with nulls
        if (str == null) {
            // A null string sends no message at all.
            return;
        }

        // Split into chunks no longer than the transmission limit.
        final String[] tripleStrings = StringUtils.splitStringOnNewLine(str,
                SessionConstants.sMAX_STR_LENGTH_TRANSMITTED);

        // Split each chunk further for the GUI and send it back.
        for (String line : tripleStrings) {
            // Each transmission-sized chunk is split again to the GUI limit, and one CmdWinOutput
            // is returned per chunk.
            final String[] doubleStrings = StringUtils.splitStringOnNewLine(line,
                    SessionConstants.sMAX_STR_LENGTH_TO_GUI);
            returnGroup.returnTo(sourceProcess, new CmdWinOutput(
                    doubleStrings, sequenceNumber));
        }
    }

    /**
     * Writer that passes everything written to it on to the output listeners
     * for its stream.
     */
    private class InnerWriter extends StringWriter {
        private final int fStreamId;

        private InnerWriter(final int streamId) {
            super();
            fStreamId = streamId;
        }

        public void write(final char[] cbuf, final int off, final int len) {
            super.write(cbuf, off, len);
            // Every write is forwarded at once, so the listeners see text in the pieces the
            // BufferedWriter hands over.
            flush();
        }

        public void flush() {
            // An empty buffer calls no listener.
            if (getBuffer().length() > 0) {
                // Some text is waiting to be written
                for (MatlabOutputListener listener : fListenerList) {
                    switch (fStreamId) {
                        case STDOUT : listener.stdout(getBuffer().toString()); break;
                        case STDERR : listener.stderr(getBuffer().toString()); break;
                    }
                }
                // Cleared only after every listener has seen the text, so each gets it once; with
                // no listeners the text is dropped.
                getBuffer().setLength(0);
            }
        }
    }

    /**
     * Interface that can be used by class caring about output
     */
    public interface MatlabOutputListener {
        void stdout(final String output);
        void stderr(final String output);
    }
}
