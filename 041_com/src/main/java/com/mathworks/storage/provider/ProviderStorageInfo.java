package com.mathworks.storage.provider;

/**
 * Storage capacity and occupied space for a storage location.
 */
public class ProviderStorageInfo {
    /**
     * Until it is set, capacity is Long.MAX_VALUE, meaning effectively unbounded, and occupied
     * space is zero. Neither setter enforces any range.
     */
    private long fStorageCapacity = Long.MAX_VALUE;
    private long fSpaceOccupied = 0L;

    /**
     * Set the storage capacity available for the location.
     */
    public void setStorageCapacity(long capacity) {
        fStorageCapacity = capacity;
    }

    /**
     * Sets the space occupied by resources beneath the location.
     */
    public void setSpaceOccupied(long spaceOccupied) {
        fSpaceOccupied = spaceOccupied;
    }

    /**
     * @return total storage capacity available in bytes.
     */
    public long getStorageCapacity() {
        return fStorageCapacity;
    }

    /**
     * @return total space occupied by resources beneath a location.
     */
    public long getSpaceOccupied() {
        return fSpaceOccupied;
    }
}
