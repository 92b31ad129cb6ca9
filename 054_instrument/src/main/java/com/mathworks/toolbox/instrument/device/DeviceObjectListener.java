package com.mathworks.toolbox.instrument.device;

/**
 * Told when a device object is made or deleted.
 */
public interface DeviceObjectListener {

    void deviceObjectAdded(Device device, String type);

    void deviceObjectDeleted(Device device, String type);
}
