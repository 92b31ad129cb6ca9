package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.instrument.util.DefaultICProp;
import com.mathworks.toolbox.testmeas.util.TMException;
import com.mathworks.util.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

/**
 * Base of the GPIB objects whose hardware is a vendor's adaptor library: the vendor class loads
 * the library and declares its functions; this class drives them. Reads are made on request
 * (each read asks the adaptor for one message), so such an object does not read continuously.
 * A negative code from the adaptor is an error, told in the adaptor's words.
 */
public abstract class GpibDll extends Gpib implements ActionListener {

    /** The adaptor's attributes that Set, SetDouble and GetDouble take. */
    protected static final int EOI_ATTRIBUTE = 0;
    protected static final int EOS_MODE_ATTRIBUTE = 1;
    protected static final int EOS_CHAR_ATTRIBUTE = 2;
    protected static final int COMPARE_BITS_ATTRIBUTE = 3;
    protected static final int TIMEOUT_ATTRIBUTE = 4;

    protected static final ICProp[] objectICProps = {
        new ICProp("BoardIndex",       "double", "bounded", new double[] {0, 15}, Integer.valueOf(0), "whileOpen", 1, 0),
        new ICProp("CompareBits",      "double", "bounded", new double[] {7, 8}, Integer.valueOf(8), "never", 1, 0),
        new ICProp("EOIMode",          "string", "enum", boolVals, "on", "never", 1, 0),
        new ICProp("EOSCharCode",      "ASCII Value", "ASCII Value", eosCVals, "LF", "never", 1, 0),
        new ICProp("EOSMode",          "string", "enum", EOSMODES, "none", "never", 1, 0),
        new ICProp("PrimaryAddress",   "double", "bounded", PadVals, Integer.valueOf(0), "whileOpen", 1, 0),
        new ICProp("SecondaryAddress", "double", "bounded", new double[] {96, 126}, Integer.valueOf(0), "whileOpen", 1, 0),
        new ICProp("Type",             "string", "none", "", "gpib", "always", 0, 0)
    };

    /** The adaptor library, its vendor's name, and whether it runs asynchronous operations. */
    protected String library = "";
    protected String vendor = "";
    protected boolean asyncSupported = true;

    /* --------- the adaptor's functions (the vendor classes' native methods) --------- */

    public abstract int Create(int board, int address, int secondaryAddress, double timeout, boolean eoi, boolean eos);
    public abstract int Close(int address);
    public abstract int Clear(int address);
    public abstract int Set(int address, int property, int value);
    public abstract int SetDouble(int address, int property, double value);
    public abstract double GetDouble(int address, int property);
    public abstract int Write(int address, String command, int value, int length);
    public abstract int WriteBinaryByte(int address, byte[] command, int value, int length);
    public abstract int WriteBinaryShort(int address, short[] command, int value, int length);
    public abstract int WriteBinaryInt(int address, int[] command, int value, int length);
    public abstract int WriteBinaryFloat(int address, float[] command, int value, int length);
    public abstract int WriteBinaryDouble(int address, double[] command, int value, int length);
    public abstract Object[] Read(int address, int format);
    public abstract int Trigger(int address);
    public abstract String TranslateErrorCode(int code0, int code1);

    /**
     * Set up the object for board and address before its adaptor library is loaded; refused
     * without the licence.
     */
    protected void configureProps(String library, String vendor, int board, int address, boolean asyncSupported)
            throws TMException {
        if (!IS_TOOLBOX_INSTALLED)
            displayError("Undefined function or variable 'gpib'.");
        if (!verifySetRange(address, 0, 30))
            displayError("PrimaryAddress must range between 0 and 30.");
        this.library = library;
        this.vendor = vendor;
        this.asyncSupported = asyncSupported;
        boardIndex = board;
        primaryAddress = address;
        type = "gpib";
        displayName = "GPIB";
        name = "GPIB" + board + "-" + address;
        objectProps = DefaultICProp.addObjectProps(objectICProps);
        readAsyncMode = 1;
    }

    /** An adaptor code below zero is an error. */
    private int check(int code) throws TMException {
        if (code < 0)
            displayError(TranslateErrorCode(code, handle));
        return code;
    }

    protected void openHardware() throws Exception {
        handle = check(Create(boardIndex, primaryAddress, secondaryAddress, timeout, eoiMode, (eosMode & 1) != 0));
    }

    protected void closeHardware() throws Exception {
        if (wasTimerStarted)
            timer.hold();
        check(Close(handle));
    }

