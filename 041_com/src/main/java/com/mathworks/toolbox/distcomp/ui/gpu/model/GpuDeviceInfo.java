/*
 * Immutable value describing one GPU device: its index, name, vendor, description, an error text,
 * a last-accessed time and two flags. The constructor sets every field once, and the getters
 * return the fields unchanged. isSelectable is the only derived value and depends on the error
 * text alone. toString prints every field, which makes it suitable for logging.
 */
package com.mathworks.toolbox.distcomp.ui.gpu.model;

public final class GpuDeviceInfo {

    private final int fIndex;
    private final String fName;
    private final String fVendor;
    private final String fDescription;
    /**
     * A null or empty value means no error was reported for this device; isSelectable relies on
     * this.
     */
    private final String fError;
    private final long fLastAccessedTime;
    private final boolean fSelected;
    private final boolean fHasArrays;

    public GpuDeviceInfo(int index,
                         final String name,
                         final String vendor,
                         final String description,
                         final String error,
                         final long lastAccessedTime,
                         final boolean isSelected,
                         final boolean hasArrays) {
        fIndex = index;
        fName = name;
        fVendor = vendor;
        fDescription = description;
        fError = error;
        fLastAccessedTime = lastAccessedTime;
        fSelected = isSelected;
        fHasArrays = hasArrays;
    }

    public int getIndex() { return fIndex; }

    public String getName() { return fName; }

    public String getVendor() { return fVendor; }

    public String getDescription() { return fDescription; }

    public String getError() { return fError; }

    public long getLastAccessedTime() { return fLastAccessedTime; }

    public boolean isSelected() { return fSelected; }

    public boolean hasArrays() { return fHasArrays; }

    /**
     * For example, an error of null or "" gives true, and any non-empty text gives false, whatever
     * the selection and array flags hold.
     */
    public boolean isSelectable() { return fError == null || fError.isEmpty(); }

    @Override
    public String toString() {
        return "GpuDeviceInfo{" +
               "fIndex=" + fIndex +
               ", fName='" + fName + '\'' +
               ", fVendor='" + fVendor + '\'' +
               ", fDescription='" + fDescription + '\'' +
               ", fError='" + fError + '\'' +
               ", fLastAccessedTime=" + fLastAccessedTime +
               ", fSelected=" + fSelected +
               ", fHasArrays=" + fHasArrays +
               '}';
    }

}
