package com.mathworks.toolbox.instrument.device.icdevice;

/**
 * A device object: an instrument reached through a driver and an interface object. Holds the
 * names of the properties that every device object has, which a driver may not define again.
 */
public class ICDevice {

    /** The properties of every device object. */
    public static final String[] BASE_PROPS = {
        "DriverName", "DriverType", "Interface", "Name", "ObjectVisibility", "RsrcName",
        "Status", "Tag", "Timeout", "Type", "UserData"
    };
}