    void setHardwareEOIMode(boolean inputEOIMode) throws TMException {
        check(Set(handle, EOI_ATTRIBUTE, inputEOIMode ? 1 : 0));
    }

    void setHardwareEOSMode(int inputEOSMode) throws TMException {
        check(Set(handle, EOS_MODE_ATTRIBUTE, inputEOSMode));
    }

    void setHardwareCompareBits(int inputCompareBits) throws TMException {
        check(Set(handle, COMPARE_BITS_ATTRIBUTE, inputCompareBits));
    }

    void setHardwareEOSChar(int inputEOSCharCode) throws TMException {
        check(Set(handle, EOS_CHAR_ATTRIBUTE, inputEOSCharCode));
    }

    protected void setHardwareTimeout(double timeout) throws TMException {
        check(SetDouble(handle, TIMEOUT_ATTRIBUTE, timeout));
    }

    protected double getHardwareTimeout() throws TMException {
        return GetDouble(handle, TIMEOUT_ATTRIBUTE);
    }

    void hardwareGPIBTrigger() throws TMException {
        check(Trigger(handle));
    }

    void hardwareGPIBClear() throws TMException {
        check(Clear(handle));
    }

    /** The name follows the board and addresses: GPIB board-primary[-secondary]. */
    void updateNameProperties() {
        if (name.startsWith("GPIB"))
            name = "GPIB" + boardIndex + "-" + primaryAddress + (secondaryAddress == 0 ? "" : "-" + secondaryAddress);
    }

    int[] getValidSecondaryAddress() {
        return new int[] {96, 126};
    }

    int[] getValidCompareBits() {
        return new int[] {7, 8};
    }

    protected int writeAsciiToHardware(String message) {
        return Write(handle, message, eoiMode ? 1 : 0, message.length());
    }

    int writeBytes(Object data, int numItems, int format) {
        int eoi = eoiMode ? 1 : 0;
        switch (format) {
            case 1:
                return WriteBinaryShort(handle, Instrument.object2shortArray(data), eoi, numItems);
            case 2:
                return WriteBinaryInt(handle, Instrument.object2intArray(data), eoi, numItems);
            case 3:
                return WriteBinaryFloat(handle, Instrument.object2floatArray(data), eoi, numItems);
            case 4:
                return WriteBinaryDouble(handle, Instrument.object2doubleArray(data), eoi, numItems);
            default:
                return WriteBinaryByte(handle, Instrument.object2byteArray(data), eoi, numItems);
        }
    }

    /** A GPIB object knows of no bytes before it asks for a message. */
    protected int getBytesAvailableFromHardware() {
        return 0;
    }

    protected byte[] readBytes(int numberToRead) {
        return null;
    }

    /**
     * Ask the adaptor for one message ({data as text or bytes, status}); the message, which ends
     * where the instrument asserted EOI, goes to the input buffer whole.
     */
    protected synchronized byte[] readAsynchronousDataFromHardware(int extra) {
        Object[] result = Read(handle, 0);
        if (result == null || result[0] == null || (result.length > 1 && ((Number) result[1]).intValue() < 0)) {
            setCompletedAction(false);
            return null;
        }
        byte[] bytes = (result[0] instanceof String) ? ((String) result[0]).getBytes() : (byte[]) result[0];
        inputBuffer.addData(bytes, 1, null, 0, bytes.length);
        numOfTerminatorsFound = 1;
        readAsyncCount = 0;
        return null;
    }

    protected void verifyReadOperation() throws TMException {
        super.verifyReadOperation();
        if (!asyncSupported)
            displayError("Asynchronous operation is not supported by the " + vendor + " GPIB adaptor.");
    }

    public void actionPerformed(ActionEvent e) {
        eventTime = Calendar.getInstance();
        if (timerFcn != ACTION)
            executeEvent(6, "Timer", eventTime, new com.mathworks.toolbox.instrument.events.ICEvent("Timer", constructClockVector(eventTime)));
    }

    protected void createTimer() {
        timer = new Timer((int) (timerPeriod * 1000), this, 1, Thread.NORM_PRIORITY, "GPIBTimer");
        timer.start();
        wasTimerStarted = true;
    }

    public String getConstructor() {
        return "gpib('" + vendor.toLowerCase() + "', " + boardIndex + ", " + primaryAddress + ");";
    }

    public String display() {
        return isvalid() ? gpibDisplay() : com.mathworks.toolbox.instrument.util.Displays.invalidDisplay();
    }
}
