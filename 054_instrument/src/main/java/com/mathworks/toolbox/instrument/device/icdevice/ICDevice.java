package com.mathworks.toolbox.instrument.device.icdevice;

import com.mathworks.toolbox.instrument.device.Device;

/**
 * A device object: an instrument reached through a driver and an interface object. Holds the
 * names of the properties that every device object has, which a driver may not define again.
 */
public class ICDevice extends Device {

    /** The properties of every device object. */
    public static final String[] BASE_PROPS = {
        "DriverName", "DriverType", "Interface", "Name", "ObjectVisibility", "RsrcName",
        "Status", "Tag", "Timeout", "Type", "UserData"
    };

    /** The device's constructor as the object lists show it, and with its interface's. */
    protected String constructor = "";
    protected String interfaceConstructor = "";

    public String getConstructorDescription() {
        return "Device object using driver " + type;
    }

    public String getConstructorWithInterfaceConstructor() {
        return interfaceConstructor + constructor;
    }
}
