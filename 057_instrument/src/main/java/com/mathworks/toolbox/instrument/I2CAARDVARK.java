/*
 * Drives a USB I2C adaptor through native methods and adds a TargetPower property to the common
 * I2C object. The constructor registers that property, then opens the hardware once to read its
 * current setting and closes it again. While the object is open (status 1), the getter and setter
 * go to the hardware; otherwise they use the cached fTargetPower field. The board scan splits
 * native board numbers into two groups.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.toolbox.instrument.util.DefaultSyncICProp;
import com.mathworks.toolbox.testmeas.util.TMException;

import java.math.BigDecimal;
import java.util.ArrayList;

public class I2CAARDVARK extends I2C {

// I2CAARDVARK specific properties
    static ICProp[] objectAardvarkProps = {
        new ICProp(// target power supply of the board
            "fTargetPower",
            "string",
            "enum",
            PULLUP_VALS,
            "both",
            "never",
            1,
            0)
    };

    // Property value variables
    protected int fTargetPower = 1;

//    constructor definitions for bootstrapping and opening the instrument object
    public I2CAARDVARK(String type, String tag, int board, int address) throws TMException {
        super(type, tag, board, address);
        // Register the extra property before touching the hardware, so it is listed even when the
        // read below fails.
        objectProps = DefaultSyncICProp.addObjectProps(objectProps, objectAardvarkProps);
        try {
            // The native getter needs the id that opening assigns, so open, read and close must
            // run in this order.
            openHardware();
            fTargetPower = nativeGetTargetPower(fId);
            closeHardware();
        } catch (Exception e) {
            // Any failure, including a missing board, leaves TargetPower at 0 rather than the
            // field default of 1.
            fTargetPower = 0;
        }
    };

    public I2CAARDVARK(String type, String tag, int board) throws TMException {
        this(type, tag, board, 0);
    }

// used by instrhwinfo
    public I2CAARDVARK() throws TMException {
        deleteInstrumentObject(this);
    };

// method to return hardware specific information
    protected String HwInfo(int index) {
        String value = null;

        switch (index) {
        case 3:
            value = "aardvark" + aardvarkExtension();
            break;
        case 4:
            value = "Total Phase I2C Driver";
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

// returns the board-specific arguments used by instrfind
    public String getInstrfindArgs() {
        // For example, type "i2c", board 0, address 80 and an empty tag give ('Type', 'i2c',
        // 'BoardIndex',0,'RemoteAddress', 80, 'Tag', '');
        return "('Type', '" + type + "', 'BoardIndex'," + fBoardIndex + ",'RemoteAddress', " + fRemoteAddress + ", 'Tag', '" + tag + "');";
    };

// NATIVE METHODS START HERE

    protected String getHardwareBoardSerial(int index) {
        // Going through BigDecimal avoids exponent notation for large serials: 2.2E9 becomes
        // "2200000000".
        return (new java.math.BigDecimal(nativeGetBoardSerial(index))).toPlainString();
    }

    protected Integer[][] findAllBoards() {
        Integer boardIds[][] = new Integer[2][];
        int boards[] = nativeFindBoards();
        // With no native list, both groups stay null.
        if (boards == null) {
            return boardIds;
        }
        ArrayList ext800 = new ArrayList();
        ArrayList non800 = new ArrayList();

        for (int i = 0; i < boards.length; i++) {
            // Numbers at or above 0x8000 have the offset removed and go to group 0; others go to
            // group 1 as they are. For example, {3, 0x8002} gives group 0 = {2} and group 1 = {3}.
            if (boards[i] < 0x8000) {
                non800.add(new Integer(boards[i]));
            } else {
                ext800.add(new Integer(boards[i] - 0x8000));
            }
        }
        boardIds[0] = (Integer[])ext800.toArray(new Integer[ext800.size()]);
        boardIds[1] = (Integer[])non800.toArray(new Integer[non800.size()]);

        for (int i = 0; i < 2; i++) {
            // Callers get null, not an empty array, for a group with no boards.
            if (boardIds[i].length == 0) {
                boardIds[i] = null;
            }
        }


        return boardIds;
    }

    public boolean hasI2CSlaveReturnedAck() {
        byte[] data = new byte[1];
        data[0] = 0;
        Object out[] = new Object[0];
        try {
            // Writes one zero byte to the remote address; the second element of the native result
            // is treated as the status code.
            out = nativeWriteExtImpl(fId, fRemoteAddress, data, 0);
        }
        catch (TMException e) {
            return false;
        }
        // A status of 0 counts as an acknowledgement; a thrown TMException counts as none.
        return (((Integer)out[1]).intValue() == 0);
    }

// open i2c port
    protected native int nativeOpen(int index);

// close i2c port
    protected native int nativeClose(int index);

// native read
    protected native Object[] nativeReadImpl(int index, long arg1, int arg2, int arg3) throws TMException;

//native write
    protected native int nativeWriteImpl(int index, long arg1, int arg2, byte[] arg3, int arg4) throws TMException;

    protected native Object[] nativeWriteExtImpl(int index, int arg1, byte[] arg2, int arg3) throws TMException;

    protected native double nativeGetBoardSerial(int index);

    protected native int[] nativeFindBoards();

    protected native String nativeGetErrorMessageFromHardware(int index);

// set the I2C bit rate
    protected native double nativeSetBitRate(int index, long arg1, double arg2);

// get the I2C bit rate
    protected native double nativeGetBitRate(int index, long arg1);

//get pullup resistors
    protected native int nativeGetPullupResistors(int index);

// set pullup resistors
    protected native int nativeSetPullupResistors(int index1, int arg1);

    protected native int nativeGetTargetPower(int index2);

    protected native int nativeSetTargetPower(int index2, int arg1);

    protected native int nativeSetHardwareTimeout(int index, int arg1, int arg2);

//get the timeout
    protected native int nativeGetHardwareTimeout(int index);

// private method to set extension dynamically per platform
    private String aardvarkExtension() {
        String ext;
        // Platform 0 uses the ".dll" suffix; every other platform uses ".so".
        if (platform == 0) { //  if windows
            ext = ".dll";
        } else {
            ext = ".so";
        }
        return ext;
    }


    public void updatePropsOnOpen() {
        try {
            // Pushes the cached value to the freshly opened hardware; if that fails, the cache
            // falls back to 0.
            setTargetPower(fTargetPower);
        }
        catch (Exception e) {
            fTargetPower = 0;
        }
    }




// Get TargetPower property
    public int getTargetPower() throws TMException {
        // Reads live from the hardware only while open, else returns the cached value.
        return status==1? nativeGetTargetPower(fId) : fTargetPower;
    }

// set TargetPower property
    public void setTargetPower(int arg) throws TMException {
        // When closed, no native call is made and ret is 0, so the value is only cached and
        // applied later on open.
        int ret = status==1? nativeSetTargetPower(fId,arg) : 0;
        // A negative native result reports an error and leaves the cache unchanged.
        if (ret < 0) {
            displayError(sInstrumentResources.getString("Instrument.general.operationfailed"));
        } else {
            fTargetPower = arg;
            // arg is used as an index into PULLUP_VALS, so it must lie within that array's bounds.
            postPropertyChangedEvent("TargetPower" , PULLUP_VALS[fTargetPower]);
        }
    }

// gets called from instrhwinfo
    protected void updateObjectSpecificProperties(ICProp[] propsIn) {
        // Let the base class fill in the common defaults first.
        super.updateObjectSpecificProperties(propsIn);

        for(int i=0;i<propsIn.length;i++){

            if(name.equals("TargetPower")){
                propsIn[i].setDefaultValue(fTargetPower);
            }
        }
    }
}
