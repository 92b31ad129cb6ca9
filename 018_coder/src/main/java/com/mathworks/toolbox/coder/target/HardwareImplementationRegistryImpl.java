/*
 * Holds the hardware vendor lists and each vendor's device types and default device, and answers
 * lookups on them. Callers fill it through addVendor and the three vendor-list setters before
 * reading it. Each vendor list is sorted once, when it is set, and stored as an unmodifiable copy.
 * Until a setter runs, that list is empty and the default vendors are null.
 */
package com.mathworks.toolbox.coder.target;

import com.mathworks.toolbox.coder.hardware.HardwareImplementationRegistry;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class HardwareImplementationRegistryImpl implements HardwareImplementationRegistry {
    /**
     * Keyed by vendor name; a second addVendor for the same vendor replaces the first entry.
     */
    private final Map<String, VendorContext> vendorContextMap;
    private List<String> sortedTargetVendors;
    private List<String> sortedProductionVendors;
    private List<String> sortedGpuCoderVendors;
    private String fDefaultTargetDeviceVendor;
    private String fDefaultProdDeviceVendor;
    /**
     * Built once and shared by every sort, so all three vendor lists use the same ordering.
     */
    private static final Comparator<String> VENDOR_SORTER = createVendorComparator();

    HardwareImplementationRegistryImpl() {
        // The 30 is only an initial capacity hint; the map grows past it as vendors are added.
        this.vendorContextMap = new HashMap(30);
        this.sortedTargetVendors = Collections.emptyList();
        this.sortedProductionVendors = Collections.emptyList();
        this.sortedGpuCoderVendors = Collections.emptyList();
    }

    public void addVendor(final String vendor, final String defaultTarget, final List<String> targetList) {
        // VendorContext copies targetList, so later changes to the caller's list do not show up
        // here.
        this.vendorContextMap.put(vendor, new VendorContext(targetList, defaultTarget));
    }

    public void setProdVendors(@NotNull final List<String> vendors) {
        // The caller's list is copied, not sorted in place, so it stays unchanged and may be
        // immutable.
        this.sortedProductionVendors = sortVendorList(vendors);
    }

    public void setTargetVendors(@NotNull final List<String> vendors) {
        this.sortedTargetVendors = sortVendorList(vendors);
    }

    public void setGpuCoderVendors(@NotNull final List<String> vendors) {
        this.sortedGpuCoderVendors = sortVendorList(vendors);
    }

    public void setDefaultTargetDeviceVendor(final String vendor) {
        this.fDefaultTargetDeviceVendor = vendor;
    }

    public void setDefaultProdDeviceVendor(final String vendor) {
        this.fDefaultProdDeviceVendor = vendor;
    }

    @NotNull
    @Override
    public List<String> getDeviceVendors(@NotNull final HardwareImplementationRegistry.VendorType deviceType) {
        // A null deviceType throws NullPointerException at the switch.
        switch (deviceType) {
            case TARGET:
                return this.sortedTargetVendors;
            case PRODUCTION:
                return this.sortedProductionVendors;
            default:
                // Every value other than TARGET and PRODUCTION falls here and gets the GPU Coder
                // list.
                return this.sortedGpuCoderVendors;
        }
    }

    @Override
    public List<String> getDeviceTypes(final String vendor) {
        // An unknown vendor yields an empty list rather than null; a known one yields a read-only
        // view over the stored copy.
        return this.vendorContextMap.containsKey(vendor) ? Collections.unmodifiableList(this.vendorContextMap.get(vendor).getDeviceTypes()) : Collections.emptyList();
    }

    @Override
    public String getDefaultDeviceVendor(@NotNull final HardwareImplementationRegistry.VendorType deviceType) {
        // Only PRODUCTION selects the production default; every other type, GPU included, gets the
        // target default.
        return (deviceType == HardwareImplementationRegistry.VendorType.PRODUCTION) ? this.fDefaultProdDeviceVendor : this.fDefaultTargetDeviceVendor;
    }

    @Override
    public String getDefaultDeviceType(final String vendor) {
        // Returns null for an unknown vendor, and also when the vendor was added with a null
        // default.
        return this.vendorContextMap.containsKey(vendor) ? this.vendorContextMap.get(vendor).getDefaultDeviceType() : null;
    }

    @NotNull
    private static List<String> sortVendorList(@NotNull final List<String> vendors) {
        final List<String> finalList = new ArrayList<>(vendors);
        Collections.sort(finalList, HardwareImplementationRegistryImpl.VENDOR_SORTER);
        return Collections.unmodifiableList((List<? extends String>) finalList);
    }

    // "Generic" sorts first, everything else by US collation
    @NotNull
    private static Comparator<String> createVendorComparator() {
        // A fixed US collator keeps the order independent of the JVM's default locale; unlike
        // String.compareTo, it orders "apple" before "Banana" rather than uppercase first.
        final Collator collator = Collator.getInstance(Locale.US);
        return new Comparator<String>() {
            @Override
            public int compare(final String o1, final String o2) {
                if (o1.equals("Generic")) {
                    return -1;
                }
                if (o2.equals("Generic")) {
                    return 1;
                }
                return collator.compare(o1, o2);
            }
        };
    }

    /**
     * Per-vendor record of the device type list and the default device type.
     */
    private static class VendorContext {
        private final List<String> fDeviceTypes;
        private final String fDefaultDeviceType;

        VendorContext(final List<String> deviceTypes, final String defaultTargetHardware) {
            this.fDeviceTypes = new ArrayList(deviceTypes);
            this.fDefaultDeviceType = defaultTargetHardware;
        }

        List<String> getDeviceTypes() {
            return this.fDeviceTypes;
        }

        String getDefaultDeviceType() {
            return this.fDefaultDeviceType;
        }
    }
}
