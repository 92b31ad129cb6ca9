package com.mathworks.toolbox.instrument.device.icdevice;

/**
 * A group object of a device object, such as one channel of an oscilloscope. Holds the names of
 * the properties that every group object has, which a driver may not define again.
 */
public class ICDeviceChild {

    /** The properties of every group object. */
    public static final String[] BASE_PROPS = {
        "HwIndex", "HwName", "Parent", "Type"
    };
}
