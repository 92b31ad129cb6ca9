/*
 * Implements GPIB-specific instrument behaviour on top of InstrumentAsync: addressing,
 * end-of-message settings (EOI, EOS character, EOS mode, compare bits), binary block writes,
 * read-completion warnings and the trigger and clear commands. Property setters store the value
 * straight away while the object is closed, but call the matching abstract setHardware method
 * first while it is open. updatePropsOnOpen pushes every cached setting to the hardware on open,
 * so values set while closed still take effect. Subclasses supply the hardware calls, the valid
 * ranges and the name refresh that runs after each address change.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.testmeas.util.TMException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public abstract class Gpib extends InstrumentAsync {
    /**********************************************************************/
    /* Static Members */
    /**********************************************************************/

    protected static final String[] BYTES_AVAILABLE_FCN_MODE = {"byte", "eoscharCode"};
    /**
     * Transfer-direction codes for eosMode and transferStatus; NONE through READWRITE (0 to 3) are
     * also the indexes into EOSMODES.
     */
    protected static final int NONE = 0;
    protected static final int READ = 1;
    protected static final int WRITE = 2;
    protected static final int READWRITE = 3;
    protected static final String[] EOSMODES = {"none", "read", "write", "read&write"};
    /**
     * Index constants into an adaptor and driver information array.
     */
    protected static final int ADAPTOR_DLL_NAME = 0;
    protected static final int ADAPTOR_DLL_VERSION = 1;
    protected static final int ADAPTOR_NAME = 2;
    protected static final int VENDOR_DRIVER_NAME = 3;
    protected static final int VENDOR_DRIVER_DESCRIPTION = 4;
    protected static final int VENDOR_DRIVER_VERSION = 5;
    protected int boardIndex = 0;
    protected int compareBits = 8;
    protected boolean eoiMode = true;
    /**
     * Default end-of-string character code; getNonDefaultPVPairs reports EOSCharCode only when the
     * value differs from this 10.
     */
    protected int eosCharCode = 10;
    protected int eosMode = 0;
    protected int primaryAddress = 0;
    protected int secondaryAddress = 0;
    /**
     * One-byte copy of eosCharCode, refreshed wherever eosCharCode changes and again on open, so
     * the two stay in step.
     */
    protected byte[] eosCharByteArray = new byte[1];
    /**
     * The end-of-string character in the form the caller gave it; getEOSCharCode returns this
     * rather than the int.
     */
    protected Object eosCharCodeObject = "LF";

    /*******************************************************************/
    /* Constructors and Public Methods */
    /*******************************************************************/

    public Gpib() {
    }

    /**
     * Always reports not in use.
     */
    protected boolean isInUse() {
        return false;
    }

    /**
     * Builds the property/value list from the inherited pairs plus the GPIB settings, flattened as
     * name, value, name, value.
     */
    public Object[] getNonDefaultPVPairs() {
        Vector pvPairs = getPVPairs();
        addPVPair(pvPairs, "CompareBits", compareBits);
        addPVPair(pvPairs, "EOIMode", bool2OnOff(eoiMode));
        addPVPair(pvPairs, "EOSMode", EOSMODES[eosMode]);
        // Mode 1 indexes "eoscharCode" in BYTES_AVAILABLE_FCN_MODE, yet the pair added is "byte";
        // it is added only in that case.
        if (bytesAvailableFcnMode == 1) {
            pvPairs.addElement("BytesAvailableFcnMode");
            pvPairs.addElement("byte");
        }
        if (eosCharCode != 10) {
            pvPairs.addElement("EOSCharCode");
            pvPairs.addElement(Integer.valueOf(eosCharCode));
        }

        // Copies the Vector into a plain array of the same length.
        Object[] result = new Object[pvPairs.size()];
        for (int i = 0; i < pvPairs.size(); i++)
            result[i] = pvPairs.elementAt(i);

        return result;
    }

    /**
     * Empty at this level, so flushing input does nothing in the hardware.
     */
    protected void hardwareFlushInput() {
    }

    /**********************************************************************/
    /* Public Methods */
    /**********************************************************************/

    public void setBoardIndex(int inputBoardIndex) throws TMException {
        // Status 1 is the open state; the board index belongs to the hardware address and is meant
        // to change only while closed.
        if (status == 1) {
            displayError("BoardIndex cannot be set while OBJ is open.");
        }

        this.boardIndex = inputBoardIndex;
        // Refreshes the name properties that depend on the address before listeners are told of
        // the change.
        updateNameProperties();
        postPropertyChangedEvent("BoardIndex", Integer.valueOf(boardIndex));
    }

    public final int getBoardIndex() {
        return (boardIndex);
    }

    public final void setCompareBits(int inputCompareBits) throws TMException {
        // The subclass returns the allowed range as element 0 (low) and element 1 (high).
        int[] validCompBits = getValidCompareBits();

        if (!verifySetRange(inputCompareBits, validCompBits[0], validCompBits[1])) {
            displayError("CompareBits could not be set to the specified value.");
        }

        // Closed: only the cached value changes, and updatePropsOnOpen applies it later. Open: the
        // hardware is set first, and the field and event are updated only if that call succeeds,
        // so a failed hardware call leaves the old value in place.
        if (status == 0) {
            this.compareBits = inputCompareBits;
            postPropertyChangedEvent("CompareBits", Integer.valueOf(compareBits));
        } else {
            try {
                setHardwareCompareBits(inputCompareBits);
                this.compareBits = inputCompareBits;
                postPropertyChangedEvent("CompareBits", Integer.valueOf(compareBits));
            } catch (Exception err) {
                displayError(err.getMessage());
            }
        }
    }

    public final int getCompareBits() {
        return (compareBits);
    }

    public final void setEOIMode(boolean inputEOIMode) throws TMException {
        // Same closed/open pattern as setCompareBits; the event carries the flag as on/off text.
        if (status == 0) {
            this.eoiMode = inputEOIMode;
            postPropertyChangedEvent("EOIMode", bool2OnOff(eoiMode));
        } else {
            try {
                setHardwareEOIMode(inputEOIMode);
                this.eoiMode = inputEOIMode;
                postPropertyChangedEvent("EOIMode", bool2OnOff(eoiMode));
            } catch (Exception err) {
                displayError(err.getMessage());}}}

    public final boolean getEOIMode() {
        return (eoiMode);
    }

    public final void setEOSCharCode(Object inputEOSCharCodeObject) throws TMException {
        // Accepts the character in more than one form and reduces it to an int code before any
        // state changes.
        int inputEOSCharCode = ASCIITableConverter.convertEOSObjectToInt(inputEOSCharCodeObject);

        if (status == 0) {
            this.eosCharCode = inputEOSCharCode;
            // The cast keeps only the low 8 bits; for example code 10 gives the single byte 0x0A
            // used for terminator matching.
            eosCharByteArray[0] = (byte) eosCharCode;
            this.eosCharCodeObject = inputEOSCharCodeObject;
            postPropertyChangedEvent("EOSCharCode", eosCharCodeObject);
        } else {
            try {
                // While open, the hardware gets the int code, and all three cached forms change
                // only after that succeeds.
                setHardwareEOSChar(inputEOSCharCode);
                this.eosCharCode = inputEOSCharCode;
                eosCharByteArray[0] = (byte) eosCharCode;
                this.eosCharCodeObject = inputEOSCharCodeObject;
                postPropertyChangedEvent("EOSCharCode", eosCharCodeObject);
            } catch (Exception err) {
                displayError(err.getMessage());}}}

    public final Object getEOSCharCode() {
        return (eosCharCodeObject);
    }

    /**
     * Expects 0 to 3, the indexes of EOSMODES, which also turn the mode into text for the event.
     */
    public final void setEOSMode(int inputEOSMode) throws TMException {
        if (status == 0) {
            this.eosMode = inputEOSMode;
            postPropertyChangedEvent("EOSMode", EOSMODES[eosMode]);
        } else {
            try {
                setHardwareEOSMode(inputEOSMode);
                this.eosMode = inputEOSMode;
                postPropertyChangedEvent("EOSMode", EOSMODES[eosMode]);
            } catch (Exception err) {
                displayError(err.getMessage());}}}

    public final int getEOSMode() {
        return (eosMode);
    }

    public void setPrimaryAddress(int inputPrimaryAddress) throws TMException {
        boolean isNotInRange = false;
        // GPIB primary addresses run 0 to 30, the same bounds as PadVals.
        if (!verifySetRange(inputPrimaryAddress, 0, 30)) {
            isNotInRange = true;
        }

        if (isNotInRange) {
            displayError("PrimaryAddress must range between 0 and 30.");
        }

        if (status == 1) {
            displayError("PrimaryAddress cannot be set while OBJ is open.");
        }

        primaryAddress = inputPrimaryAddress;
        updateNameProperties();
        postPropertyChangedEvent("PrimaryAddress", Integer.valueOf(primaryAddress));
    }

    public final int getPrimaryAddress() {
        return (primaryAddress);
    }

    public void setSecondaryAddress(int inputSecondaryAddress) throws TMException {
        int[] validSecAddr = getValidSecondaryAddress();
        // Zero skips the range check, so it is accepted whatever range the subclass reports; any
        // other value must lie within that range.
        if ((inputSecondaryAddress != 0) && (!verifySetRange(inputSecondaryAddress, validSecAddr[0], validSecAddr[1]))) {
            displayError("SecondaryAddress could not be set to specified value.");
        }

        if (status == 1) {
            displayError("SecondaryAddress cannot be set while OBJ is open.");
        }

        secondaryAddress = inputSecondaryAddress;
        updateNameProperties();
        postPropertyChangedEvent("SecondaryAddress", Integer.valueOf(secondaryAddress));
    }

    public final int getSecondaryAddress() {
        return (secondaryAddress);
    }

    /**
     * Called on open to replay every cached setting onto the hardware in this order. The timeout
     * is read back after it is set, so the stored value shows what the hardware accepted.
     */
    protected void updatePropsOnOpen() throws TMException {
        eosCharByteArray[0] = (byte) eosCharCode;
        setHardwareEOIMode(eoiMode);
        setHardwareEOSMode(eosMode);
        setHardwareEOSChar(eosCharCode);
        setHardwareCompareBits(compareBits);
        setHardwareTimeout(timeout);
        timeout = getHardwareTimeout();
    }

    /**********************************************************************/
    /* Abstract Methods */
    /**********************************************************************/

    abstract void setHardwareEOIMode(boolean inputEOIMode) throws TMException;

    abstract void setHardwareEOSMode(int inputEOSMode) throws TMException;

    abstract void setHardwareCompareBits(int inputCompareBits) throws TMException;

    abstract void setHardwareEOSChar(int inputEOSCharCode) throws TMException;

    /**
     * Called after board index or address changes so that names built from the address follow
     * them.
     */
    abstract void updateNameProperties();

    /**
     * Returns the bounds as a two-element array, low then high, for setSecondaryAddress.
     */
    abstract int[] getValidSecondaryAddress();

    abstract int[] getValidCompareBits();

    /**
     * Hardware actions behind trigger and clrdevice.
     */
    abstract void hardwareGPIBTrigger() throws TMException;

    abstract void hardwareGPIBClear() throws TMException;

    /**********************************************************************/
    /* Protected Methods */
    /**********************************************************************/

    protected String getAsciiMessage(Object[] varargin) {
        // Forwards to the inherited formatter with the current EOS mode and character, so the
        // terminator matches these settings.
        return (getAsciiMessage(varargin, eosMode, eosCharCode));
    }

    protected String getAsciiMessage(String trailMsg) {
        return (getAsciiMessage(trailMsg, eosMode, eosCharCode));
    }

    /**
     * Sets transferStatus to WRITE (2) during an asynchronous write, else to 0, which TranSVals
     * shows as idle.
     */
    protected void updateWriteTransferStatus(boolean writeAsyncInProg) {
        if (writeAsyncInProg) {
            transferStatus = WRITE;
        } else {
            transferStatus = 0;
        }
    }

    /**********************************************************************/
    /* Public Methods */
    /**********************************************************************/

    public void binblockwrite(Object inputData, int precision, int mode, int offset, Object[] asciiMessage) throws Exception {
        // Object state is checked first; a precision of 0 means nothing to send, so the call
        // returns before any write checks.
        verifyObjectState();
        if (precision == 0) {
            return;
        }

        try {
            verifyWriteOperation(0);
        } catch (TMException err) {
            displayError(err.getMessage());}

        // Block header: '#', the digit count of the byte count, then the byte count
        int binBytes = DATASIZE[mode] * precision;
        // Example: a DATASIZE entry of 4 with precision 25 gives 100 bytes, the string "100" has 3
        // digits, and the header is "#3100".
        String binLength = Integer.toString(binBytes);
        String numBytesChar = "#" + binLength.length();
        String binaryHeader = numBytesChar + binBytes;
        byte[] binHeaderBytes = binaryHeader.getBytes("UTF-8");
        String asciiMessageHeader = "";
        if (asciiMessage != null)
            asciiMessageHeader = getAsciiMessage(asciiMessage);
        byte[] asciiHeaderBytes = asciiMessageHeader.getBytes("UTF-8");
        int asciiLength = asciiMessageHeader.length();

        // The whole message (data bytes, block header and ASCII prefix) must fit in the free
        // output space, outputBufferSize minus bytesToOutput, or nothing is written.
        if (((DATASIZE[mode] * precision) + binaryHeader.length() + asciiLength) > (outputBufferSize - bytesToOutput))
            throw new TMException("The number of bytes written must be less than or equal to OutputBufferSize-BytesToOutput.");

        String toStoreInFile = "";
        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();

        // The ASCII prefix is logged as written text, marked ">".
        if (!asciiMessageHeader.equals("")) {
            baos.write(asciiHeaderBytes);
            writeRawDataToFile(asciiMessageHeader, ">");
        }

        baos.write(binHeaderBytes);
        // When the configured byte order differs from the platform's, the values are swapped
        // before they are encoded.
        if (platformByteOrder != byteOrder) {
            toStoreInFile = null;
            inputData = BinarySwapBytes.swap(inputData, mode, precision);
        }
        // Writes through this stream land in the same buffer after the headers already in baos.
        DataOutputStream dos = new DataOutputStream(baos);

        // Modes 0 and 5 are raw bytes, 1 short, 2 int, 3 float and 4 double; each accepts one
        // boxed value or an array whose first precision elements are written. Any other mode
        // throws.
        switch (mode) {
            case 0:
            case 5:
                if (inputData instanceof Byte) {
                    baos.write(((Byte) inputData).byteValue());
                } else {
                    baos.write((byte[]) inputData, 0, precision);
                }
                break;
            case 1:
                if (inputData instanceof Short) {
                    dos.writeShort(((Short) inputData).shortValue());
                } else {
                    short[] temp = (short[]) inputData;
                    for (int i = 0; i < precision; ++i) {
                        dos.writeShort(Short.valueOf(temp[i]).shortValue());
                    }
                }
                break;
            case 2:
                if (inputData instanceof Integer) {
                    dos.writeInt(((Integer) inputData).intValue());
                } else {
                    int[] temp = (int[]) inputData;
                    for (int i = 0; i < precision; ++i) {
                        dos.writeInt(Integer.valueOf(temp[i]));
                    }
                }
                break;
            case 3:
                if (inputData instanceof Float) {
                    dos.writeFloat(((Float) inputData).floatValue());
                } else {
                    float[] temp = (float[]) inputData;
                    for (int i = 0; i < precision; ++i) {
                        dos.writeFloat(Float.valueOf(temp[i]));
                    }
                }
                break;
            case 4:
                if (inputData instanceof Double) {
                    dos.writeDouble(((Double) inputData).doubleValue());
                } else {
                    double[] temp = (double[]) inputData;
                    for (int i = 0; i < precision; ++i) {
                        dos.writeDouble(Double.valueOf(temp[i]));
                    }
                }
                break;
            default:
                throw new TMException("Invalid FORMAT specified.");
        }

        // The result holds the count of values sent (element 0) and a warning string (element 1,
        // empty when none).
        Object[] writeBinaryResult = writeBinary(baos.toByteArray(), baos.size(), mode, 0);
        valuesSent += ((Integer) writeBinaryResult[0]).intValue();
        // The data values are logged after the send, using the offset passed in.
        writeRawDataToFile(inputData, precision, mode, ">", "", offset);
        String warnMsg = (String) writeBinaryResult[1];

        if (!warnMsg.equals("")) {
            displayError(warnMsg);
        }
    }

    /**
     * Returns -1 if the byte swap fails; otherwise returns whatever writeBytes reports.
     */
    protected int writeBinaryToHardware(Object inputData, int precision, int mode) {
        if (platformByteOrder != byteOrder) {
            try {
                inputData = BinarySwapBytes.swap(inputData, mode, precision);
            } catch (Exception err) {
                return (-1);
            }
        }

        return this.writeBytes(inputData, precision, mode);
    }

    abstract int writeBytes(Object inputData, int numItems, int format);

    protected String removeTerminator(String inputStr) {
        // Strips the terminator according to the current EOS mode and character.
        return (removeTerminator(inputStr, eosMode, eosCharCode));
    }

    /**
     * Returns 1 only when the newest chunk ends with the EOS character; for example with code 10,
     * input ending in 0x0A gives 1. Null or empty input gives 0.
     */
    protected int okToGenerateTerminatorBytesAvailableEvent(byte[] latestInput) {
        if ((latestInput != null) && (latestInput.length != 0)) {
            if (latestInput[latestInput.length - 1] == (byte) eosCharCode) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns an empty string when the read looks complete, otherwise a warning naming the
     * condition that most likely ended it.
     */
    protected String wasAsciiReadSuccessful(String inString, int numValues, int formatSpec) {
        String warnIncomplete = "";
        switch (numValues) {
            case 0:
                // With no value count requested, a warning is given only for format 0 when the
                // text exactly fills the input buffer; the EOS character is named only when
                // eosMode includes read.
                if ((formatSpec == 0) && (inString.length() == this.inputBufferSize)) {
                    if ((this.eosMode == READ) || (this.eosMode == READWRITE)) {
                        warnIncomplete = "The input buffer was filled before the EOI line was asserted or the EOSCharCode was detected.";
                    } else {
                        warnIncomplete = "The input buffer was filled before the EOI line was asserted.";
                    }
                }
                break;
            default:
                // With a count requested, a short read ending in the EOS character blames that
                // character only if eosMode includes read; every other short read blames EOI.
                if (inString.length() != numValues) {
                    if (inString.endsWith(new Character((char) eosCharCode).toString())) {
                        if ((eosMode == READ) || (eosMode == READWRITE)) {
                            warnIncomplete = "The EOSCharCode was detected before SIZE values were available.";
                        } else {
                            warnIncomplete = "The EOI line was asserted before SIZE values were available.";
                        }
                    } else {
                        warnIncomplete = "The EOI line was asserted before SIZE values were available.";
                    }
                }
                break;
        }

        return (warnIncomplete);
    }

    protected String wasBinaryReadSuccessful(int valuesRead, int precision, String inputString, int numBytes) {
        // Only the value count decides success: fewer values than precision gives a warning, and
        // the wording depends on whether EOS applies to reads.
        if (valuesRead < precision) {
            if ((this.eosMode == READ) || (this.eosMode == READWRITE)) {
                return "The EOI line was asserted or the EOSCharCode was detected before SIZE values were available.";
            } else {
                return "The EOI line was asserted before SIZE values were available.";
            }
        }
        return "";
    }

    /**
     * The object must be valid and open (status not 0) before the trigger goes to the hardware; a
     * hardware failure is reported through displayError.
     */
    public void trigger() throws TMException {
        if (!isvalid()) {
            displayError("Instrument object OBJ is an invalid object.");
        }

        if (status == 0) {
            displayError("OBJ must be connected to the hardware with FOPEN.");
        }

        try {
            hardwareGPIBTrigger();
        } catch (Exception err) {
            displayError(err.getMessage());
        }
    }

    /**
     * Same checks as trigger, but only a TMException from the hardware clear is passed to
     * displayError.
     */
    public void clrdevice() throws TMException {
        if (!isvalid()) {
            displayError("Instrument object OBJ is an invalid object.");
        }

        if (status == 0) {
            displayError("OBJ must be connected to the hardware with FOPEN.");
        }

        try {
            hardwareGPIBClear();
        } catch (TMException err) {
            displayError(err.getMessage());
        }
    }

    /**
     * No values read means the timeout came before any data; otherwise the message lists every
     * condition that could have ended the read under the current EOS mode.
     */
    protected String getTimeoutMessage(int valuesRead, int precision) {
        if (valuesRead == 0) {
            return "A timeout occurred before the EOI line was asserted.";
        } else {
            if ((eosMode == READ) || (eosMode == READWRITE)) {
                return "A timeout occurred before the EOI line was asserted, EOSCharCode was read" + LINESEP + " or SIZE values " + "were available.";
            } else {
                return "A timeout occurred before the EOI line was asserted or SIZE values were available.";
            }
        }
    }

    /********************* General Utility Methods ****************************/

    protected static final String[] dModeVals = {"eosCharCode", "byte"};
    protected static final Object[] eosCVals = {Double.valueOf(0), Double.valueOf(255)};
    protected static final Object[] PadVals = {Double.valueOf(0), Double.valueOf(30)};
    protected static final String[] TranSVals = {"idle", "read", "write"};
    protected static final String[] EOSMVals = {"none", "read", "write", "read&write"};
    protected static final Object[] AsciiVals = {eosCVals};

    /**
     * Builds a multi-line summary of the address and state fields, turning the status codes into
     * text by indexing the enum arrays with them.
     */
    protected String gpibDisplay() {
        return "   Communication Address " + LINESEP +
                "      BoardIndex:         " + boardIndex + LINESEP +
                "      PrimaryAddress:     " + primaryAddress + LINESEP +
                "      SecondaryAddress:   " + secondaryAddress + LINESEP + LINESEP +
                "   Communication State " + LINESEP +
                "      Status:             " + STATUS_ENUM[status] + LINESEP +
                "      RecordStatus:       " + RECORD_STATUS_ENUM[bool2int(recordStatus)] + LINESEP + LINESEP +
                "   Read/Write State  " + LINESEP +
                "      TransferStatus:     " + TRANSFER_STATUS_ENUM[transferStatus] + LINESEP +
                "      BytesAvailable:     " + bytesAvailable + LINESEP +
                "      ValuesReceived:     " + valuesReceived + LINESEP +
                "      ValuesSent:         " + valuesSent + LINESEP + " " + LINESEP;
    }
}
