package com.mathworks.toolbox.instrument;

import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.testmeas.util.TMException;

/**
 * Base of the interface objects that read and write a byte stream (TCP/IP, UDP, GPIB, VISA):
 * writing text and binary data through the subclass's hardware writes, the terminator, the input
 * buffer that the hardware's bytes fill (polled for an object that reads continuously, else read
 * on demand), and reading a line up to the terminator within the timeout.
 */
public abstract class InstrumentAsync extends AbstractInstrument {

    public static final String[] RA_MODES = {"continuous", "manual"};

    /** Constraint values of the property tables. */
    protected static final String[] dModeVals = {"terminator", "byte"};
    protected static final String[] AsyncVals = {"continuous", "manual"};
    protected static final double[] AsciiVals = {0, 127};

    /** 0 continuous (the poller reads), 1 manual. */
    protected int readAsyncMode = 0;
    /** 0 terminator, 1 byte. */
    protected int bytesAvailableFcnMode = 0;

    protected int terminator = 10;
    protected String displayTerminator = "LF";
    /** The terminator as text, its length and its bytes (char1 is 0 for a one-byte terminator). */
    protected String terminatorChar = "\n";
    protected int tlength = 1;
    protected byte char0 = 10;
    protected byte char1 = 0;
    /** The terminators that the last bytes put in the input buffer held. */
    protected int numOfTerminatorsFound = 0;
    protected MLArrayRef terminatorObject = new MLArrayRef(Integer.valueOf(10));

    protected InputBuffer inputBuffer = new InputBuffer();
    /** The bytes in the input buffer, as last counted. */
    protected int bytesAvailable = 0;
    /** The bytes that a manual-mode read still wants from the hardware. */
    protected int readAsyncCount = 0;
    /** Set when the user interrupts a read. */
    protected boolean ctrlc_flag = false;
    /** While set, reads raise no events. */
    protected boolean ignoreReadEvents = false;
    /** Whether the last poll of the hardware brought data. */
    private boolean completedAction = false;
    protected byte[] dataToWriteAsync;

    /* --------- the subclass's hardware --------- */

    protected abstract void hardwareFlushInput();

    protected abstract int writeAsciiToHardware(String dataToWrite);

    protected abstract int writeBinaryToHardware(Object dataToWrite, int count, int precision);

    protected abstract int getBytesAvailableFromHardware();

    protected abstract byte[] readBytes(int numberToRead);

    /* --------- properties --------- */

    public int getTerminator() {
        return terminator;
    }

    /** The terminator as an ASCII value (0 to 127); LF and CR show by name. */
    public void setTerminator(int terminator) throws TMException {
        if (!verifySetRange(terminator, 0, 127))
            displayError("Terminator must be an ASCII value ranging from 0 to 127.");
        this.terminator = terminator;
        terminatorChar = String.valueOf((char) terminator);
        char0 = (byte) terminator;
        displayTerminator = terminator == 10 ? "LF" : terminator == 13 ? "CR" : String.valueOf(terminator);
        terminatorObject.dispose();
        terminatorObject = new MLArrayRef(Integer.valueOf(terminator));
        postPropertyChangedEvent("Terminator", displayTerminator);
    }

    public int getBytesAvailable() {
        return inputBuffer.getBytesAvailable();
    }

    /** 0 continuous, 1 manual. */
    public int getReadAsyncMode() {
        return readAsyncMode;
    }

    public void setReadAsyncMode(int index) throws TMException {
        if (!verifySetRange(index, 0, 1))
            displayError("ReadAsyncMode must be continuous or manual.");
        readAsyncMode = index;
        if (status == 1 && readAsyncMode == 0)
            Poller.addInstrument(this);
        else
            Poller.removeInstrument(this);
        postPropertyChangedEvent("ReadAsyncMode", RA_MODES[index]);
    }

    /** 0 terminator, 1 byte. */
    public int getBytesAvailableFcnMode() {
        return bytesAvailableFcnMode;
    }

    public void setBytesAvailableFcnMode(int mode) throws TMException {
        if (status == 1)
            displayError("BytesAvailableFcnMode cannot be set while OBJ is open.");
        if (!verifySetRange(mode, 0, 1))
            displayError("BytesAvailableFcnMode must be terminator or byte.");
        bytesAvailableFcnMode = mode;
        postPropertyChangedEvent("BytesAvailableFcnMode", dModeVals[mode]);
    }

    /* --------- helpers --------- */

    protected void hardwareFlushOutput() throws TMException {
    }

    /* --------- the objects that write to and read from the hardware on request (GPIB, VISA) --------- */

    /** The platform's byte order: 0 littleEndian, 1 bigEndian. */
    protected static final int platformByteOrder =
        java.nio.ByteOrder.nativeOrder() == java.nio.ByteOrder.BIG_ENDIAN ? 1 : 0;

