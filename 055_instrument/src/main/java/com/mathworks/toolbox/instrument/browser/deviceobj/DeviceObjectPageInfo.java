package com.mathworks.toolbox.instrument.browser.deviceobj;

import com.mathworks.toolbox.instrument.device.icdevice.ICDevice;

/**
 * What the device object page knows of a device object node: the object.
 */
public class DeviceObjectPageInfo {

    private final ICDevice object;

    public DeviceObjectPageInfo(ICDevice object) {
        this.object = object;
    }

    public ICDevice getObject() {
        return object;
    }
}
