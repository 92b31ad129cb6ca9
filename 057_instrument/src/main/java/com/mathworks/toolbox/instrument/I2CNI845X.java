package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.testmeas.util.TMException;

import java.util.ArrayList;

public class I2CNI845X extends I2C {

//    specific properties for this i2c adaptor
    private String vendorDriverName = "Ni845x" + Instrument.extension();
    private String vendorDriverDescription = "National Instruments NI USB 845x Driver";
    private static final int niVendorIndex = 1;

//    constructor definitions for bootstrapping and opening the instrument object
    public I2CNI845X(String type, String tag, int board, int address) throws TMException {
        super(type, tag, board, address);
    }

// used by instrhwinfo
    public I2CNI845X() throws TMException {
        deleteInstrumentObject(this);
    };

// method to return hardware specific information
    protected String HwInfo(int index) {
        String value = null;

        switch (index) {
        case 3:
            value = vendorDriverName;
            break;
        case 4:
            value = vendorDriverDescription;
            break;
        }
        return value;
    };

// This method checks all I2C ports reported by the NI USB 845X driver
// by opening and closing each port to see if it is available.
// Ports that fail to open or close are listed as not found.
    protected Integer[][] findAllBoards() throws TMException {
        int[] boards = nativeFindBoards();
        ArrayList foundBoards = new ArrayList();
        ArrayList nonFoundBoards = new ArrayList();

        boolean is845xTemp = false;
        int nativeIndex = 0;

        // Probes by position i in the driver's list, not by the listed value. A port counts as
        // found only if both open and close succeed.
        for (int i = 0; i < boards.length; i++) {
// Open resource
            try {
                nativeIndex = nativeOpen(i);
                is845xTemp = true;
            } catch (TMException e) {
                nonFoundBoards.add(new Integer(i));
            }

// Close resource
            if (is845xTemp) {
                try {
                    nativeClose(nativeIndex);
                    is845xTemp = false;
                    foundBoards.add(new Integer(i));
                } catch (TMException e) {
                    nonFoundBoards.add(new Integer(i));
                }
            }
        }

        Integer boardIds[][] = new Integer[2][];
        // Row 0 holds ports that were not found and row 1 holds found ports. Empty rows stay
        // zero-length arrays, not null.
        boardIds[0] = (Integer[])nonFoundBoards.toArray(new Integer[nonFoundBoards.size()]);
        boardIds[1] = (Integer[])foundBoards.toArray(new Integer[foundBoards.size()]);

        return boardIds;
    }


    public boolean hasI2CSlaveReturnedAck() throws TMException {
        boolean out = true; // assume we have a response;
        if (status == 0) {
            displayError(sI2CResources.getString("I2c.opFailed.deviceNotOpen"));
        }

        // Probes the slave with one zero byte and a count of 0 on the configuration handle. Any
        // exception from the write is taken as no ACK.
        byte[] data = new byte[1];
        data[0] = 0;
        try {
            nativeWriteImpl(fId,configurationHandle, 0, data,0);
        } catch (TMException e) {
            out = false;
        }
        return out;
    }

// overrides updatePropsOnOpen method
    protected void updatePropsOnOpen() throws Exception{
        // Runs first so the stored address reaches the configuration handle. setRemoteAddress only
        // sends it to the hardware while status is 1.
        setRemoteAddress(fRemoteAddress);
        super.updatePropsOnOpen();
    }

// return the constructor args used to restore the object during loadobj
    public Object[] constructorargs() {
        Object[] arg = new Object[1];
        arg[0] = fConstructorArgs;
        return arg;
    };

    public void openHardware() throws Exception {
        super.openHardware();
        // The configuration handle is opened after the base open and closed before the base close.
        // The timeout is reapplied on every open.
        configurationHandle = nativeConfigurationOpen();
        setTimeout(timeout);
    }

    public void closeHardware() throws Exception {
        nativeConfigurationClose(configurationHandle);
        super.closeHardware();
    }

// get the board serial from the resource name of the selected board
    protected String getHardwareBoardSerial(int index) {
        String[] serial = {};
        try {
            serial = nativeFindResourceNames();
        }
        catch (TMException e) {
            serial = new String[0];
        }
        String out;
        if (serial.length == 0) {
            out = "0";
        } else {
            // Uses fBoardIndex, not the index argument. It takes the fourth "::"-separated field,
            // e.g. "a::b::c::d" gives "d". An empty resource list yields "0".
            out = serial[fBoardIndex].split("::")[3];
        }
        return out;
    }