    /** The session handle the hardware gave the open object. */
    protected int handle = 0;

    /** The software timeout of an object whose hardware keeps none. */
    protected void setHardwareTimeout(double timeout) throws TMException {
    }

    protected double getHardwareTimeout() throws TMException {
        return timeout;
    }

    /** A write (type 1 asynchronous) may not start while an asynchronous write runs. */
    protected void verifyWriteOperation(int type) throws TMException {
        if ((transferStatus & 2) != 0)
            displayError("A write operation is in progress.");
    }

    /** A read may not start while an asynchronous read runs. */
    protected void verifyReadOperation() throws TMException {
        if ((transferStatus & 1) != 0)
            displayError("A read operation is in progress.");
    }

    /**
     * The text to write for the values given; the end-of-string character is added when the
     * object sends it on writes (EOS mode write or read&write).
     */
    protected String getAsciiMessage(Object[] values, int eosMode, int eosCharCode) {
        StringBuilder text = new StringBuilder();
        for (Object value : values)
            text.append(value);
        return getAsciiMessage(text.toString(), eosMode, eosCharCode);
    }

    protected String getAsciiMessage(String message, int eosMode, int eosCharCode) {
        return ((eosMode & 2) != 0) ? message + (char) eosCharCode : message;
    }

    /** Text read without its end-of-string character, when reads end on it (EOS mode read or read&write). */
    protected String removeTerminator(String message, int eosMode, int eosCharCode) {
        if ((eosMode & 1) != 0 && message.length() > 0 && message.charAt(message.length() - 1) == eosCharCode)
            return message.substring(0, message.length() - 1);
        return message;
    }

    /** Write bytes; {the count written, a warning ("" when all went)}. */
    protected Object[] writeBinary(byte[] data, int count, int mode, int type) throws TMException {
        verifyObjectState();
        updateWriteTransferStatus(true);
        int written = writeBinaryToHardware(data, count, 0);
        updateWriteTransferStatus(false);
        if (written < 0)
            return new Object[] {Integer.valueOf(0), "An error occurred during writing."};
        return new Object[] {Integer.valueOf(count), ""};
    }

    /* --------- connecting --------- */

    /** Open with an empty input buffer. */
    public void fopen() throws TMException {
        inputBuffer.clear();
        bytesAvailable = 0;
        super.fopen();
    }

    /** An object that reads continuously joins the poller; one that reads manually reads when asked. */
    protected void addToPoller() {
        if (readAsyncMode == 0)
            Poller.addInstrument(this);
        if (timerFcn != ACTION)
            createTimer();
    }

    /** Clear the input buffer and what waits in the hardware. */
    public synchronized void flushinput() {
        inputBuffer.clear();
        bytesAvailable = 0;
        hardwareFlushInput();
    }

    /* --------- reading --------- */

    /** The poller reads for an open object that reads continuously, while its buffer has room. */
    protected boolean okToPollRead() {
        if (status != 1)
            return false;
        return readAsyncMode == 0 ? inputBufferSize - getBytesAvailable() > 0 : readAsyncCount > 0;
    }

    protected void setCompletedAction(boolean completedAction) {
        this.completedAction = completedAction;
    }

    /** Read what the hardware has into the input buffer; a reader waiting for it is woken. */
    protected synchronized void pollHardware() {
        setCompletedAction(true);
        readAsynchronousDataFromHardware(0);
        bytesAvailable = inputBuffer.getBytesAvailable();
        if (completedAction)
            notifyAll();
    }

    /**
     * Read the bytes the hardware has, as many as the input buffer has room for (a manual-mode
     * read: as many as it still wants), into the input buffer. The bytes that did not fit are
     * left at the hardware, so null is returned.
     */
    protected synchronized byte[] readAsynchronousDataFromHardware(int extra) {
        int room = (readAsyncMode == 0) ? inputBufferSize - getBytesAvailable() : readAsyncCount;
        int count = Math.min(getBytesAvailableFromHardware(), room);
        byte[] bytes = (count > 0) ? readBytes(count) : null;
        if (bytes == null) {
            setCompletedAction(false);
            return null;
        }
        updateReadTransferStatus(true);
        putDataInputBuffer(bytes, bytes.length, null);
        updateReadTransferStatus(false);
        if (readAsyncMode == 1) {
            readAsyncCount -= bytes.length;
            if (numOfTerminatorsFound > 0)
                readAsyncCount = 0;
        }
        return null;
    }

