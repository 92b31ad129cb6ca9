/*
 * Immutable value pairing a vendor name with a device name; two devices are equal only when both
 * names match.
 */
package com.mathworks.toolbox.coder.model;

/**
 * CDevice
 *
 * A device identified by vendor and device name.
 *
 */
public final class CDevice {
    private final String fVendor;
    private final String fDevice;

    public CDevice(String vendor,
                   String device) {
        fVendor = vendor;
        fDevice = device;
    }

    public String getVendor() {
        return fVendor;
    }

    public String getDevice() {
        return fDevice;
    }

    /**
     * Hashing on the device name alone stays consistent with equals, because equal devices always
     * have equal device names; same-named devices from different vendors simply share a hash.
     */
    @Override
    public int hashCode() {
        return fDevice.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return ((obj instanceof CDevice) &&
                ((CDevice)obj).getDevice().equals(fDevice) &&
                ((CDevice)obj).getVendor().equals(fVendor));
    }
}
