/*
 * Stands in for I2C hardware so the base I2C logic can run with no adaptor attached. Every native
 * hook is a plain Java method. Writes keep the last buffer, reads make a counting byte pattern,
 * and bit rate, pullups and timeout are read back from fields that the setters update. The board
 * scan always reports one opened board and no failed ones.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.testmeas.util.TMException;

import java.math.BigDecimal;

public final class I2CTEST extends I2C {
    /**
     * Holds whatever array the last write passed in.
     */
    byte data[] = new byte[512];
    /**
     * Starting bit rate, returned until nativeSetBitRate changes it.
     */
    private double fTestBitRate = 100;
 
// used by instrhwinfo
    public I2CTEST() throws TMException {
        deleteInstrumentObject(this);
    }
    public I2CTEST(String type, String tag, int board, int address) throws TMException {
        super(type, tag, board, address);
        fBoardIndex = board;
        fRemoteAddress = address;
        // Assumes the superclass gave fConstructorArgs at least three slots: tag, board and
        // address.
        fConstructorArgs[0] = tag;
        fConstructorArgs[1] = new Integer(board);
        fConstructorArgs[2] = new Integer(address);
    }
 
    public I2CTEST(String type, String tag, int board) throws TMException {
        this(type, tag, board, 0);
    }
 
    protected String HwInfo(int index) {
        String value = null;
        switch (index) {
        case 3:
            value = "tester" + extension();
            break;
        case 4:
            value = "TMW";
            break;
        }
        return value;
    };
 
// return the constructor args used to restore the object during loadobj
    public Object[] constructorargs() {
        Object[] arg = new Object[1];
        arg[0] = fConstructorArgs;
        return arg;
    };
 
    public boolean hasI2CSlaveReturnedAck(){
        return true; 
    }
 
    protected String getHardwareBoardSerial(int index) {
        return new java.math.BigDecimal(0).toPlainString();
    }
 
    protected Integer[][] findAllBoards() throws TMException {
        Integer[][] foundBoards;
        Integer[] failedBoards = new Integer[0];
        // One slot is enough to report a single board; its element is left null.
        Integer[] openedBoards = new Integer[1];
        foundBoards = new Integer[2][];
        foundBoards[0] = failedBoards;
        foundBoards[1] = openedBoards;
        return foundBoards;
    }
 
    protected int nativeOpen(int index) {
        return 0;
    }
 
    protected int nativeClose(int id) {
        return 0;
    }
   
    protected Object[] nativeReadImpl(int id, long tmHandle, int arg1, int numToRead) throws TMException {
        if (status == 0) {
            displayError(createReadOnlyPropertyError("BoardIndex"));
        }
        Object result[] = new Object[2];
        byte[] input = new byte[numToRead];
        // Makes bytes 0, 1, 2, …; for example, numToRead 3 gives {0,1,2}. Indexes above 127 wrap
        // when cast, so 200 gives -56.
        for(int i=0; i<numToRead; i++){
            input[i] = (byte)(i);
        }
       
        result[0] = input;
        // Reports every requested byte as read; the count is autoboxed to Integer.
        result[1] = numToRead;
        return result;
    }
   
    protected int nativeWriteImpl(int id, long tmHandle, int arg1, byte[] inValue, int arg2) throws TMException {
        if (status == 0) {
            displayError(createReadOnlyPropertyError("BoardIndex"));
        }
        // Keeps a reference to the caller's array, not a copy, and reports its full length as
        // written.
        data = inValue;
        return data.length;
    };
 
    protected int[] nativeFindBoards() {
        return new int[] {0};
    };
   
    protected String nativeGetErrorMessageFromHardware(int error) {
        return "Error Message";
    };
 
// Set the bit rate on the i2c bus
    protected double nativeSetBitRate(int id, long i2cHandle, double arg1) {
        // The value is stored in both fields, so the base fBitRate matches what the getter
        // returns.
        fTestBitRate = arg1;
        fBitRate = fTestBitRate;
        return fTestBitRate;
    };
 
// Get the bit rate on the i2c bus
    protected double nativeGetBitRate(int id, long i2cHandle) {
        return fTestBitRate;
    };
 
//get pullup resistors
    protected int nativeGetPullupResistors(int id) {
        return fPullupResistors;
    };
 
// Set pullup resistors
    protected int nativeSetPullupResistors(int id, int pullups) {
        fPullupResistors = pullups;
        return 0;
  };
 
    protected int nativeSetHardwareTimeout(int id, int timeoutMsec, int errorCode) {
        // Stores the millisecond value in timeout unchanged; the getter below truncates it to an
        // int, and errorCode is ignored.
        timeout = timeoutMsec;
        return (int)timeout;
    }
  
//get the timeout
    protected int nativeGetHardwareTimeout(int id) {
        return (int)timeout;
    }
}
