/*
 * Captures MATLAB command-window text, fans it out to registered listeners, and splits outgoing
 * text into size-limited messages. A lazily created single instance holds one buffered writer per
 * stream, and setup hands both writers to the native command window. Each write reaching the inner
 * StringWriter is forwarded at once to every listener and then cleared. Listeners such as
 * MFevalCommand and MResultsHandler register around a command and pass the text to
 * returnCommandOutput, which sends it as CmdWinOutput messages.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.StringUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.Vector;

class MatlabOutputWriters {

    public interface MatlabOutputListener {
        void stdout(String outString);

        void stderr(String errString);
    }

    private static final int STDOUT = 1;
    private static final int STDERR = 2;

    /**
     * Buffered front ends of the inner writers, sized to the transmit limit; text waits here until
     * the buffer fills or is flushed.
     */
    private BufferedWriter fOutBuf;
    private BufferedWriter fErrBuf;
    private StringWriter fOutWriter;
    private StringWriter fErrWriter;
    private List<MatlabOutputListener> fListenerList;
    private static MatlabOutputWriters sInstance = null;

    private MatlabOutputWriters() {

        // Vector keeps each add and remove synchronized per call.
        fListenerList = new Vector<MatlabOutputListener>();

        fOutWriter = new InnerWriter(STDOUT);
        fErrWriter = new InnerWriter(STDERR);

        fOutBuf = new BufferedWriter(fOutWriter,
                SessionConstants.sMAX_STR_LENGTH_TRANSMITTED);
        fErrBuf = new BufferedWriter(fErrWriter,
                SessionConstants.sMAX_STR_LENGTH_TRANSMITTED);
    }

    public void flushAllPendingOutput() throws IOException {
        fOutBuf.flush();
        fErrBuf.flush();
    }

    /**
     * Swallows IOException, tripping an assertion only when assertions are enabled.
     */
    public void flushAllPendingOutputNoException() {
        try {
            flushAllPendingOutput();
        } catch (IOException ioe) {
            assert false : "An exception occurred during output flushing";
        }
    }

    public void addOutputListener(MatlabOutputListener listener) {
        fListenerList.add(listener);
    }

    public void removeOutputListener(MatlabOutputListener listener) {
        assert fListenerList.contains(listener)
                : "attempt to remove a listener that wasn't already present";
        fListenerList.remove(listener);
    }

    public void setup() {
        NativeMatlab.nativeLabCmdWinSetup(fOutBuf, fErrBuf);
        // Both setup and teardown drop every registered listener.
        fListenerList.clear();
    }

    public void teardown() {
        NativeMatlab.nativeLabCmdWinRemove();
        fListenerList.clear();
    }

    public static MatlabOutputWriters getInstance() {
        if (sInstance == null) {
            sInstance = new MatlabOutputWriters();
        }
        return sInstance;
    }

    static void returnCommandOutput(final String outString,
            final ReturnGroup returnGroup, final long sequenceNumber,
            final ProcessInstance sourceProcess) {
        // Null output sends nothing.
        if (outString == null) {
            return;
        }

        // split the string on new line into sub strings. Each substring
        // ends and starts at a new line where no string exceeds the
        // sMAX_STR_LENGTH_TRANSMITTED-length limit.
        String[] longStringSegments = StringUtils.splitStringOnNewLine(
                outString, SessionConstants.sMAX_STR_LENGTH_TRANSMITTED);

        // we should now split each long string segment into arrays of smaller
        // strings such that no string exceeds the sMAX_STR_LENGTH_TO_GUI
        // length
        for (int i = 0; i < longStringSegments.length; i++) {
            // Second split: each segment is cut again to the GUI limit, and each resulting group
            // goes out as one CmdWinOutput, so one call can send several messages.
            String[] smallerStringSegments = StringUtils.splitStringOnNewLine(
                    longStringSegments[i],
                    SessionConstants.sMAX_STR_LENGTH_TO_GUI);

            // return each segment of the output string
            returnGroup.returnTo(sourceProcess, new CmdWinOutput(
                    smallerStringSegments, sequenceNumber));
        }
    }

    private class InnerWriter extends StringWriter {

        private final int fStreamId;

        private InnerWriter(int streamId) {
            fStreamId = streamId;
        }

        @Override
        public void write(char[] cbuf, int off, int len) {
            // Flush right after each write, so the text reaches listeners as soon as the
            // BufferedWriter passes it on.
            super.write(cbuf, off, len);
            flush();
        }

        @Override
        public void flush() {
            // Every listener receives the same text; the buffer is emptied only after all of them
            // have it, and nothing is sent when it is empty.
            if (getBuffer().length() > 0) {
                for (MatlabOutputListener listener : fListenerList) {
                    switch (fStreamId) {
                    case STDOUT:
                        listener.stdout(getBuffer().toString());
                        break;
                    case STDERR:
                        listener.stderr(getBuffer().toString());
                        break;
                    }
                }
                // Empty the buffer
                getBuffer().setLength(0);
            }
        }
    }

}