    public double getBitRate() {
        if (status == 1) {
            try {
                // While open, the hardware value replaces the stored rate. On error a warning is
                // shown and the last stored rate is returned.
                fBitRate = nativeGetBitRate(fId, configurationHandle );
            } catch (TMException e) {
                displayWarning(e.getMessage());
            }
        }
        return fBitRate;
    }




    public void setRemoteAddress(int arg) throws TMException {
        if (status == 1) {
            nativeSetRemoteAddress(configurationHandle, arg);
        }
        super.setRemoteAddress(arg);
    }

    public void setRemoteAddress(String arg) throws TMException {
        // A non-numeric string throws NumberFormatException before anything is set.
        this.setRemoteAddress(Integer.parseInt(arg));
    }

    public int getRemoteAddress() {
        if (status == 1) {
            try {
                // A read failure is reported as a warning and falls back to the stored address.
                return nativeGetAddress(configurationHandle);
            } catch (TMException e) {
                displayWarning(e.getMessage());
            }
        }
        return super.getRemoteAddress();
    }


    public String setDisplay() {
        // Lists the settable properties. Braces mark the default choice.
        return "    ByteOrder: [ {littleEndian} | bigEndian ] "+LINESEP+
        "    InputBufferSize"+LINESEP+
        "    Name"+LINESEP+
        "    ObjectVisibility: [ {on} | off ] "+LINESEP+
        "    OutputBufferSize"+LINESEP+
        "    RecordDetail: [ {compact} | verbose ]"+LINESEP+
        "    RecordMode: [ {overwrite} | append | index ]"+LINESEP+
        "    RecordName"+LINESEP+
        "    Tag"+LINESEP+
        "    Timeout"+LINESEP+
        "    TimerFcn: string -or- function handle -or- cell array"+LINESEP+
        "    TimerPeriod"+LINESEP+
        "    UserData"+LINESEP+
        "    "+LINESEP+
        "    I2C specific properties:"+LINESEP+
        "    BitRate"+LINESEP+
        "    BoardIndex"+LINESEP+
        "    BoardSerial"+LINESEP+
        "    PullupResistors [ {both} | none ]"+LINESEP+
        "    RemoteAddress"+LINESEP+
        "    Vendor"+LINESEP+
        "       "+LINESEP;
    };

// native interfaces start here
    protected native String[] nativeFindResourceNames() throws TMException;

    protected native int nativeOpen(int index) throws TMException;

    protected native int nativeClose(int index) throws TMException;

    protected native String nativeGetErrorMessageFromHardware(int index);

// native read
    protected native Object[] nativeReadImpl(int index, long arg1, int arg2, int arg3) throws TMException ;

//native write
    protected native int nativeWriteImpl(int index, long arg1, int arg2, byte[] arg3,int arg4 ) throws TMException;

    protected native double nativeGetBitRate(int index, long arg1) throws TMException;

// set the I2C bit rate
    protected native double nativeSetBitRate(int index, long arg1, double arg2) throws TMException;

// the ni845x does not provide this functionality so we return the stored pullup resistor setting
    protected int nativeGetPullupResistors(int index1) throws TMException {
        return fPullupResistors;
    };

// Set pullup resistors
    protected native int nativeSetPullupResistors(int index1, int arg1) throws TMException;

    protected native int nativeSetHardwareTimeout(int index, int time, int temp) throws TMException;

    protected  int nativeGetHardwareTimeout(int index) {
        // Scales the stored timeout by 1000, e.g. 0.5 gives 500. The cast truncates, so values
        // below 0.001 give 0.
        return (int)(timeout*1000);
    }

// list the available boards
    protected native int[] nativeFindBoards() throws TMException;

//    Specific native methods for this board start here

// open the i2c configuration handle
    protected native long nativeConfigurationOpen() throws TMException;

// close the i2c configuration handle
    protected native void nativeConfigurationClose(long arg1);

// set the remote address of the slave device
    protected native int nativeSetRemoteAddress(long arg1, int arg2) throws TMException;

// get the remote address of the slave
    protected native int nativeGetAddress(long arg1) throws TMException;

}