    /** Put count bytes in the input buffer, one chunk per terminator (reason 1), the rest reason 0. */
    protected void putDataInputBuffer(byte[] bytesIn, int count, Object userData) {
        numOfTerminatorsFound = 0;
        byte previous = inputBuffer.getLastByte();
        int start = 0;
        for (int i = 0; i < count; i++) {
            if ((tlength == 1 && bytesIn[i] == char0)
                || (tlength == 2 && previous == char0 && bytesIn[i] == char1)) {
                numOfTerminatorsFound++;
                inputBuffer.addData(bytesIn, 1, userData, start, i + 1 - start);
                start = i + 1;
            }
            previous = bytesIn[i];
        }
        inputBuffer.addData(bytesIn, 0, userData, start, count - start);
    }

    /** Whether a read may end on a chunk that ended for this reason: a terminator. */
    protected boolean okToTerminateASCIIRead(int term) {
        return term == 1;
    }

    /** Whether a read of size bytes may end: they are there, or a terminator is. */
    protected boolean isReadAsyncOperationComplete(int size, int term) {
        return getBytesAvailable() >= size || inputBuffer.isReadComplete(1, 1)
            || (readAsyncMode == 1 && readAsyncCount == 0);
    }

    /** Take text from the input buffer up to a chunk that may end the read: {text, reason, user data}. */
    protected Object[] getASCIIDataFromBuffer(int count) {
        String text = "";
        Object[] chunk = null;
        int reason = 0;
        while (text.length() < count && getBytesAvailable() > 0 && !okToTerminateASCIIRead(reason)) {
            chunk = inputBuffer.getDataWithInfoAndUserData(count - text.length());
            text += new String((byte[]) chunk[0]);
            reason = ((Integer) chunk[1]).intValue();
        }
        return new Object[] {text, Integer.valueOf(reason), chunk == null ? null : chunk[2]};
    }

    /** The warning of a text read that ended for the reason given, "" when it read what it should. */
    protected String wasAsciiReadSuccessful(String stringRead, int countReceived, int eventType) {
        if (ctrlc_flag)
            return "Ctrl-C was hit before the data was read.";
        if (okToTerminateASCIIRead(eventType))
            return "";
        if (stringRead.length() == inputBufferSize)
            return "The input buffer was filled before the Terminator was reached.";
        return "A timeout occurred before the Terminator was reached.";
    }

    /** The outputs of a text read that the object adds to: text, count, warning. */
    protected Object[] addToASCIIOutput(Object[] returnValues) {
        return returnValues;
    }

    /**
     * Read text up to and including the terminator, within the timeout: {text, count, warning}
     * and what the object adds (a datagram's sender). A read that ends without its terminator
     * returns what came, with a warning.
     */
    public Object[] fgets() throws TMException {
        if (status == 0)
            displayError("OBJ must be connected to the hardware with FOPEN.");
        Object[] data;
        synchronized (this) {
            ctrlc_flag = false;
            updateReadTransferStatus(true);
            long end = System.currentTimeMillis() + (long) (timeout * 1000);
            try {
                if (readAsyncMode == 1)
                    readAsyncCount = inputBufferSize - getBytesAvailable();
                while (!isReadAsyncOperationComplete(inputBufferSize, 0)) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0)
                        break;
                    if (readAsyncMode == 1)
                        pollHardware();
                    wait(readAsyncMode == 1 ? 1 : left);
                }
            } catch (InterruptedException e) {
                ctrlc_flag = true;
            } finally {
                readAsyncCount = 0;
                updateReadTransferStatus(false);
            }
            data = getASCIIDataFromBuffer(inputBufferSize);
            bytesAvailable = inputBuffer.getBytesAvailable();
        }
        String text = (String) data[0];
        valuesReceived += text.length();
        writeRawDataToFile(text, "<");
        String warning = wasAsciiReadSuccessful(text, 0, ((Integer) data[1]).intValue());
        return addToASCIIOutput(new Object[] {text, Integer.valueOf(text.length()), warning});
    }

    /** Read text up to the terminator, which is left out: as fgets. */
    public Object[] fgetl() throws TMException {
        Object[] result = fgets();
        String text = (String) result[0];
        if (text.endsWith(terminatorChar) && !terminatorChar.isEmpty())
            result[0] = text.substring(0, text.length() - terminatorChar.length());
        return result;
    }

    /* --------- writing --------- */

    /** Write the text followed by the terminator. */
    public void fprintf(String text) throws TMException {
        if (status == 0)
            displayError("OBJ must be connected to the hardware with FOPEN.");
        String data = text + (char) terminator;
        updateWriteTransferStatus(true);
        int code = writeAsciiToHardware(data);
        updateWriteTransferStatus(false);
        if (code < 0)
            displayError("An error occurred during writing.");
        valuesSent += data.length();
        writeRawDataToFile(data, ">");
    }
}
