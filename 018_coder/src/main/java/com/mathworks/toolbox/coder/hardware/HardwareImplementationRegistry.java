package com.mathworks.toolbox.coder.hardware;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the vendor and device type lists for hardware selection. Vendors are listed per
 * VendorType, and types per vendor name.
 */
public interface HardwareImplementationRegistry {

    /**
     * This selects which vendor list and default vendor are returned.
     */
    enum VendorType {
        TARGET,
        PRODUCTION,
        GPU_CODER
    }

    /**
     * Get the list of available device vendors.
     *
     * @param type VendorType enum
     * @return The list of hardware vendors
     */
    @NotNull List<String> getDeviceVendors(@NotNull VendorType type);

    /**
     * Get list of available device types for a given device vendor.
     *
     * @param vendorName The vendor name
     * @return The list of device types
     */
    List<String> getDeviceTypes(String vendorName);

    /**
     * @param vendorType VendorType enum
     * @return The default hardware vendor
     */
    String getDefaultDeviceVendor(@NotNull VendorType vendorType);

    /**
     * @param vendorName The vendor name
     * @return The default hardware device type for the given vendor
     */
    String getDefaultDeviceType(String vendorName);
}
