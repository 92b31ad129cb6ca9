package com.mathworks.toolbox.instrument.device;

import com.mathworks.toolbox.testmeas.util.TMException;

import java.util.Vector;

/**
 * Base of the device objects: their name and type, the list of those made and not yet deleted,
 * and the listeners told when one is made or deleted, or one of its properties is set.
 */
public abstract class Device {

    /** The device objects made and not yet deleted, oldest first. */
    private static final Vector<Device> devices = new Vector<Device>();

    private static final Vector<DeviceObjectListener> objectListeners = new Vector<DeviceObjectListener>();

    private static final Vector<PropertyChangedListener> propertyListeners = new Vector<PropertyChangedListener>();

    protected String name = "";
    protected String type = "";

    protected Device() {
        devices.addElement(this);
    }

    public static void addDeviceObjectListener(DeviceObjectListener listener) {
        if (!objectListeners.contains(listener))
            objectListeners.addElement(listener);
    }

    public static void removeDeviceObjectListener(DeviceObjectListener listener) {
        objectListeners.removeElement(listener);
    }

    public static void addPropertyChangedListener(PropertyChangedListener listener) {
        if (!propertyListeners.contains(listener))
            propertyListeners.addElement(listener);
    }

    public static void removePropertyChangedListener(PropertyChangedListener listener) {
        propertyListeners.removeElement(listener);
    }

    /** The device objects that the object lists offer, oldest first. */
    public static Vector getNonLockedObjects() {
        return new Vector<Device>(devices);
    }

    /** Delete the device object: it leaves the list of device objects. */
    public void dispose() throws TMException {
        devices.removeElement(this);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
